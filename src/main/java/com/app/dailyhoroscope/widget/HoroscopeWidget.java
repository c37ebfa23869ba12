/*
 * Drives a home-screen widget that shows the horoscope for the sign chosen for each widget. A
 * repeating alarm, armed in onEnabled and cancelled in onDisabled, broadcasts
 * HOROSCOPE_WIDGET_UPDATE every 20 seconds. onReceive turns that broadcast into onUpdate, which
 * starts UpdateService once per widget id, and the service calls updateAppWidget to build and push
 * the views. Text comes from the cache, a background fetch fills the cache on a miss, and the
 * static lastHoroscopes map covers the gap.
 */
package com.app.dailyhoroscope.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.RemoteViews;

import com.app.dailyhoroscope.R;
import com.app.dailyhoroscope.activities.ZodiacActivity;
import com.app.dailyhoroscope.grabbers.HoroscopeGrabber;
import com.app.dailyhoroscope.model.Horoscope;
import com.app.dailyhoroscope.util.Util;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HoroscopeWidget extends AppWidgetProvider {
	public static final String HOROSCOPE_WIDGET_UPDATE = "com.app.dailyhoroscope.widget.HoroscopeWidget.HOROSCOPE_WIDGET_UPDATE";
	
	/**
	 * Last horoscope shown per zodiac id, shared by all widgets of the same sign and by the fetch
	 * threads; it lasts only as long as the process.
	 */
	private static final Map<Integer, Horoscope> lastHoroscopes = new ConcurrentHashMap<Integer, Horoscope>();
	
	/**
	 * The same action and request code 0 make every call return an equivalent PendingIntent, which
	 * lets onDisabled cancel the alarm set in onEnabled.
	 */
	private PendingIntent createUpdateIntent(final Context context) {
		Intent intent = new Intent(HoroscopeWidget.HOROSCOPE_WIDGET_UPDATE);
		return PendingIntent.getBroadcast(context,
                									   0,
                									   intent,
                									   PendingIntent.FLAG_UPDATE_CURRENT);
	}
	
	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(createUpdateIntent(context));		
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	    Calendar calendar = Calendar.getInstance();
	    calendar.setTimeInMillis(System.currentTimeMillis());
	    // The first alarm fires 20 s from now, then every 20,000 ms; RTC does not wake the device,
	    // so alarms due during sleep are delivered on wake.
	    calendar.add(Calendar.SECOND, 20);
	 
	    am.setRepeating(AlarmManager.RTC, 
	    				calendar.getTimeInMillis(), 
	    				1000 * 20, 
	    				createUpdateIntent(context));	
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		if(HOROSCOPE_WIDGET_UPDATE.equals(intent.getAction())) {
			AppWidgetManager cManager = AppWidgetManager.getInstance(context);
			ComponentName cName = new ComponentName(context.getPackageName(), HoroscopeWidget.class.getName());
			
			// Ids are looked up afresh because the alarm intent carries none; with no widgets the
			// array is empty and onUpdate starts nothing.
			int[] appWidgetIds = cManager.getAppWidgetIds(cName);
			onUpdate(context, cManager, appWidgetIds);
		}
	}
	
	@Override
	public void onUpdate(Context context, 
     					 AppWidgetManager appWidgetManager, 
     					 int[] appWidgetIds) {
		for (int i = 0; i < appWidgetIds.length; i++) {
			// Each widget gets its own service start carrying its id, which UpdateService.onStart
			// reads back.
			Intent intent = new Intent(context, HoroscopeWidget.UpdateService.class);
			intent.putExtra(Util.APPWIDGET_ID, appWidgetIds[i]);
			context.startService(intent);
		}	
	}


	private static RemoteViews buildUpdate(final Context ctx, final int appWidgetId, int zodiacId) {
		// Set the image, date and text
		RemoteViews updateViews = new RemoteViews(ctx.getPackageName(), R.layout.horoscope_widget);
		updateViews.setImageViewResource(R.id.zodiacImg, Util.getImgForZodiacId(ctx, zodiacId));
		updateViews.setTextViewText(R.id.currentDate, Util.CURRENT_DATE_FORMATTER.format(new Date()) + " ");
		
		// Fall back to the last known horoscope while the cache is being filled
		Horoscope h = getCurrentHoroscope(ctx, zodiacId, appWidgetId);
		// A cache miss returns null at once while a background thread fetches. Meanwhile the last
		// horoscope shown for this sign is reused.
		if(h == null) {
			h = HoroscopeWidget.lastHoroscopes.get(zodiacId);
		}
		
		if(h != null) {
			// Each horoscope shown refreshes the map; the null check above matters because
			// ConcurrentHashMap rejects null values.
			HoroscopeWidget.lastHoroscopes.put(zodiacId, h);
			// French builds show the LOVE_FR section and others OVERVIEW; the text goes to
			// Util.truncateTxt with 195 and a " ..." suffix.
			updateViews.setTextViewText(R.id.generalContent,
					 Util.truncateTxt(h.getContent("fr".equals(ctx.getString(R.string.language)) ? Util.LOVE_FR : Util.OVERVIEW), 195, " ..."));
		} else {
			updateViews.setTextViewText(R.id.generalContent, ctx.getString(R.string.horoscope_na));
		}
		
		return updateViews;
	}
	
	private static Horoscope getCurrentHoroscope(final Context context, final int zodiacId, final int appWidgetId) {
		final String language = context.getString(R.string.language);
		
		Horoscope horoscope = null;
		Log.i("MYAPP", "Get from cache for zodiac id = " + zodiacId);
		horoscope = Util.getHoroscopeFromCache(context, zodiacId, language);
		
		if(horoscope == null) {
			// On a miss, a new thread fetches and caches the horoscope, but this call still
			// returns null at once, so the widget shows the fallback until a later update hits the
			// cache.
			new Thread(new Runnable() {
	            public void run() {
	            	Horoscope result = new Horoscope(zodiacId, language);
	            	
	            	try {
	            		Log.i("MYAPP", "Call for zodiac id = " + zodiacId);
		            	HoroscopeGrabber.getHoroscope(context, result, language, zodiacId);
		            	Util.saveHoroscopeInCache(context, zodiacId, result);
		            	Log.i("MYAPP", "Save for zodiac id = " + zodiacId);
		            	
		            	if(result != null) {
		            		Log.i("MYAPP", "Call build update");
		            		HoroscopeWidget.buildUpdate(context, appWidgetId, zodiacId);
		            	}
	            	} catch(Exception e) {
	            		// Fetch or cache errors are only logged; a later alarm cycle starts
	            		// another fetch on its next cache miss.
	            		Log.e("MYAPP", "Fetch failed for zodiac id = " + zodiacId, e);
	            	}
	            }
			}).start();
		} else {
			Log.i("MYAPP", "Got from cache for zodiac id = " + zodiacId);
		}
		
		return horoscope;
	}
	
	public static void updateAppWidget(Context context, int appWidgetId) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Sign saved for this widget under a key built from its id; R.id.aries is used when none
		// was saved.
		int zodiacId = prefs.getInt(Util.keyParamForWidget(appWidgetId), R.id.aries);
		
		RemoteViews updateViews = buildUpdate(context, appWidgetId, zodiacId);
		
		// Create an Intent to launch ZodiacActivity
		Intent intent = new Intent(context, ZodiacActivity.class);
		intent.putExtra(Util.ZODIAC_PARAM, zodiacId);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		// The widget id as request code makes each widget's click PendingIntent distinct, so one
		// widget's extras do not overwrite another's.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, appWidgetId, 
				                                                intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// Tapping the widget root opens ZodiacActivity for the sign shown.
		updateViews.setOnClickPendingIntent(R.id.horoscopeWidget, pendingIntent);

		// Push update for this widget to the home screen
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		manager.updateAppWidget(appWidgetId, updateViews);
	}
	
	public static class UpdateService extends Service {
		/**
		 * -1 means no valid widget id, and it is also the default when the extra is missing.
		 */
		private int appWidgetId = -1;
		
		@Override
		public IBinder onBind(Intent intent) {
			return null;
		}
		
		@Override
		public void onStart(Intent intent, int startId) {
			if(intent != null) {
				appWidgetId = intent.getIntExtra(Util.APPWIDGET_ID, -1);
				
				if(appWidgetId != -1) {
					updateAppWidget(getApplicationContext(), appWidgetId);
				}
			}
			// stopSelf with startId stops the service only if no later start request has arrived,
			// so overlapping widget updates are not cut short.
			stopSelf(startId);
		}
	}
}
