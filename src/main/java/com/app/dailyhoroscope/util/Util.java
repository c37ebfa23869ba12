/*
 * Static helpers used by the loader, the grabber and the display code. Parallel resource tables
 * map a sign's view id to its name, period and image, and the static initializer builds those
 * lookup maps once. Horoscopes are cached as serialized files in the app cache directory under a
 * key built from the sign id and the language; a read within the one-hour refresh delay returns
 * the stored object. Other helpers format sign periods, build dated path templates, wrap text in
 * justified HTML, convert dp, check staleness, truncate at a word boundary and strip accents.
 */
package com.app.dailyhoroscope.util;

import android.content.Context;

import com.app.dailyhoroscope.R;
import com.app.dailyhoroscope.model.Horoscope;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Pattern;

public class Util {
	
	// keys
	public static String USER_AGENT_KEY = "User-Agent";
	public static String USER_AGENT_VALUE = "Mozilla/5.0 (Windows NT 5.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/38.0.2125.111 Safari/537.36";
	public static String LOVE = "Love";
	public static String FAMILY = "Family";
	public static String MONEY = "Money";
	public static String HEALTH = "Health";
	public static String SOCIAL = "Social";
	public static String EPHEMERIDE = "Ephemeride";
	public static String OVERVIEW = "Overview";
	public static String CAREER = "Career";
	
	public static String LOVE_FR = "Amour";
	public static String MONEY_FR = "Argent";
	public static String HEALTH_FR = "Santé";
	public static String WORK_FR = "Travail";
	public static String FAMILY_FR = "Famille";
	public static String SOCIAL_FR = "Vie Sociale";
	public static String CITATION_FR = "Citation";
	public static String NBRE_FR = "Nombre Chance";
	public static String EYE_FR = "Clin d'Oeil";

	/**
	 * Order matters: HoroscopeGrabber assigns the n-th "@@"-separated feed segment to TAB_FR[n],
	 * and segments beyond these nine keys are dropped.
	 */
	public static String[] TAB_FR = new String[] {LOVE_FR, MONEY_FR, HEALTH_FR, WORK_FR, FAMILY_FR, SOCIAL_FR, CITATION_FR, NBRE_FR, EYE_FR};
	public static String[] TAB_EN = new String[] {OVERVIEW};
	
	// zodiac signs
	public static final String ARIES = "Aries"; 
	public static final String TAURUS = "Taurus";
	public static final String GEMINI = "Gemini";
	public static final String CANCER = "Cancer";
	public static final String LEO = "Leo";
	public static final String VIRGO = "Virgo";
	public static final String LIBRA = "Libra";
	public static final String SCORPIO = "Scorpio";
	public static final String SAGITTARIUS = "Sagittarius";
	public static final String CAPRICORN = "Capricorn";
	public static final String AQUARIUS = "Aquarius";
	public static final String PISCES = "Pisces";
	
	public static String[] ZODIACS_TXTS_ENGLISH = new String[] {
	"ARIES", "TAURUS", "GEMINI", "CANCER",
	"LEO", "VIRGO", "LIBRA", "SCORPIO",
	"SAGITTARIUS", "CAPRICORN", "AQUARIUS", "PISCES"
	};
	
	/**
	 * ZODIACS_ID, ZODIACS_PERIODS, ZODIACS_TXTS and ZODIACS_IMGS are parallel: index i of each
	 * describes the same sign. Reordering or resizing one without the others mismatches the lookup
	 * maps built in the static initializer.
	 */
	public static int[] ZODIACS_ID = new int[] {
		R.id.aries, R.id.taurus, R.id.gemini, R.id.cancer, R.id.leo, R.id.virgo, R.id.libra, R.id.scorpio, R.id.sagittarius,
		R.id.capricorn, R.id.aquarius, R.id.pisces
	};
	
	public static int[] ZODIACS_PERIODS = new int[] {
		R.string.aries_period, R.string.taurus_period, R.string.gemini_period, R.string.cancer_period, R.string.leo_period,
		R.string.virgo_period, R.string.libra_period, R.string.scorpio_period, R.string.sagittarius_period,
		R.string.capricorn_period, R.string.aquarius_period, R.string.pisces_period
	};
	
	public static int[] ZODIACS_TXTS = new int[] {
		R.string.aries, R.string.taurus, R.string.gemini, R.string.cancer, R.string.leo, R.string.virgo,
		R.string.libra, R.string.scorpio, R.string.sagittarius, R.string.capricorn, R.string.aquarius,
		R.string.pisces
	};
	
	public static int[] ZODIACS_IMGS = new int[] {
		R.drawable.aries, R.drawable.taurus, R.drawable.gemini, R.drawable.cancer, R.drawable.leo, R.drawable.virgo,
		R.drawable.libra, R.drawable.scorpio, R.drawable.sagittarius, R.drawable.capricorn, R.drawable.aquarius,
		R.drawable.pisces
	};
	
