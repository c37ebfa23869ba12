/*
 * Shows one sign's horoscope: header text, period and image come from Util, and the content
 * appears in tabs whose names depend on the app language. Every tab reuses a single content view
 * holding a WebView, so switching tabs only reloads that WebView with the horoscope's content for
 * the tab tag. onResume reads the sign from the intent and starts a HoroscopeLoader with this
 * activity as its PublishActivity. Results arrive through publish or setResult, and error falls
 * back to the cache. The banner and the shared interstitial are handled as on the home screen.
 */
package com.app.dailyhoroscope.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabContentFactory;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.app.dailyhoroscope.R;
import com.app.dailyhoroscope.loaders.HoroscopeLoader;
import com.app.dailyhoroscope.model.Horoscope;
import com.app.dailyhoroscope.util.ScreenNames;
import com.app.dailyhoroscope.util.Util;
import com.app.dailyhoroscope.util.UtilShare;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class ZodiacActivity extends AdActivity implements PublishActivity<Horoscope>
{
	
	private TextView zodiacTxt;
	
	private TextView zodiacPeriod;
	
	private ImageView zodiacImg;
	
	private boolean isWebViewDestroyed = false;
	private String currentTab;
	private Horoscope horoscope;
	private TabHost tabHost;
	private WebView webView;
	private LinearLayout contentLayout;
	private ProgressBar progressBar;
	private View contentView;
	private int zodiacId;
	private AdView adView;
	
	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate(savedInstanceState);

		setContentView( R.layout.zodiac );
		
		getSupportActionBar().setDisplayHomeAsUpEnabled( true );
		getSupportActionBar().setHomeButtonEnabled( true );
		
		configureInterstitialAd();
		configureTabs();
		setupViews();
		
		RelativeLayout adLayout = ( RelativeLayout ) findViewById( R.id.adView );
		
		if ( adLayout != null && adLayout.getVisibility() != View.GONE )
		{
			adView = new AdView ( this );
			adView.setAdUnitId( "YOUR_BANNER_AD_UNIT_ID" );
			adView.setAdSize( AdSize.SMART_BANNER );
			adLayout.addView( adView );
			
			AdRequest adRequest = new AdRequest.Builder()
			.build();
			
			adView.loadAd(adRequest);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		
		Intent intent = getIntent();
		// Without the extra, the sign defaults to aries. The value is a view resource id, as
		// HomeActivity sends it, and it drives every Util lookup and the loader.
		zodiacId = intent.getIntExtra(Util.ZODIAC_PARAM, R.id.aries);

		// Runs on every resume, so coming back to this screen starts a fresh load.
		loadHoroscope();

		manageInterstitialAd( true );

		if ( adView != null ) adView.resume();

		sendScreenView( this );
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		// Set before the WebView is destroyed so a load result arriving later is ignored by
		// loadContentForTab instead of reaching the destroyed view.
		isWebViewDestroyed = true;
		contentLayout.removeAllViews();
		webView.destroy();
		
		if ( adView != null )
		{
			adView.destroy();
		}
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		
		if ( adView != null )
		{
			adView.pause();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu( Menu menu )
	{
		getMenuInflater().inflate( R.menu.share_menu, menu );
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected( MenuItem item )
	{
		boolean result = false;
		
		switch ( item.getItemId() )
		{
			case android.R.id.home :
                Intent upIntent = new Intent( this, HomeActivity.class );
                // Starts a new home screen and clears the current task instead of returning
                // through the back stack.
                upIntent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK );
                startActivity( upIntent );
                result = true;
                break;
			case R.id.share:
				shareHoroscope();
				result = true;
				break;
			default :
				result = super.onOptionsItemSelected( item );
				break;
		}
		
		return result;
	}

	private void configureTabs()
	{
		tabHost = ( TabHost ) findViewById( android.R.id.tabhost );
		tabHost.setup();
		
		// Must come before setupTab because each tab's content factory returns contentView.
		configureWebView();
			
		// With language "fr", the first tab is Util.LOVE_FR and the tabs come from Util.TAB_FR;
		// any other value uses Util.OVERVIEW and Util.TAB_EN.
		if ( "fr".equals( getString( R.string.language ) ) )
		{
			currentTab = Util.LOVE_FR;
			
			for ( String id : Util.TAB_FR )
			{
				setupTab( id );
			}
		}
		else
		{
			currentTab = Util.OVERVIEW;
			
			for ( String id : Util.TAB_EN )
			{
				setupTab( id );
			}
		}
	}

	private void configureWebView()
	{
		contentView = getLayoutInflater().inflate( R.layout.zodiac_content, null );
		contentLayout = ( LinearLayout ) contentView.findViewById( R.id.content_layout );
		// Built with the application context and added in code rather than inflated from the
		// layout.
		webView = new WebView( getApplicationContext() );
		contentLayout.addView( webView );
		progressBar = ( ProgressBar ) contentView.findViewById( R.id.progressBar );
	}

	private void setupTab( String tag )
	{
		View tabview = createTabView(tabHost.getContext(), tag);

        TabSpec tabSpec = tabHost.newTabSpec(tag).setIndicator(tabview)
            .setContent(new TabContentFactory()
			{
				@Override
				public View createTabContent( String tag )
				{
					// Returns the same view for every tag, so all tabs show the one shared
					// WebView.
					return contentView;
				}
			});
		tabHost.addTab( tabSpec );
		// Set on each call, but it is always the same listener, so only one is active.
		tabHost.setOnTabChangedListener( tabChangeListener );
	}

    private OnTabChangeListener tabChangeListener = new OnTabChangeListener()
	{

		@Override
		public void onTabChanged( String tag )
		{
			// Remembering the tag lets publish, setResult and error render the tab that is showing
			// when results arrive.
			currentTab = tag;
			loadContentForTab( tag );
		}
		
	};
	
	private View createTabView( final Context context, final String text)
	{
		View view = LayoutInflater.from(context).inflate(R.layout.tabs_bg, null);
		TextView tv = (TextView) view.findViewById(R.id.tabsText);
		tv.setText(text);
		return view;
	}

	private void setupViews()
	{
		zodiacTxt = ( TextView ) findViewById( R.id.zodiacTxt );
		zodiacPeriod = ( TextView ) findViewById( R.id.zodiacPeriod );
		zodiacImg = ( ImageView ) findViewById( R.id.zodiacImg );
	}

	private void loadContentForTab( String tab )
	{
		// Nothing renders until a horoscope exists, and a result arriving after onDestroy is
		// dropped.
		if ( horoscope != null && tab != null && !isWebViewDestroyed)
		{
			String content = horoscope.getContent( tab );

			// Content passes through Util.justifyContent and is loaded as UTF-8 HTML with an empty
			// base URL.
			webView.loadDataWithBaseURL( "", Util.justifyContent( content ), "text/html", "utf-8", null );
		}
	}

	private void loadHoroscope()
	{
		Context context = getApplicationContext();
				
		String period = Util.getPeriodForZodiacId( context, zodiacId );
		zodiacPeriod.setText( period );
		
		String txt = Util.getTxtForZodiacId( context, zodiacId );
		zodiacTxt.setText( txt );
		
		zodiacImg.setImageResource( Util.getImgForZodiacId( context, zodiacId ) );
		
		launchLoad();
	}

	private void launchLoad()
	{
		// Both arguments are strings: the language resource and the sign id converted by
		// concatenation.
		new HoroscopeLoader ( this ).execute( getString( R.string.language ), "" + zodiacId );
	}

	@Override
	public void showProgressBar()
	{
		progressBar.setVisibility( View.VISIBLE );
	}

	@Override
	public void hideProgressBar()
	{
		progressBar.setVisibility( View.GONE );
	}

	@Override
	public void publish( Horoscope... results )
	{
		// Only the first result is used, so an empty array throws.
		horoscope = results[ 0 ];
		loadContentForTab( currentTab );
	}

	@Override
	public void error( Exception exception )
	{
		// When the cache holds nothing for this sign and language, the screen keeps whatever it
		// showed before.
		Horoscope cachedHoroscope = Util.getHoroscopeFromCache( this, zodiacId, getString( R.string.language ), false );
		
		if ( cachedHoroscope != null )
		{
			horoscope = cachedHoroscope;
			loadContentForTab( currentTab );
		}
	}
	
	@Override
	public Context getAppContext()
	{
		return getApplicationContext();
	}

	@Override
	public void setResult( Horoscope... results )
	{
		horoscope = results[ 0 ];
		loadContentForTab( currentTab );
	}

	private void shareHoroscope()
	{
		// Sharing does nothing until a horoscope has loaded.
		if ( horoscope != null )
		{
			String zodiacTxt = Util.getTxtForZodiacId( getApplicationContext(), zodiacId );
			
			Intent intent = new Intent( Intent.ACTION_SEND );
			intent.setType( "text/plain" );
			// The "#zodiac#" placeholder in both the subject and the text is replaced by the
			// sign's name.
			intent.putExtra( Intent.EXTRA_SUBJECT, getString( R.string.mail_subject ).replace("#zodiac#", zodiacTxt ) );
			intent.putExtra( Intent.EXTRA_TEXT, UtilShare.formatContent( horoscope, zodiacId, getString( R.string.mail_text ).replace("#zodiac#", zodiacTxt ) ) );
			startActivity( Intent.createChooser( intent, UtilShare.INTENT_SHARE ) );
		}
	}

	@Override
	public Context getContext()
	{
		return this;
	}
	
	@Override
	public String getScreenName()
	{
		return ScreenNames.ZODIAC;
	}
	
}
