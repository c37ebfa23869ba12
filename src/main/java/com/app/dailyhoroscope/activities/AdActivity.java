/*
 * Base activity that shares one interstitial ad across all subclasses through the static
 * UtilAds.INTERSTITIAL_AD. Subclasses supply a context and a screen name. They must call
 * configureInterstitialAd before manageInterstitialAd so the shared ad exists. On resume,
 * manageInterstitialAd bumps a counter, shows a loaded ad when UtilAds allows it and the device is
 * connected, and otherwise keeps a load requested. sendScreenView reports the subclass's screen
 * name to the analytics tracker.
 */
package com.app.dailyhoroscope.activities;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.AppCompatActivity;

import com.app.dailyhoroscope.util.DailyHoroscopeApplication;
import com.app.dailyhoroscope.util.UtilAds;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public abstract class AdActivity extends AppCompatActivity
{	
	
	public abstract Context getContext();
	
    public abstract String getScreenName();
	
	private void setInterstitialAd( InterstitialAd interstitial )
	{
		// Only the first instance passed in is kept; later activities' new instances are dropped
		// and the existing shared ad is reused.
		if (UtilAds.INTERSTITIAL_AD == null)
		{
			UtilAds.INTERSTITIAL_AD = interstitial;
		}
		
		if (!UtilAds.INTERSTITIAL_AD.isLoaded())
		{
			loadInterstitialAd();
		}
	}
	
	private InterstitialAd getInterstitialAd()
	{
		return UtilAds.INTERSTITIAL_AD;
	}
	
	protected void loadInterstitialAd()
	{
		Context context = getContext();

		if ( context != null )
		{
			AdRequest adRequest = new AdRequest.Builder()
			.build();
			
			// Relies on configureInterstitialAd having set the shared ad first.
			getInterstitialAd().loadAd(adRequest);
		}
	}
	
	protected void configureInterstitialAd()
	{
		Context context = getContext();
		
		if ( context != null )
		{
			UtilAds.init(getContext(), false);
			
			InterstitialAd interstitialAd = new InterstitialAd ( context );
			interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
			
			setInterstitialAd(interstitialAd);
		}
	}
	
	protected void resetAndLoadInterstitialAd()
	{
		resetInterstitialAd();
		loadInterstitialAd();
	}
	
	protected void resetInterstitialAd()
	{
		UtilAds.init(getContext(), true);
	}
	
	protected void manageInterstitialAd()
	{
		manageInterstitialAd(true);
	}
	
	protected void manageInterstitialAd( boolean increment )
	{
		Context context = getContext();
		
		if ( context != null )
		{
			// The counter is incremented even when increment is false; that flag only gates
			// showing the ad.
			UtilAds.incCounter(context);

            InterstitialAd interstitialAd = getInterstitialAd();

            if ( UtilAds.mustBeDisplayed( context ) && increment && UtilAds.isConnected( context ) && interstitialAd != null )
			{
				if ( interstitialAd.isLoaded() )
				{
					interstitialAd.show();
					// After showing, the used ad is reset and a fresh one is requested for the
					// next display.
					resetAndLoadInterstitialAd();
				}
				else
				{
					loadInterstitialAd();
				}
			}
			
			// Requests a load whenever the ad is still not ready, whether or not the display
			// branch ran.
			if ( interstitialAd != null && !interstitialAd.isLoaded())
			{
				loadInterstitialAd();
			}
		}
	}
	
	protected void sendScreenView(Activity context)
	{
		// Get tracker.
		Tracker t = ( ( DailyHoroscopeApplication ) context.getApplication() ).getTracker( DailyHoroscopeApplication.TrackerName.APP_TRACKER );

		// Set screen name.
		t.setScreenName( getScreenName() );
		
		// Send a screen view.
		t.send( new HitBuilders.AppViewBuilder().build() );
	}
	
}
