package com.app.dailyhoroscope.grabbers;

import android.content.Context;

import com.app.dailyhoroscope.R;
import com.app.dailyhoroscope.model.Horoscope;
import com.app.dailyhoroscope.util.Util;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HoroscopeGrabber {
	
	/**
	 * Fills the given horoscope in place from the day feed and does nothing if ctx, lang or
	 * horoscope is null. The feed variant and the parsing follow R.string.language, not lang.
	 * Network errors and error statuses (a not-found or server-error page) propagate to the caller.
	 */
	public static void getHoroscope(Context ctx, Horoscope horoscope, String lang, int zodiacId) throws Exception {
		if (ctx != null && lang != null && horoscope != null) {
			String zodiacTxt = Util.getTxtForZodiacId(ctx, zodiacId);
			// Lower-casing and then stripping accents gives the URL path segment, so "Bélier"
			// becomes "belier".
			zodiacTxt = zodiacTxt.toLowerCase();
			zodiacTxt = Util.normalize(zodiacTxt);
			String codeLanguage = ctx.getString(R.string.language);
			
			// request building
			OkHttpClient client = new OkHttpClient();
			// The system property horoscope.feed.url points the grabber at another feed.
			String path = System.getProperty("horoscope.feed.url", "https://www.horoscope-feed.example/horo/day") + ("en".equals(codeLanguage) ? "-en/" : "/") + zodiacTxt;
			Request request = new Request.Builder()
			.url(path)
			.build();
			
			// response
			Response response = client.newCall(request).execute();
			if (!response.isSuccessful()) {
				response.close();
				throw new IOException("Feed answered " + response.code() + " for " + path);
			}
			String body = response.body().string();
			// An English body is stored whole under OVERVIEW. Other languages split on "@@" and
			// store section i under TAB_FR[i], and sections past TAB_FR's length are dropped.
			if ("en".equals(codeLanguage)) {
				if (body != null) {
					horoscope.addContent(Util.OVERVIEW, body);
				}
			} else {
				if (body != null) {
					// split value with separator
					String splits[] = body.split("@@");
					if (splits != null) {
						for (int i = 0; i < splits.length; i++) {
							if (i < Util.TAB_FR.length) {
								horoscope.addContent(Util.TAB_FR[i], splits[i]);
							}
						}
					}
				}
			}
		}
	}

}
