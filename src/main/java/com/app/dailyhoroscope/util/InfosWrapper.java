/*
 * Sends the rating and other-apps actions to the UtilInfos market helpers, using this build's
 * application id, and reports fixed flags: isGoogle true, isGooglePro false.
 */
package com.app.dailyhoroscope.util;

import android.content.Context;

import com.app.dailyhoroscope.BuildConfig;

public class InfosWrapper {
	
	public static void rate(Context ctx) {
		UtilInfos.launchMarketLink(ctx, BuildConfig.APPLICATION_ID);
	}
	
	public static void otherApps(Context ctx) {
		UtilInfos.searchMarketLink(ctx);
	}
	
	public static boolean isGoogle() {
		return true;
	}
	
	public static boolean isGooglePro() {
		return false;
	}

}
