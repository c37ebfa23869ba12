/*
 * Decides when to show an interstitial ad by comparing a counter in the default SharedPreferences
 * against a random threshold between 5 and 12. init seeds the threshold and a zero counter only
 * when they are missing, read back as -1. renew re-rolls both, incCounter advances the counter and
 * mustBeDisplayed compares the two. Network connectivity is checked separately.
 */
package com.app.dailyhoroscope.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import com.google.android.gms.ads.InterstitialAd;

import java.util.Random;

public class UtilAds {

	public static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
	
	public static InterstitialAd INTERSTITIAL_AD;
	
	public static final String INTERSTITIAL_AD_ID = "ca-app-pub-0000000000000000/0000000000";
	
	public static final String AD_THRESOLD_KEY = "adThresoldKey";
	
	public static final String AD_COUNTER_KEY = "adCounterKey";
	
	public static final Random RANDOM = new Random();
	
	public static final int AD_COUNTER_THRESOLD_MIN = 5;
	
	public static final int AD_COUNTER_THRESOLD_MAX = 12;
	
	public static void init(Context ctx) {
		init(ctx, false);
	}
	
	public static void init(Context ctx, boolean force) {
		// thresold
		int thresold = getPreferenceValue(AD_THRESOLD_KEY, -1, ctx);
		// -1 is the missing-value default passed to getPreferenceValue; force re-rolls even an
		// existing threshold.
		if (thresold == -1 || force) {
			thresold = randomBetween(AD_COUNTER_THRESOLD_MIN, AD_COUNTER_THRESOLD_MAX);
			saveInPreferences(ctx, AD_THRESOLD_KEY, thresold);
		}
		// counter
		int counter = getPreferenceValue(AD_COUNTER_KEY, -1, ctx);
		if (counter == -1 || force) {
			// A forced init resets the counter to 0 along with the new threshold, starting a fresh
			// cycle.
			saveInPreferences(ctx, AD_COUNTER_KEY, 0);
		}
	}
	
	public static void renew(Context ctx) {
		init(ctx, true);
	}
	
	public static int adCounter(Context ctx) {
		init(ctx);
		return getPreferenceValue(AD_COUNTER_KEY, -1, ctx);
		
	}
	
	public static int incCounter(Context ctx) {
		// If nothing was stored yet, the default -1 becomes 0.
		int val = getPreferenceValue(AD_COUNTER_KEY, -1, ctx);
		val++;
		saveInPreferences(ctx, AD_COUNTER_KEY, val);
		return val;
	}
	
	public static int adCounterThresold(Context ctx) {
		init(ctx);
		return getPreferenceValue(AD_THRESOLD_KEY, -1, ctx);
	}
	
	public static boolean mustBeDisplayed(Context ctx) {
		int counter = getPreferenceValue(AD_COUNTER_KEY, -1, ctx);
		int thresold = getPreferenceValue(AD_THRESOLD_KEY, -1, ctx);
		// Both values are read without seeding them, so this relies on init, adCounter or
		// adCounterThresold having stored them first.
		return counter >= thresold;
	}
	
	public static int randomBetween(int min, int max) {
		// Inclusive at both ends: with 5 and 12 this is nextInt(8) + 5, giving 5 to 12.
		return RANDOM.nextInt((max - min) + 1) + min;
	}
	
	public static boolean isConnected(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager)
				ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		return activeNetwork != null &&
		activeNetwork.isConnectedOrConnecting();
	}
	
	public static void saveInPreferences(Context ctx, String key, int value) {
		if (ctx != null && key != null) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
			SharedPreferences.Editor prefsEditor = prefs.edit();
			prefsEditor.putInt(key, value);
			// commit writes synchronously, so a read right after it sees the new value.
			prefsEditor.commit();
		}
	}
	
	public static int getPreferenceValue(String key, int defaultInt, Context ctx) {
		int value = defaultInt;
		if (key != null && ctx != null) {
			SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
			value = sharedPrefs.getInt(key, defaultInt);
		}
		return value;
	}
}
