/*
 * Robolectric tests of the helpers in Util, InfosWrapper and UtilAds. They cover the store link
 * and its web fallback, the localized period text, truncation, accent stripping, cache keys and
 * cache freshness, and the interstitial counter with its random threshold. Private helpers are
 * reached through reflection, and the cache tests backdate files to step past the refresh delay.
 */
package com.app.dailyhoroscope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.app.dailyhoroscope.model.Horoscope;
import com.app.dailyhoroscope.util.InfosWrapper;
import com.app.dailyhoroscope.util.Util;
import com.app.dailyhoroscope.util.UtilAds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void storeLinkTriesTheStoreAppThenTheWebPage() {
		// Robolectric starts any activity by default, so the market link goes through on the first
		// try.
		InfosWrapper.rate(app);
		assertEquals("market://details?id=com.app.dailyhoroscope", shadowOf(app).getNextStartedActivity().getDataString());

		// No store app: only a browser handles the web page.
		String web = "http://play.google.com/store/apps/details?id=com.app.dailyhoroscope";
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
		// With activity checks on, an intent that nothing resolves throws
		// ActivityNotFoundException; only the browser can handle the web link, so rate() must
		// catch that and fall back to the web page.
		shadowOf(app).checkActivities(true);
		InfosWrapper.rate(app);
		assertEquals(web, shadowOf(app).getNextStartedActivity().getDataString());
	}

	@Test
	public void periodIsLocalizedAndAnUnparsablePeriodStaysAsItIs() throws Exception {
		Method localize = Util.class.getDeclaredMethod("localizePeriod", String.class);
		localize.setAccessible(true);

		String period = Util.getPeriodForZodiacId(app, R.id.aries);
		// The aries period is built from "21/03" and "20/04", each parsed and formatted again,
		// joined by " – " with an en dash.
		assertEquals(Util.PERIOD_FORMATTER.format(Util.PERIOD_PARSER.parse("21/03")) + " – "
				+ Util.PERIOD_FORMATTER.format(Util.PERIOD_PARSER.parse("20/04")), period);
		// A hyphen in place of the en dash does not split, so the text is returned unchanged
		// instead of throwing.
		assertEquals("21/03-20/04", localize.invoke(null, "21/03-20/04"));
		assertEquals("spring–summer", localize.invoke(null, "spring–summer"));
		// An unknown id falls back to the first sign.
		assertEquals(period, Util.getPeriodForZodiacId(app, -1));
	}

	@Test
	public void truncateCutsAtTheLastSpaceBeforeTheLimit() {
		// Limit 7 on "hello world": the last space before index 7 is at index 5, so "hello" is
		// kept and " ..." appended.
		assertEquals("hello ...", Util.truncateTxt("hello world", 7, " ..."));
		// With no space before the limit, the text comes back whole, not cut mid-word.
		assertEquals("helloworld", Util.truncateTxt("helloworld", 5, " ..."));
		assertEquals("short", Util.truncateTxt("short", 195, " ..."));
	}

	@Test
	public void normalizeStripsAccentsAndKeysAreBuiltFromIdAndLanguage() {
		assertEquals("belier", Util.normalize("bélier"));
		assertEquals("gemeaux", Util.normalize("gémeaux"));
		assertEquals("Horoscope_42_fr", Util.keyForHoroscope(42, "fr"));
		// A null language gives a null key instead of a key ending in "null".
		assertNull(Util.keyForHoroscope(42, null));
		assertEquals("zodiacParam_7", Util.keyParamForWidget(7));
	}

	@Test
	public void cacheIsFreshUnderAnHourStaleAfterAnyAgeWithoutControlAndUnreadableIsAMiss() throws Exception {
		Horoscope horoscope = new Horoscope(R.id.leo, "en");
		horoscope.addContent(Util.OVERVIEW, "text");
		Util.saveHoroscopeInCache(app, R.id.leo, horoscope);
		File file = new File(app.getCacheDir(), Util.keyForHoroscope(R.id.leo, "en"));

		assertEquals("text", Util.getHoroscopeFromCache(app, R.id.leo, "en").getContent(Util.OVERVIEW));
		assertNull(Util.getHoroscopeFromCache(app, R.id.leo, "fr"));
		// Backdating the file by the refresh delay plus one second makes it stale, so the default
		// lookup misses while the false argument skips the age check.
		file.setLastModified(System.currentTimeMillis() - Util.HOROSCOPE_REFRESH_DELAY - 1000);
		assertNull(Util.getHoroscopeFromCache(app, R.id.leo, "en"));
		assertNotNull(Util.getHoroscopeFromCache(app, R.id.leo, "en", false));

		FileOutputStream out = new FileOutputStream(file);
		out.write("not a horoscope".getBytes());
		out.close();
		// Bytes that do not parse as a horoscope give null, not an exception.
		assertNull(Util.getHoroscopeFromCache(app, R.id.leo, "en", false));
	}

	@Test
	public void adThresholdIsDrawnIn5To12AndTheAdIsDueOnceTheCounterReachesIt() {
		UtilAds.init(app);
		int threshold = UtilAds.adCounterThresold(app);
		assertTrue(threshold >= 5 && threshold <= 12);
		assertEquals(0, UtilAds.adCounter(app));

		// threshold − 1 increments must leave the ad not yet due; the next one brings the counter
		// up to the threshold.
		for (int i = 1; i < threshold; i++) {
			UtilAds.incCounter(app);
		}
		assertFalse(UtilAds.mustBeDisplayed(app));
		UtilAds.incCounter(app);
		assertTrue(UtilAds.mustBeDisplayed(app));

		// A plain init keeps the counter; the forced one resets it.
		UtilAds.init(app);
		// A plain init must keep the counter; only init(app, true) resets it to zero.
		assertEquals(threshold, UtilAds.adCounter(app));
		UtilAds.init(app, true);
		assertEquals(0, UtilAds.adCounter(app));
	}

	@Test
	public void eachScreenResumeCountsTowardTheInterstitial() throws Exception {
		HomeActivityTest.launch();
		// Each launch resumes HomeActivity once, which must raise the counter by exactly one.
		assertEquals(1, UtilAds.adCounter(app));
		HomeActivityTest.launch();
		assertEquals(2, UtilAds.adCounter(app));
	}
}
