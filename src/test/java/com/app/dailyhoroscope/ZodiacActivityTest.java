/*
 * Robolectric tests of the screen for one sign: its name, its localized period, its image, its
 * horoscope tabs, sharing, up navigation and the cache fallback. Each test starts a local feed
 * server on a free port and points horoscope.feed.url at it. Content loads in the background;
 * webViewData waits for the progress bar to hide and then reads the HTML last loaded into the
 * WebView. The tests depend on the feed's texts carrying today's date, in the same dd/MM/yyyy form
 * that today() builds.
 */
package com.app.dailyhoroscope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.app.dailyhoroscope.activities.HomeActivity;
import com.app.dailyhoroscope.activities.ZodiacActivity;
import com.app.dailyhoroscope.model.Horoscope;
import com.app.dailyhoroscope.util.Util;

import feed.HoroscopeFeedServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class ZodiacActivityTest {

	private HoroscopeFeedServer feed;

	@Before
	public void startFeed() throws Exception {
		feed = new HoroscopeFeedServer(0).start();
		System.setProperty("horoscope.feed.url", feed.baseUrl());
	}

	@After
	public void stopFeed() {
		feed.stop();
	}

	/** Opens ZodiacActivity as HomeActivity's tap does, for the view of the given id. */
	static ZodiacActivity open(int zodiacId) {
		// Mirrors the home tap: "zodiacParam" carries the tapped view's id.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZodiacActivity.class);
		intent.putExtra("zodiacParam", zodiacId);
		return Robolectric.buildActivity(ZodiacActivity.class, intent).setup().get();
	}

	/** The HTML last loaded in the WebView that all tabs share, once the loader is done. */
	static String webViewData(ZodiacActivity activity) throws InterruptedException {
		View content = ((TabHost) activity.findViewById(android.R.id.tabhost)).getCurrentView();
		View progressBar = content.findViewById(R.id.progressBar);
		// Waits up to 200 × 25 ms = 5 seconds, idling the main looper each time so the loader's
		// results posted there get applied.
		for (int i = 0; i < 200 && progressBar.getVisibility() == View.VISIBLE; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The WebView is the first child of the current tab's content_layout, the one view all
		// tabs share.
		WebView webView = (WebView) ((ViewGroup) content.findViewById(R.id.content_layout)).getChildAt(0);
		ShadowWebView.LoadDataWithBaseURL data = shadowOf(webView).getLastLoadDataWithBaseURL();
		// Returns null when nothing was loaded, which the feed-failure test relies on.
		return data == null ? null : data.data;
	}

	static String today() {
		// Same pattern that the feed server puts in place of {date}, so that expected texts match
		// whatever day the tests run on.
		return new SimpleDateFormat("dd/MM/yyyy").format(new Date());
	}

	@Test
	public void showsTheSignAndItsHoroscopeOfTheDay() throws Exception {
		ZodiacActivity activity = open(R.id.leo);

		assertEquals("Leo", ((TextView) activity.findViewById(R.id.zodiacTxt)).getText().toString());
		// "23/07–22/08" localized; the month names follow the locale that Util was loaded in.
		String period = ((TextView) activity.findViewById(R.id.zodiacPeriod)).getText().toString();
		// Only the day numbers are fixed; the month names vary with the locale that was active
		// when Util was loaded.
		assertTrue(period, period.matches("23 \\S+ – 22 \\S+"));
		assertEquals(R.drawable.leo, shadowOf(((ImageView) activity.findViewById(R.id.zodiacImg)).getDrawable()).getCreatedFromResId());
		String data = webViewData(activity);
		assertTrue(data, data.contains("Leo, " + today() + ": the spotlight finds you."));
	}

	@Test
	@Config(qualifiers = "fr")
	public void frenchShowsNineTabsLoveFirstAndSwitchesSections() throws Exception {
		ZodiacActivity activity = open(R.id.aries);
		TabHost tabHost = (TabHost) activity.findViewById(android.R.id.tabhost);

		assertEquals("Bélier", ((TextView) activity.findViewById(R.id.zodiacTxt)).getText().toString());
		for (String tag : Util.TAB_FR) {
			TextView tab = (TextView) shadowOf(shadowOf(tabHost).getSpecByTag(tag)).getIndicatorAsView();
			assertEquals(tag, tab.getText().toString());
		}
		assertNull(shadowOf(tabHost).getSpecByTag(Util.OVERVIEW));
		assertEquals("Amour", tabHost.getCurrentTabTag());
		// French content comes from the feed's nine sections, so the love tab shows its own
		// section.
		assertTrue(webViewData(activity).contains("Bélier, " + today() + " : une rencontre vive."));
		tabHost.setCurrentTabByTag("Citation");
		// Switching tabs must reload the shared WebView with the Citation section.
		assertTrue(webViewData(activity).contains("« Oser, c'est vivre. »"));
	}

	@Test
	public void shareSendsTheSignAndItsContent() throws Exception {
		ZodiacActivity activity = open(R.id.leo);
		// Waits for the content to load first, since the shared text is built from it.
		webViewData(activity);

		shadowOf(activity).clickMenuItem(R.id.share);

		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals("Horoscope of the day for Leo", send.getStringExtra(Intent.EXTRA_SUBJECT));
		String text = send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
		assertTrue(text, text.startsWith("Today's horoscope for Leo:"));
		assertTrue(text, text.contains("Overview") && text.contains("the spotlight finds you"));
		assertTrue(text, text.contains("https://play.google.com/store/apps/details?id=com.app.dailyhoroscope"));
	}

	@Test
	public void upGoesBackHomeAsANewTask() {
		ZodiacActivity activity = open(R.id.leo);

		shadowOf(activity).clickMenuItem(android.R.id.home);

		Intent up = shadowOf(activity).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), up.getComponent().getClassName());
		// Compared with equals, so any extra flag makes the test fail.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, up.getFlags());
	}

	@Test
	public void feedNotFoundOrDownShowsACachedCopyOfAnyAgeElseNothing() throws Exception {
		// The URL becomes ".../horo/dayx/<sign>", which the feed server answers with 404, so
		// nothing is shown.
		System.setProperty("horoscope.feed.url", feed.baseUrl() + "x");
		assertNull(webViewData(open(R.id.virgo)));
		// A stopped server refuses the connection, which must also end with no content.
		feed.stop();
		assertNull(webViewData(open(R.id.virgo)));

		Context context = RuntimeEnvironment.getApplication();
		Horoscope cached = new Horoscope(R.id.leo, "en");
		cached.addContent(Util.OVERVIEW, "Yesterday's text");
		Util.saveHoroscopeInCache(context, R.id.leo, cached);
		new File(context.getCacheDir(), Util.keyForHoroscope(R.id.leo, "en"))
				.setLastModified(System.currentTimeMillis() - 2 * Util.HOROSCOPE_REFRESH_DELAY);
		assertTrue(webViewData(open(R.id.leo)).contains("Yesterday's text"));
	}
}