	public static final String ZODIAC_PARAM = "zodiacParam";
	
	/**
	 * Keyed by a sign's view id from ZODIACS_ID and filled once in the static initializer.
	 */
	public static HashMap<Integer, Integer> mapPeriods = new HashMap<Integer, Integer>();
	public static HashMap<Integer, Integer> mapTxts = new HashMap<Integer, Integer>();
	public static HashMap<Integer, Integer> mapImgs = new HashMap<Integer, Integer>();
	
	public static final String APPWIDGET_ID = "APPWIDGET_ID";
	
	public static final String PERIOD_SEPARATOR = "–";
	
	// horoscope type
	public static final String HOROSCOPE = "Horoscope";
	
	public static final String DATE_PATTERN = "dd/MM";
	/**
	 * Reads resource periods as day/month; the pattern has no year, so only the day and month of
	 * the parsed date are used.
	 */
	public static final SimpleDateFormat PERIOD_PARSER = new SimpleDateFormat(DATE_PATTERN, Locale.FRENCH);
	/**
	 * Uses the device locale's abbreviated month names, so the same period reads differently in
	 * each language.
	 */
	public static final SimpleDateFormat PERIOD_FORMATTER = new SimpleDateFormat("dd MMM", Locale.getDefault());
	
	public static final String PREFERRED_LANGUAGE_PARAM = "PreferredLanguage";
	
	private static String[] languages = null;
	public static final SimpleDateFormat CURRENT_DATE_FORMATTER = new SimpleDateFormat("dd/MM", Locale.getDefault());
	
	public static String DEFAULT_LANGUAGE = "English";
	
	// cache
	public static final long HOROSCOPE_REFRESH_DELAY = 3600000;
	
	// to insert date
	public static final String DATE_YAHOO = "yyyyMMdd";
	
	/**
	 * Formats the current day as yyyyMMdd for the dated path templates built in mapForPath.
	 */
	public static final SimpleDateFormat YAHOO_FORMATTER = new SimpleDateFormat(DATE_YAHOO, Locale.FRANCE);
	
	// pattern & keys
	public static final String SIGN_KEY = "$SIGN";
	
	public static final String DATE_KEY = "$DATE";
	
	/**
	 * SIGN_KEY and TYPE_KEY stay literal inside the strings returned by getPathForType.
	 */
	public static final String TYPE_KEY = "$TYPE";
	
	// map with text value for rubric
	public static Map<String, String> tabTxtsEn;
	
	/**
	 * Maps the English section constants to French display labels; the accented letters are built
	 * from Unicode escapes in the initializer.
	 */
	public static Map<String, String> tabTxtsFr;
	
	// initialize static zodiac maps
	static {
		// The loop runs over the length of ZODIACS_ID, so the other three arrays must be at least
		// as long.
		for (int i = 0; i < ZODIACS_ID.length; i++) {
			mapPeriods.put(ZODIACS_ID[i], ZODIACS_PERIODS[i]);
			mapTxts.put(ZODIACS_ID[i], ZODIACS_TXTS[i]);
			mapImgs.put(ZODIACS_ID[i], ZODIACS_IMGS[i]);
		}
		tabTxtsEn = new HashMap<String, String>();
		tabTxtsEn.put(OVERVIEW, "Overview");
		tabTxtsFr = new HashMap<String, String>();
		tabTxtsFr.put(LOVE, "Amour");
		tabTxtsFr.put(FAMILY, "Famille");
		tabTxtsFr.put(MONEY, "Argent");
		tabTxtsFr.put(HEALTH, "Sant" + '\u00E9');
		tabTxtsFr.put(SOCIAL, "Vie Sociale");
		tabTxtsFr.put(CAREER, "Carri" + '\u00E8' + "re");
	}
	
	// get zodiac image
	public static int getImgForZodiacId(Context ctx, int zodiacId) {
		// An unknown id falls back to the first entry of the table, so a bad id shows the first
		// sign's image instead of failing. The name and period lookups use the same fallback.
		Integer imgId = mapImgs.get(zodiacId);
		return imgId != null ? imgId : ZODIACS_IMGS[0];
	}
	
	public static String getTxtForZodiacId(Context ctx, int zodiacId) {
		Integer txtId = mapTxts.get(zodiacId);
		// Returns the sign's name in the current resource language; HoroscopeGrabber lowercases it
		// and strips its accents to build the feed path.
		return ctx.getString(txtId != null ? txtId : ZODIACS_TXTS[0]);
	}
	
