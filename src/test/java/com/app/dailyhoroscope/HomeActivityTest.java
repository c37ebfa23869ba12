/*
 * Robolectric tests of the screen the launcher opens: its twelve sign views, the tap that opens a
 * sign, the pro-version menu dialog, the rating prompt, the ads and the analytics screen name.
 * Every test starts the app through launch(), which other test classes also call. AppRate's launch
 * count and UtilAds' counter live in SharedPreferences, which Robolectric resets for each test,
 * but UtilAds.INTERSTITIAL_AD is a static field and must be reset by hand before each test.
 */
package com.app.dailyhoroscope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.app.dailyhoroscope.activities.ZodiacActivity;
import com.app.dailyhoroscope.util.DailyHoroscopeApplication;
import com.app.dailyhoroscope.util.Util;
import com.app.dailyhoroscope.util.UtilAds;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	/** Starts the app as the launcher does. */
	public static Activity launch() throws Exception {
		// The activity class is resolved from the package's launcher intent rather than named, so
		// the tests follow whatever the manifest declares as the launcher.
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.app.dailyhoroscope");
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() runs create, start, postCreate, resume and visible, so menus, dialogs and ads
		// made in those callbacks exist when launch returns.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	@Before
	public void resetSharedAd() {
		// A static field outlives the previous test in the same JVM; without this reset, the
		// assertSame check could pass on an ad left over from an earlier test.
		UtilAds.INTERSTITIAL_AD = null;
	}

	@Test
	public void startShowsOneViewPerSign() throws Exception {
		Activity home = launch();

		assertTrue(home.getApplication() instanceof DailyHoroscopeApplication);
		String[] names = {"Aries", "Taurus", "Gemini", "Cancer", "Leo", "Virgo", "Libra", "Scorpio",
				"Sagittarius", "Capricorn", "Aquarius", "Pisces"};
		for (int i = 0; i < names.length; i++) {
			// Util.ZODIACS_ID must list the view ids in the same order as these names, Aries first
			// and Pisces last.
			assertEquals(names[i], ((TextView) home.findViewById(Util.ZODIACS_ID[i])).getText().toString());
		}
	}

	@Test
	public void tappingASignOpensItsZodiacScreen() throws Exception {
		Activity home = launch();

		home.findViewById(R.id.scorpio).performClick();

		Intent started = shadowOf(home).getNextStartedActivity();
		assertEquals(ZodiacActivity.class.getName(), started.getComponent().getClassName());
		// The extra holds the view id that was tapped, not a sign index, so ZodiacActivity has to
		// map the id back to a sign.
		assertEquals(R.id.scorpio, started.getIntExtra("zodiacParam", 0));
	}

	@Test
	public void proVersionDialogOpensTheProStorePage() throws Exception {
		Activity home = launch();

		shadowOf(home).clickMenuItem(R.id.pro);
		MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Pro version", dialog.getTitleView().getText().toString());
		assertEquals("Get the pro version: no ads.", dialog.getContentView().getText().toString());
		dialog.getActionButton(DialogAction.POSITIVE).performClick();

		// The store page is read from the application's shadow rather than the activity's, so the
		// dialog's positive action has to start it through the application context.
		assertEquals("market://details?id=com.example.dailyhoroscope.pro",
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
	}

	@Test
	public void ratingPromptComesOnTheThirdLaunchAndYesOpensTheStorePage() throws Exception {
		// The first two launches only raise AppRate's stored launch count; the prompt must not
		// appear until the third, so the rating thresholds set by the home screen have to allow
		// that.
		launch();
		launch();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		Activity home = launch();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Rate Daily Horoscope", shadowOf(dialog).getTitle().toString());
		assertEquals("Later", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
		assertEquals("No, thanks", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs whatever the click posted to the main looper before the started activity is read.
		shadowOf(Looper.getMainLooper()).idle();

		// The market link is built from the package name, so here it names the app itself, unlike
		// the pro link above.
		assertEquals("market://details?id=com.app.dailyhoroscope", shadowOf(home).getNextStartedActivity().getDataString());
	}

	@Test
	public void homeShowsABannerAndSetsUpTheSharedInterstitial() throws Exception {
		Activity home = launch();

		assertTrue(((ViewGroup) home.findViewById(R.id.adView)).getChildAt(0) instanceof AdView);
		assertTrue(UtilAds.INTERSTITIAL_AD != null);
		Object shared = UtilAds.INTERSTITIAL_AD;
		launch();
		// A second launch must reuse the interstitial made by the first rather than replace it.
		assertSame(shared, UtilAds.INTERSTITIAL_AD);
	}

	@Test
	public void homeSendsItsScreenView() throws Exception {
		Activity home = launch();

		// "&cd" is the Google Analytics field for the screen name, so the home screen must set
		// "Main" on the shared APP_TRACKER.
		assertEquals("Main", ((DailyHoroscopeApplication) home.getApplication())
				.getTracker(DailyHoroscopeApplication.TrackerName.APP_TRACKER).get("&cd"));
	}
}
