/*
 * Robolectric tests of the home-screen widget, from its configuration screen through the repeating
 * alarm to the service that fills it in. Each test starts a local feed server on a free port and
 * points the app at it through the horoscope.feed.url system property. It also empties
 * HoroscopeWidget's static lastHoroscopes map, so no text cached by an earlier test shows up.
 * Widgets are created through ShadowAppWidgetManager, and their rendered views are read back to
 * check the sign image, the text, the date and the click target.
 */
package com.app.dailyhoroscope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.dailyhoroscope.activities.ConfigureWidgetActivity;
import com.app.dailyhoroscope.activities.ZodiacActivity;
import com.app.dailyhoroscope.util.Util;
import com.app.dailyhoroscope.widget.HoroscopeWidget;

import feed.HoroscopeFeedServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.lang.reflect.Field;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HoroscopeWidgetTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private HoroscopeFeedServer feed;
	private ShadowAppWidgetManager widgets;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the OS pick a free port, so tests never clash over a fixed one; baseUrl()
		// reports the port actually chosen.
		feed = new HoroscopeFeedServer(0).start();
		System.setProperty("horoscope.feed.url", feed.baseUrl());
		widgets = shadowOf(AppWidgetManager.getInstance(app));
		// The last horoscope shown for each sign is kept in a static map.
		Field last = HoroscopeWidget.class.getDeclaredField("lastHoroscopes");
		last.setAccessible(true);
		((Map<?, ?>) last.get(null)).clear();
	}

	@After
	public void stopFeed() {
		feed.stop();
	}

	private Activity configure(Intent intent) {
		return Robolectric.buildActivity(ConfigureWidgetActivity.class, intent).setup().get();
	}

	/** Runs UpdateService as it is started for the next widget. */
	private void runNextUpdateService() {
		Intent started = shadowOf(app).getNextStartedService();
		// The intent that HoroscopeWidget started is replayed into a real UpdateService: create()
		// and then startCommand with flags 0 and start id 1, as the system would deliver it.
		Robolectric.buildService(HoroscopeWidget.UpdateService.class, started).create().startCommand(0, 1);
	}

	@Test
	public void configuringStoresTheSignUpdatesTheWidgetAndReturnsOk() {
		int widgetId = widgets.createWidget(HoroscopeWidget.class, R.layout.horoscope_widget);
		Activity activity = configure(new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));

		activity.findViewById(R.id.virgo).performClick();

		// The sign is stored under "zodiacParam_" plus the widget id, the same key that
		// Util.keyParamForWidget builds, as the view id of the tapped sign.
		assertEquals(R.id.virgo, PreferenceManager.getDefaultSharedPreferences(app).getInt("zodiacParam_" + widgetId, 0));
		ImageView image = (ImageView) widgets.getViewFor(widgetId).findViewById(R.id.zodiacImg);
		assertEquals(R.drawable.virgo, shadowOf(image.getDrawable()).getCreatedFromResId());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(widgetId, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
		// The result intent has to carry the widget id back, or the launcher would not add the
		// widget.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void configuringWithoutAWidgetIdFinishesCancelled() {
		Activity activity = configure(new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE));

		// With no widget id in the intent there is nothing to configure, so the activity must give
		// up at once with RESULT_CANCELED.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void enabledSetsARepeatingAlarmWhoseBroadcastStartsTheUpdateAndDisabledCancelsIt() {
		int widgetId = widgets.createWidget(HoroscopeWidget.class, R.layout.horoscope_widget);
		// createWidget may already have started an update service; clearing the list makes the
		// next started service the one that the alarm's broadcast starts.
		shadowOf(app).clearStartedServices();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

		new HoroscopeWidget().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		// The alarm repeats every 20000 ms, which is 20 seconds.
		assertEquals(20000, alarm.getIntervalMs());
		alarms.fireAlarm(alarm);
		// The fired alarm's broadcast is delivered through the main looper, so the looper must be
		// idled before any started service shows up.
		shadowOf(Looper.getMainLooper()).idle();
		Intent update = shadowOf(app).getNextStartedService();
		assertEquals(HoroscopeWidget.UpdateService.class.getName(), update.getComponent().getClassName());
		// The update intent names the widget through an "APPWIDGET_ID" extra, not
		// AppWidgetManager.EXTRA_APPWIDGET_ID.
		assertEquals(widgetId, update.getIntExtra("APPWIDGET_ID", -1));

		new HoroscopeWidget().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
		// Disabling the last widget must cancel the alarm, leaving nothing scheduled.
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}

	@Test
	public void updateShowsNotAvailableUntilCachedThenTheTruncatedTextAndOpensTheSign() throws Exception {
		int widgetId = widgets.createWidget(HoroscopeWidget.class, R.layout.horoscope_widget);
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("zodiacParam_" + widgetId, R.id.leo).commit();

		// On the first run Leo is not cached yet and the fetch has not finished, so the widget
		// must show the fallback text instead of waiting.
		runNextUpdateService();
		View view = widgets.getViewFor(widgetId);
		assertEquals("Horoscope not available", ((TextView) view.findViewById(R.id.generalContent)).getText().toString());

		// Polls the cache for up to 200 × 25 ms = 5 seconds until the background fetch has stored
		// Leo's English horoscope.
		for (int i = 0; i < 200 && Util.getHoroscopeFromCache(app, R.id.leo, "en") == null; i++) {
			Thread.sleep(25);
		}
		// Called directly now that the cache is filled, to render the widget again from it.
		HoroscopeWidget.updateAppWidget(app, widgetId);
		view = widgets.getViewFor(widgetId);
		String text = ((TextView) view.findViewById(R.id.generalContent)).getText().toString();
		// The widget shows a truncated form of the day's text, so only its start and a length
		// under 200 characters are checked.
		assertTrue(text, text.startsWith("Leo, " + ZodiacActivityTest.today() + ": the spotlight finds you.") && text.length() < 200);
		// The date view's text ends with a trailing space after the CURRENT_DATE_FORMATTER date.
		assertEquals(Util.CURRENT_DATE_FORMATTER.format(new java.util.Date()) + " ",
				((TextView) view.findViewById(R.id.currentDate)).getText().toString());

		view.findViewById(R.id.horoscopeWidget).performClick();
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(ZodiacActivity.class.getName(), opened.getComponent().getClassName());
		// Tapping the widget opens that widget's sign, passed as the view id in "zodiacParam".
		assertEquals(R.id.leo, opened.getIntExtra("zodiacParam", 0));

		// A second widget's sign, not yet cached while the feed is down, is not shown Leo's text.
		feed.stop();
		int virgoWidgetId = widgets.createWidget(HoroscopeWidget.class, R.layout.horoscope_widget);
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("zodiacParam_" + virgoWidgetId, R.id.virgo).commit();
		HoroscopeWidget.updateAppWidget(app, virgoWidgetId);
		assertEquals("Horoscope not available",
				((TextView) widgets.getViewFor(virgoWidgetId).findViewById(R.id.generalContent)).getText().toString());
	}
}
