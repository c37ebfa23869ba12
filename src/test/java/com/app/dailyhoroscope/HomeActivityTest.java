package com.app.dailyhoroscope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.app.dailyhoroscope.util.DailyHoroscopeApplication;
import com.app.dailyhoroscope.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	/** Starts the app as the launcher does. */
	public static Activity launch() throws Exception {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.app.dailyhoroscope");
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	@Test
	public void startShowsOneViewPerSign() throws Exception {
		Activity home = launch();

		assertTrue(home.getApplication() instanceof DailyHoroscopeApplication);
		String[] names = {"Aries", "Taurus", "Gemini", "Cancer", "Leo", "Virgo", "Libra", "Scorpio",
				"Sagittarius", "Capricorn", "Aquarius", "Pisces"};
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], ((TextView) home.findViewById(Util.ZODIACS_ID[i])).getText().toString());
		}
	}
}
