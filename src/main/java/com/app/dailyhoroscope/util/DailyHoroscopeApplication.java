/*
 * Keeps one analytics tracker per TrackerName for the whole process, each created from
 * GoogleAnalytics with TRACKING_ID on the first getTracker call for that name and returned again
 * on every later call.
 */
package com.app.dailyhoroscope.util;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

/**
 * The application: holds one analytics tracker per TrackerName, made on first use.
 */
public class DailyHoroscopeApplication extends Application {

	public static final String TRACKING_ID = "YOUR_ANALYTICS_TRACKING_ID";

	public enum TrackerName {
		APP_TRACKER
	}

	private HashMap<TrackerName, Tracker> trackers = new HashMap<TrackerName, Tracker>();

	/**
	 * Synchronized so that two threads asking for the same name at once get one shared tracker.
	 */
	public synchronized Tracker getTracker(TrackerName trackerId) {
		if (!trackers.containsKey(trackerId)) {
			trackers.put(trackerId, GoogleAnalytics.getInstance(this).newTracker(TRACKING_ID));
		}
		return trackers.get(trackerId);
	}
}