	// get period
	public static String getPeriodForZodiacId(Context ctx, int zodiacId) {
		Integer periodId = mapPeriods.get(zodiacId);
		String period = ctx.getString(periodId != null ? periodId : ZODIACS_PERIODS[0]);
		return localizePeriod(period);
	}
	
	// localize period
	private static String localizePeriod(final String period) {
		// Splits on the en dash, parses both halves as day/month and rebuilds "start – end" with
		// the locale's month abbreviations. It removes the dots that some locales put after
		// abbreviations. With an English locale, "21/03–19/04" becomes "21 Mar – 19 Apr". Any
		// other shape returns the input unchanged.
		String localizedPeriod = period;
		if (period != null && !period.equals("")) {
			// split
			String[] parts = period.split(PERIOD_SEPARATOR);
			if (parts != null && parts.length == 2) {
				// period date compute
				Date startPeriod = null;
				Date endPeriod = null;
				try {
					startPeriod = PERIOD_PARSER.parse(parts[0]);
					endPeriod = PERIOD_PARSER.parse(parts[1]);
				} catch(Exception e) {}
				// If either half failed to parse, its date is still null and the raw period is
				// kept.
				if (startPeriod != null && endPeriod != null) {
					StringBuilder sb = new StringBuilder(PERIOD_FORMATTER.format(startPeriod));
					sb.append(" ").append(PERIOD_SEPARATOR).append(" ").append(PERIOD_FORMATTER.format(endPeriod));
					localizedPeriod = sb.toString().replace(".", "");
				}
			}
		}
		return localizedPeriod;
	}
	
	// map referencing path by language
	private static HashMap<String, String> mapForPath = null;
	
	// build paths with current date
	private static HashMap<String, String> mapForPath(Context ctx) {
		// The map is rebuilt on every call with today's date, so the date part always matches the
		// current day. With a null ctx nothing is rebuilt, and the last map built is returned, or
		// null before the first build.
		if (ctx != null) {
			// compute date
			Date date = new Date();
			String formattedDate = YAHOO_FORMATTER.format(date);
			
			// build paths
			mapForPath = new HashMap<String, String>();
			// Produces "horoscope/$SIGN/$TYPE-daily-" followed by the yyyyMMdd date and ".html";
			// the French entry differs only by "-jour-".
			mapForPath.put("en", "horoscope/" + SIGN_KEY + "/" + TYPE_KEY + "-daily-" + formattedDate + ".html");
			mapForPath.put("fr", "horoscope/" + SIGN_KEY + "/" + TYPE_KEY + "-jour-" + formattedDate + ".html");
			
		}
		return mapForPath;
	}
	
	// return path for type horoscope
	public static String getPathForType(Context ctx, String key) {
		// key is a language code, "en" or "fr"; any other key yields null.
		return mapForPath(ctx).get(key);
	}
	
	// write horoscope in cache
	public static void saveHoroscopeInCache(Context ctx, int zodiacId, Horoscope horoscope) {
		// Writes the whole object to a file named by keyForHoroscope, overwriting any earlier
		// copy. The file name takes its language from the horoscope itself, so that language must
		// match the code later used to read it back. Failures are swallowed, which makes caching
		// best-effort.
		if (ctx != null && horoscope != null) {
			String filename = keyForHoroscope(zodiacId, horoscope.getLanguage());
			File file = new File(ctx.getCacheDir(), filename);
			FileOutputStream fos = null;
			ObjectOutputStream oos = null;
			try {
		        fos = new FileOutputStream(file, false);
		        // write object in temp file
		        oos = new ObjectOutputStream(fos);
		        oos.writeObject(horoscope);
			} catch(Exception e) {
				// ignore exception here
			} finally{
		      if (fos != null) {
		        try {
					fos.close();
				} catch (Exception e) {}
		      }
		    }
		}
	}
	
	// gets horoscope from cache
	public static Horoscope getHoroscopeFromCache(Context ctx, int zodiacId, String codeLanguage) {
		// Applies the refresh-delay check; call the four-argument form with withControl false to
		// read a stale copy.
		return getHoroscopeFromCache(ctx, zodiacId, codeLanguage, true);
	}
	
	// gets horoscope from cache, optionally checking the refresh delay
	public static Horoscope getHoroscopeFromCache(Context ctx, int zodiacId, String codeLanguage, boolean withControl) {
		Horoscope horoscope = null;
		if (ctx != null && codeLanguage != null) {
			String filename = keyForHoroscope(zodiacId, codeLanguage);
			File file = new File(ctx.getCacheDir(), filename);
			// HOROSCOPE_REFRESH_DELAY is 3,600,000 ms, one hour. A file modified 59 minutes ago is
			// read. For one modified 61 minutes ago the method returns null without deleting the
			// file, so the loader fetches again and overwrites it.
			if (file.exists()) {
				// check delay
				if (!withControl || (System.currentTimeMillis() - file.lastModified()) < HOROSCOPE_REFRESH_DELAY) {
					FileInputStream fis = null;
					ObjectInputStream ois = null;
					try {
						fis = new FileInputStream(file);
						ois = new ObjectInputStream(fis);
						// A corrupt file, or one written by an incompatible Horoscope class,
						// throws here. The exception is swallowed and null is returned, which the
						// loader treats as a cache miss.
						horoscope = (Horoscope) ois.readObject();
					} catch(Exception e) {
						// ignore exception here
					} finally{
				      if (fis != null) {
				        try {
							fis.close();
						} catch (Exception e) {}
				      }
				    }
				}
			}
		}
		return horoscope;
	}
	
