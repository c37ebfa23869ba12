package com.app.dailyhoroscope.activities;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;

import com.app.dailyhoroscope.R;
import com.app.dailyhoroscope.util.Util;
import com.app.dailyhoroscope.widget.HoroscopeWidget;

/**
 * Configuration screen for a horoscope widget; it stores the chosen sign's view id under a key
 * built from the widget id.
 */
public class ConfigureWidgetActivity extends Activity
{
	private int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate(savedInstanceState);
		
		// requestFeature must be called before adding content.
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		
		// Cancelled is set first so that backing out or finishing early, as with a missing id,
		// makes the host drop the widget.
		setResult( RESULT_CANCELED );
		
		// Set the view layout resource to use.
		setContentView( R.layout.config_widget );
		setupViews();
		
		// Find the widget ID from the intent.
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if ( extras != null )
		{
			mAppWidgetId = extras.getInt( AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID );
		}

		// If they gave us an intent without the widget ID, just bail.
		if ( mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID )
		{
			finish();
		}
	}
	
	private void setupViews()
	{
        // Only sign views present in config_widget get a listener; ids with no matching view are
        // skipped.
        for ( int zodiacId : Util.ZODIACS_ID )
		{
			View view = findViewById( zodiacId );
			if ( view != null )
			{
				view.setOnClickListener( zodiacClickListener );
			}
		}
	}
	
	private OnClickListener zodiacClickListener = new OnClickListener()
	{
		@Override
		public void onClick( View v )
		{
			Context context = ConfigureWidgetActivity.this;

			// When the button is clicked, store the zodiacId.
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( context );
			SharedPreferences.Editor editor = prefs.edit();
			// The stored value is the clicked view's resource id. commit writes synchronously, so
			// the widget update below reads the new choice.
			editor.putInt( Util.keyParamForWidget( mAppWidgetId ), v.getId() );
			editor.commit();

			// It is the responsibility of the configuration activity to update the app widget.
            HoroscopeWidget.updateAppWidget( getApplicationContext(), mAppWidgetId );

			// Make sure we pass back the original appWidgetId
			Intent resultValue = new Intent();
			// The host expects the same widget id back with RESULT_OK before it adds the widget.
			resultValue.putExtra( AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId );
			setResult( RESULT_OK, resultValue );
			finish();
		}
	};
	
}
