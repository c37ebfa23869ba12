/*
 * Turns a share template into styled text by splicing in every section of a horoscope and a store
 * link, then parsing the result as HTML.
 */
package com.app.dailyhoroscope.util;

import android.text.Html;
import android.text.Spanned;
import android.text.SpannedString;

import com.app.dailyhoroscope.model.Horoscope;

public class UtilShare {
	public static final String MARKET_URL	  = "https://play.google.com/store/apps/details?id=com.app.dailyhoroscope";
	public static final String INTENT_SHARE   = "Share";
	public static final String ATTACH_TYPE    = "image/png";
	
	/**
	 * Format a share content
	 * @param horoscope horoscope
	 * @param zodiacId zodiacId
	 * @param txtShare txtShare
	 * @return formatted content
	 */
	public static Spanned formatContent(Horoscope horoscope, int zodiacId, String txtShare) {
		// Default result is the template as plain text, returned when horoscope or txtShare is
		// null.
		Spanned result = new SpannedString(txtShare);
		
		if(horoscope != null && txtShare != null) {
			String content = "";
			if("fr".equals(horoscope.getLanguage())) {
				// Sections follow the order of the language's tab array, each as a bold title, its
				// text and a blank line.
				for(String tab : Util.TAB_FR) {
					content += "<b>" + tab + "</b><br />" + horoscope.getContent(tab) + "<br /><br />";
				}
			} else {
				for(String tab : Util.TAB_EN) {
					content += "<b>" + tab + "</b><br />" + horoscope.getContent(tab) + "<br /><br />";
				}			
			}
			
			// Newlines are converted before #content# is replaced, so only the template's own line
			// breaks become <br />; for "Hi\n#content#" the sections follow one break.
			result = Html.fromHtml(txtShare.replace("\n", "<br />")
								           .replace("#content#", content)
					                       .replace("#link#", "<a href=\"" + MARKET_URL + "\">" + MARKET_URL + "</a>"));
		}
		
		return result;
	}
}