	// building key for horoscope
	public static String keyForHoroscope(int zodiacId, String language) {
		// Example: zodiacId 7 and language "fr" give "Horoscope_7_fr". A null language yields a
		// null key.
		String key = null;
		if (language != null) {
			StringBuilder sb = new StringBuilder(HOROSCOPE);
			sb.append("_").append(zodiacId).append("_").append(language);
			key = sb.toString();
		}
		return key;
	}
	
	// justify text value
	public static String justifyContent(String content) {
		// Wraps content in a body tag styled text-align:justify for display as HTML; null passes
		// through unchanged.
		String justifiedContent = content;
		if (content != null) {
			final String CSS = "<body style=\"text-align:justify;\">";
			StringBuilder sb = new StringBuilder(CSS);
			sb.append(content).append("</body>");
			
			justifiedContent = sb.toString();
		}
		return justifiedContent;
	}
	
	public static float dpiToPixels(Context ctx, float dp) {
		float finalValue = dp;
		if (ctx != null) {
			float scale = ctx.getResources().getDisplayMetrics().density;
			// The added 0.5 makes a later int cast round to nearest: 3 dp at density 1.5 gives 4.5
			// + 0.5 = 5.0, so 5. The result stays a float, and with a null ctx dp is returned
			// unscaled.
			finalValue = (dp * scale + 0.5f);
		}
		return finalValue;
	}
	
	// check last update compared to minute interval
	public static boolean isLastUpdateOufOfDate(Date lastUpdate, int minuteDelay) {
		// A null lastUpdate counts as out of date. Otherwise the result is true only when now is
		// strictly after lastUpdate plus minuteDelay minutes: updated at T with a 30-minute delay,
		// it turns stale just after T+30.
		boolean outOfDate = true;
		if (lastUpdate != null) {
			// compute time
			Calendar computed = Calendar.getInstance(TimeZone.getDefault());
			computed.setTime(lastUpdate);
			computed.add(Calendar.MINUTE, minuteDelay);
			Calendar current = Calendar.getInstance(TimeZone.getDefault());
			current.setTime(new Date());
			outOfDate = current.after(computed);
		}
		return outOfDate;
	}
	
	// truncate text content
	public static String truncateTxt(String txt, int maxChar, String ablTxt) {
		// Scans backward from index maxChar for a space, cuts just before it and appends ablTxt.
		// "hello world" with maxChar 7 checks 'o' and 'w', finds the space at index 5 and returns
		// "hello" plus ablTxt. Text no longer than maxChar, or with no space up to maxChar, is
		// returned unchanged.
		String finalTxt = txt;
		if (txt != null && maxChar < txt.length()) {
			boolean found = false;
			char[] decomposed = txt.toCharArray();
			int i = maxChar;
			while (!found && i >= 0) {
				if (decomposed[i] == ' ') {
					found = true;
				} else {
					found = false;
				}
				// The decrement also runs on the match, so i ends one before the space and
				// substring(0, i + 1) excludes it.
				i--;
			}
			if (found) {
				StringBuilder sb = new StringBuilder(txt.substring(0, i + 1));
				sb.append(ablTxt);
				finalTxt = sb.toString();
			}
		}
		return finalTxt;
	}
	
	// key building for ${code} ${widgetId}
	public static String keyParamForWidget(int widgetAppId) {
		// Example: widget id 42 gives "zodiacParam_42".
		StringBuilder sb = new StringBuilder(ZODIAC_PARAM);
		sb.append("_").append(widgetAppId);
		return sb.toString();
	}
	
	// supression accents
	public static String normalize(String str) {
		// NFD splits an accented letter into its base letter plus a combining mark, and removing
		// all non-ASCII characters drops the marks, so "é" becomes "e". Characters with no ASCII
		// base are removed entirely.
		if (str != null) {
			String nfdNormalizedString = Normalizer.normalize(str, Normalizer.Form.NFD); 
			Pattern pattern = Pattern.compile("[^\\p{ASCII}]");
			str = pattern.matcher(nfdNormalizedString).replaceAll("");
		}
		return str;
	}

}
