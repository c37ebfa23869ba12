/*
 * Loads one sign's horoscope off the UI thread and reports to a PublishActivity. The progress bar
 * shows before work starts; the background step tries the hour-fresh cache and otherwise fetches,
 * publishes and caches a new one. onPostExecute then hides the bar and delivers either the stored
 * exception or the result. params are the language code, then the sign id as a decimal string.
 */
package com.app.dailyhoroscope.loaders;

import android.content.Context;
import android.os.AsyncTask;

import com.app.dailyhoroscope.activities.PublishActivity;
import com.app.dailyhoroscope.grabbers.HoroscopeGrabber;
import com.app.dailyhoroscope.model.Horoscope;
import com.app.dailyhoroscope.util.Util;

public class HoroscopeLoader extends AsyncTask<String, Horoscope, Horoscope> {
	
	private PublishActivity<Horoscope> publishActivity = null;
	private Exception exc = null;
	
	public HoroscopeLoader(PublishActivity<Horoscope> pActivity) {
		this.publishActivity = pActivity;
	}
	
	@Override
	protected void onPreExecute() {
		publishActivity.showProgressBar();
	}
	
	@Override
	protected void onProgressUpdate(Horoscope... values) {
		super.onProgressUpdate(values);
		publishActivity.publish(values);
	}

	@Override
	protected Horoscope doInBackground(String... params) {
		Horoscope horoscope = null;
		if (params.length > 0) {
			Context ctx = publishActivity.getAppContext();
			try {
				String lang = params[0];
				// A missing or non-numeric second parameter throws here and is reported through
				// error, the same way a network failure is.
				int zodiacId = Integer.parseInt(params[1]);
				horoscope = Util.getHoroscopeFromCache(ctx, zodiacId, lang);
				if (horoscope == null) {
					horoscope = new Horoscope(zodiacId, lang);
					HoroscopeGrabber.getHoroscope(ctx, horoscope, lang, zodiacId);
					// On a cache hit this step is skipped, so publish is only called for freshly
					// fetched content; setResult runs in both cases.
					publishProgress(horoscope);
					Util.saveHoroscopeInCache(ctx, zodiacId, horoscope);
				}
			} catch(Exception e) {
				exc = e;
			}
		}
		return horoscope;
	}
	
	@Override
	protected void onPostExecute(Horoscope result) {
		publishActivity.hideProgressBar();
		if (exc != null) {
			publishActivity.error(exc);
		} else {
			publishActivity.setResult(result);
		}
	}

}
