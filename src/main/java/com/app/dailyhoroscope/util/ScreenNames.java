/*
 * Two constant screen labels: HOME is "Main", ZODIAC is "Zodiac".
 */
package com.app.dailyhoroscope.util;

public class ScreenNames {
	
	public static final String HOME = "Main";
	public static final String ZODIAC = "Zodiac";
}
