/*
 * Home screen where each zodiac view opens ZodiacActivity with its own view id. onCreate
 * configures the shared interstitial first. It adds a banner only when the layout holds a visible
 * container, then sets up the AppRate prompt. onResume lets AdActivity decide whether to show the
 * interstitial and sends a screen view, while the banner follows pause, resume and destroy. The
 * options menu offers a pro version only on the Google flavor without pro.
 */
package com.app.dailyhoroscope.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.app.dailyhoroscope.R;
import com.app.dailyhoroscope.util.InfosWrapper;
import com.app.dailyhoroscope.util.ScreenNames;
import com.app.dailyhoroscope.util.Util;
import com.app.dailyhoroscope.util.UtilInfos;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.ssaurel.apprate.AppRate;

public class HomeActivity extends AdActivity
{
	private AdView adView;
	
	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.main );
		
		// Must run before onResume so the shared interstitial exists when manageInterstitialAd
		// uses it.
		configureInterstitialAd();
		
		// Setup views.
		setupViews();
		
		RelativeLayout adLayout = (RelativeLayout) findViewById(R.id.adView);

		// A missing or GONE container leaves adView null, which is why the lifecycle methods
		// null-check it.
		if (adLayout != null && adLayout.getVisibility() != View.GONE) {
			adView = new AdView(this);
			adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
			adView.setAdSize(AdSize.SMART_BANNER);
			adLayout.addView(adView);

			AdRequest adRequest = new AdRequest.Builder()
					.build();

			adView.loadAd(adRequest);
		}

		AppRate app = new AppRate(this);
		// Thresholds of zero days and three launches control when the rating dialog may first
		// appear.
		app.setMinDaysUntilPrompt(0);
		app.setMinLaunchesUntilPrompt(3);
		app.setShowIfAppHasCrashed(false);
		app.setTitle(getString(R.string.rate_title));
		app.setMsg(getString(R.string.rate_msg));
		app.setNo(getString(R.string.rate_no));
		app.setLater(getString(R.string.rate_later));
		app.setYes(getString(R.string.rate_yes));

		app.init();
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Counts every resume, including returns from ZodiacActivity, toward the interstitial's
		// display rule.
		manageInterstitialAd( true );

		if ( adView != null ) adView.resume();

		// Send a screen view.
		sendScreenView( this );
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();

		if ( adView != null ) adView.pause();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		if ( adView != null ) adView.destroy();
	}
	
	@Override
	public boolean onPrepareOptionsMenu ( Menu menu )
	{
		// Menu for getting pro version if needed.
		MenuItem item = menu.findItem( R.id.pro );
		// Visible only when both InfosWrapper checks pass: Google flavor and not already pro.
		item.setVisible( InfosWrapper.isGoogle() && !InfosWrapper.isGooglePro() );
		
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onCreateOptionsMenu( Menu menu )
	{
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected( MenuItem item )
	{
		// After the dialog is shown, the superclass result is still returned, so the item is not
		// reported as handled here.
		if ( item.getItemId() == R.id.pro )
		{
			// Ask user for pro version.
			new MaterialDialog.Builder(this)
				.title(R.string.pro_version_title)
				.content(R.string.pro_version_msg)
				.positiveText(R.string.get_it)
				.negativeText(R.string.no_thanks)
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
						UtilInfos.launchMarketLink(HomeActivity.this, "com.example.dailyhoroscope.pro");
					}
				})
				.show();
		}
		
		return super.onOptionsItemSelected( item );
	}

	private void setupViews()
	{
        // Views absent from this layout are skipped, so Util.ZODIACS_ID may list ids this layout
        // does not contain.
        for ( int zodiacId : Util.ZODIACS_ID )
		{
			View view = findViewById(zodiacId);
			if ( view != null )
			{
				view.setOnClickListener(zodiacClickListener);
			}
		}
	}
	
	private OnClickListener zodiacClickListener = new OnClickListener()
	{
		@Override
		public void onClick( View v )
		{
			Intent toZodiacActivity = new Intent ( getApplicationContext(), ZodiacActivity.class );
			// The extra holds the clicked view's resource id; ZodiacActivity reads the same
			// Util.ZODIAC_PARAM key and defaults to aries.
			toZodiacActivity.putExtra( Util.ZODIAC_PARAM, v.getId() );
			startActivity( toZodiacActivity );
		}
	};

	/**
	 * Returns the activity itself so AdActivity can create ads and count displays against it.
	 */
	@Override
	public Context getContext()
	{
		return this;
	}

	@Override
	public String getScreenName()
	{
		return ScreenNames.HOME;
	}
	
}
