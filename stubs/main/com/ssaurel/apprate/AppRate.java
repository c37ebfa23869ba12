package com.ssaurel.apprate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Stand-in for the AppRate rating-prompt library, which no reachable registry serves: only the
 * members HomeActivity calls, written from that call. init() counts launches and keeps the first
 * launch's time; once both reach their minimums it shows a dialog. Yes opens the app's store page,
 * later starts the count again, no ends the prompting for good. With showIfAppHasCrashed false
 * it stays silent after an uncaught exception that it has recorded.
 */
public class AppRate {

	static final String PREFS = "apprate_prefs";
	static final String LAUNCHES = "launch_count";
	static final String FIRST_LAUNCH = "date_first_launch";
	static final String DONT_SHOW = "dont_show_again";
	static final String CRASHED = "app_has_crashed";
	private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

	private final Activity activity;
	private final SharedPreferences prefs;
	private long minDays;
	private long minLaunches;
	private boolean showIfAppHasCrashed = true;
	private String title;
	private String msg;
	private String yes;
	private String later;
	private String no;

	public AppRate(Activity activity) {
		this.activity = activity;
		this.prefs = activity.getSharedPreferences(PREFS, Activity.MODE_PRIVATE);
	}

	public AppRate setMinDaysUntilPrompt(long minDays) { this.minDays = minDays; return this; }

	public AppRate setMinLaunchesUntilPrompt(long minLaunches) { this.minLaunches = minLaunches; return this; }

	public AppRate setShowIfAppHasCrashed(boolean show) { this.showIfAppHasCrashed = show; return this; }

	public AppRate setTitle(String title) { this.title = title; return this; }

	public AppRate setMsg(String msg) { this.msg = msg; return this; }

	public AppRate setYes(String yes) { this.yes = yes; return this; }

	public AppRate setLater(String later) { this.later = later; return this; }

	public AppRate setNo(String no) { this.no = no; return this; }

	public void init() {
		if (!showIfAppHasCrashed) {
			recordCrashes();
		}
		if (prefs.getBoolean(DONT_SHOW, false)
				|| (!showIfAppHasCrashed && prefs.getBoolean(CRASHED, false))) {
			return;
		}
		long launches = prefs.getLong(LAUNCHES, 0) + 1;
		long firstLaunch = prefs.getLong(FIRST_LAUNCH, 0);
		if (firstLaunch == 0) {
			firstLaunch = System.currentTimeMillis();
		}
		prefs.edit().putLong(LAUNCHES, launches).putLong(FIRST_LAUNCH, firstLaunch).commit();
		if (launches >= minLaunches && System.currentTimeMillis() - firstLaunch >= minDays * DAY_MILLIS) {
			showDialog();
		}
	}

	private void recordCrashes() {
		Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		if (previous instanceof CrashRecorder) {
			return;
		}
		Thread.setDefaultUncaughtExceptionHandler(new CrashRecorder(prefs, previous));
	}

	/** Static, so the process-wide handler holds the preferences and not the first Activity. */
	private static class CrashRecorder implements Thread.UncaughtExceptionHandler {
		private final SharedPreferences prefs;
		private final Thread.UncaughtExceptionHandler previous;

		CrashRecorder(SharedPreferences prefs, Thread.UncaughtExceptionHandler previous) {
			this.prefs = prefs;
			this.previous = previous;
		}

		@Override
		public void uncaughtException(Thread thread, Throwable ex) {
			prefs.edit().putBoolean(CRASHED, true).commit();
			if (previous != null) {
				previous.uncaughtException(thread, ex);
			}
		}
	}

	private void showDialog() {
		new AlertDialog.Builder(activity)
				.setTitle(title)
				.setMessage(msg)
				.setPositiveButton(yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						prefs.edit().putBoolean(DONT_SHOW, true).commit();
						openStorePage();
					}
				})
				.setNeutralButton(later, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						prefs.edit().remove(LAUNCHES).remove(FIRST_LAUNCH).commit();
					}
				})
				.setNegativeButton(no, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						prefs.edit().putBoolean(DONT_SHOW, true).commit();
					}
				})
				.show();
	}

	private void openStorePage() {
		String id = activity.getPackageName();
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));
		} catch (ActivityNotFoundException e) {
			activity.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://play.google.com/store/apps/details?id=" + id)));
		}
	}
}
