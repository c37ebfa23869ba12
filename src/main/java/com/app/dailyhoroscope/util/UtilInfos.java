/*
 * Opens app-store pages and web links from any Context by starting view intents. Each store method
 * first tries the store's own URI scheme. If starting that activity throws, typically because no
 * installed app handles the scheme, it retries with an equivalent http page that a browser can
 * open. The methods share no state and can be called in any order. Each does nothing when the
 * context, or the id where one is taken, is null.
 */
package com.app.dailyhoroscope.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

public class UtilInfos {
		public static final String INTENT_SHARE 		= "Share";
		public static final String GOOGLE_PRO_PACKAGE	= "com.dwhitfield.dailyhoroscope.pro";
	
		/**
		 * Plain string keys; no method in this class reads them, so their meaning is set by the
		 * callers.
		 */
		public static final String WEBSITE_KEY			= "website";
		public static final String DONATE_KEY			= "donate";
		public static final String RATE_KEY				= "rate";
		public static final String CONTACT_KEY			= "contact";
		public static final String ABOUT_KEY			= "about";
		public static final String OTHERS_KEY			= "others";		
		
		/**
		 * Open Market on other application
		 * @param ctx context
		 * @param marketId marketId
		 */
		public static void launchMarketLink(Context ctx, String marketId) {
			// Both arguments are required; a null id would otherwise be concatenated into a URI
			// ending in the text null.
			if(ctx != null && marketId != null) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, 
											   Uri.parse("market://details?id=" + marketId));
					// FLAG_ACTIVITY_NEW_TASK is needed because ctx may be an application or
					// service context, which cannot start an activity without a task of its own.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					ctx.startActivity(intent);
				} catch(Exception e) {
					// Reached when no app claims the market: scheme; the web URL opens the same
					// listing in a browser. An exception thrown here is not caught and reaches the
					// caller.
					Intent intent = new Intent(Intent.ACTION_VIEW, 
											   Uri.parse("http://play.google.com/store/apps/details?id=" + marketId));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					ctx.startActivity(intent); 
				}
			}
		}
		
		/**
		 * Open Samsung App Market on other application
		 * @param ctx context
		 * @param marketId marketId
		 */
		@SuppressLint("InlinedApi")
		public static void launchSamsungLink(Context ctx, String marketId) {
			if(ctx != null && marketId != null) {
				try {
					Intent intent =new Intent();
					intent.setData(Uri.parse("samsungapps://ProductDetail/" + marketId)); 

					// CLEAR_TOP brings an existing matching activity to the front and drops those
					// above it instead of stacking another copy.
					int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP;
					// FLAG_INCLUDE_STOPPED_PACKAGES exists only from API level 12, hence the
					// version check and the InlinedApi suppression on this method.
					if (Build.VERSION.SDK_INT >= 12) {
						flags = flags | Intent.FLAG_INCLUDE_STOPPED_PACKAGES;
					}
					intent.addFlags(flags);
					ctx.startActivity(intent);
				} catch(Exception e) {
					Intent intent = new Intent();
					// The web fallback carries the same flags, so both routes land in the task
					// stack the same way.
					intent.setData(Uri.parse("http://www.samsungapps.com/appquery/appDetail.as?appId=" + marketId));

					int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP;
					if (Build.VERSION.SDK_INT >= 12) {
						flags = flags | Intent.FLAG_INCLUDE_STOPPED_PACKAGES;
					}
					intent.addFlags(flags);
					ctx.startActivity(intent); 
				}
			}
		}

		/**
		 * Same two-step pattern as launchMarketLink, but both URIs here are fixed strings;
		 * marketId only takes part through the null check.
		 */
		public static void launchSlideme(Context ctx, String marketId) {
			if(ctx != null && marketId != null) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, 
											   Uri.parse("sam://details?bundleId=" + "YOUR_SLIDEME_BUNDLE_ID"));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					ctx.startActivity(intent);
				} catch(Exception e) {
					Intent intent = new Intent(Intent.ACTION_VIEW, 
											   Uri.parse("http://slideme.org/application/matrix-effect"));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					ctx.startActivity(intent); 
				}
			}
		}

		
		/**
		 * Open Amazon App Store on other application
		 * @param ctx context
		 * @param marketId marketId
		 */
		public static void launchAmazon(Context ctx, String marketId) {
			if(ctx != null && marketId != null) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, 
											   Uri.parse("amzn://apps/android?p=" + marketId));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					ctx.startActivity(intent);
				} catch(Exception e) {
					Intent intent = new Intent(Intent.ACTION_VIEW, 
											   Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=" + marketId));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					ctx.startActivity(intent); 
				}
			}
		}
		
		/**
		 * Open Market to search link
		 * @param ctx context
		 */
		public static void searchMarketLink(Context ctx) {
			// The search query is fixed, so only the context has to be checked.
			if(ctx != null) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, 
											   Uri.parse("market://search?q=Dana+Whitfield&c=apps"));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					ctx.startActivity(intent);
				} catch(Exception e) {
					Intent intent = new Intent(Intent.ACTION_VIEW, 
											   Uri.parse("http://play.google.com/store/search?q=Dana+Whitfield&c=apps"));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					ctx.startActivity(intent); 
				}
			}			
		}
		
		/**
		 * Open Samsung App Market to search link
		 * @param ctx context
		 */
		@SuppressLint("InlinedApi")
		public static void searchSamsungLink(Context ctx) {
			if(ctx != null) {
				try {
					Intent intent =new Intent();
					intent.setData(Uri.parse("samsungapps://SellerDetail/YOUR_SAMSUNG_SELLER_ID")); 
					
					int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP;
					if (Build.VERSION.SDK_INT >= 12) {
						flags = flags | Intent.FLAG_INCLUDE_STOPPED_PACKAGES;
					}
					intent.addFlags(flags);
					
					ctx.startActivity(intent);
				} catch(Exception e) {
					Intent intent = new Intent();
					intent.setData(Uri.parse("http://www.samsungapps.com/appquery/sellerProductList.as?SellerID=YOUR_SAMSUNG_SELLER_ID"));
					
					int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP;
					if (Build.VERSION.SDK_INT >= 12) {
						flags = flags | Intent.FLAG_INCLUDE_STOPPED_PACKAGES;
					}
					intent.addFlags(flags);
					
					ctx.startActivity(intent); 
				}
			}			
		}

		public static void searchSlideme(Context ctx) {
			if(ctx != null) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, 
											   Uri.parse("sam://search?q=pub:dwhitfield"));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					ctx.startActivity(intent);
				} catch(Exception e) {
					Intent intent = new Intent(Intent.ACTION_VIEW, 
											   Uri.parse("http://slideme.org/user/dwhitfield"));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					ctx.startActivity(intent);
				}
			}
		}
		
		/**
		 * Open Amazon App Store to search link
		 * @param ctx context
		 */
		public static void searchAmazon(Context ctx) {
			if(ctx != null) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, 
											   Uri.parse("amzn://apps/android?s=Dana Whitfield"));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					ctx.startActivity(intent);
				} catch(Exception e) {
					Intent intent = new Intent(Intent.ACTION_VIEW, 
											   Uri.parse("http://www.amazon.com/gp/mas/dl/android?s=Dana Whitfield"));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					ctx.startActivity(intent); 
				}
			}
		}

		/**
		 * Launch url
		 * @param ctx context
		 * @param url url
		 */
		public static void launchUrl(Context ctx, String url) {
			// Null, empty or whitespace-only URLs are ignored. Unlike the store methods there is
			// no fallback, so a URL that no app can open makes startActivity throw to the caller.
			if(ctx != null && url != null && !"".equals(url.trim())) {
				Intent intent = new Intent(Intent.ACTION_VIEW,
							               Uri.parse(url));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);				
				ctx.startActivity(intent);
			}
		}
}
