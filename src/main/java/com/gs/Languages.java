/*
 * Loads bundled fonts for several scripts and builds the language tables the rest of the app reads
 * through static fields. initTypefaces runs first and clears a support flag for each font that
 * fails to load. getLanguages then uses those flags to leave out languages whose script cannot be
 * drawn. initLanguages stores the tables and the ordered key lists, so initLanguages(Context) must
 * run before any field or getKeyFromPosition is used.
 */
package com.gs;

import android.content.Context;
import android.graphics.Typeface;

import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class Languages {

	/**
	 * Kept so that the no-argument initLanguages can rebuild the tables later without a caller
	 * passing a Context, as getKeyFromPosition does.
	 */
	private static Context context;

	/**
	 * Maps localized display name to translation code; it holds a TreeMap, so iteration runs in
	 * name order.
	 */
	protected static Map<String, String> languages;
	protected static TreeMap<String, String> languagesTo;
	/**
	 * Display names of languagesTo in the same sorted order, so index i is the i-th name of that
	 * map.
	 */
	protected static ArrayList<String> keysTo;
	/**
	 * Display names of languages in sorted order; getKeyFromPosition turns a list position into
	 * one of these names.
	 */
	protected static List<String> keys;
	protected static List<String> speechLanguages;
	/**
	 * Maps display name to Locale; built without the font flags, so it can hold names missing from
	 * languages.
	 */
	protected static TreeMap<String, Locale> locales;

	protected static Typeface persian;
	protected static Typeface arabic;
	protected static Typeface hindi;
	protected static Typeface thai;
	protected static Typeface greek;
	protected static Typeface hebrew;
	protected static Typeface cyrillic;

	/**
	 * Each flag starts true and is only ever set to false, so after a font fails, later rebuilds
	 * keep the language out even if the font would load.
	 */
	private static boolean cyrillicSupported = true;
	private static boolean hindiSupported = true;
	private static boolean arabicSupported = true;
	private static boolean thaiSupported = true;
	private static boolean greekSupported = true;
	private static boolean hebrewSupported = true;
	private static boolean persianSupported = true;

	/**
	 * Each font gets its own try, so one missing or unreadable asset only disables its own script;
	 * a failed load leaves that Typeface field null and clears the flag getLanguages checks.
	 */
	private static void initTypefaces(Context c) {

		try {
			arabic = Typeface.createFromAsset(c.getAssets(), "fonts/DejaVuSans.ttf");
		} catch (Exception e) {
			arabicSupported = false;
		}

		try {
			hindi = Typeface.createFromAsset(c.getAssets(), "fonts/mangal.ttf");
		} catch (Exception e) {
			hindiSupported = false;
		}

		try {
			thai = Typeface.createFromAsset(c.getAssets(), "fonts/thai.ttf");
		} catch (Exception e) {
			thaiSupported = false;
		}

		try {
			greek = Typeface.createFromAsset(c.getAssets(), "fonts/GFSPorson.otf");
		} catch (Exception e) {
			greekSupported = false;
		}

		try {
			cyrillic = Typeface.createFromAsset(c.getAssets(), "fonts/crox1c.pcf.gz");
			// Cyrillic is the only font whose load result is sent as an analytics event; its flag
			// also gates several entries in getLanguages.
			FlurryAgent.onEvent("UTranslator cyrillicsupported: true");
		} catch (Exception e) {
			FlurryAgent.onEvent("UTranslator cyrillicsupported: false");
			cyrillicSupported = false;
		}

		try {
			hebrew = Typeface.createFromAsset(c.getAssets(), "fonts/SILEOT.ttf");
		} catch (Exception e) {
			hebrewSupported = false;
		}

		try {
			persian = Typeface.createFromAsset(c.getAssets(), "fonts/FreeFarsi.ttf");
		} catch (Exception e) {
			persianSupported = false;
		}
	}

	private static void initLanguages() {

		// Fonts must load before the maps are built, because getLanguages reads the flags
		// initTypefaces sets.
		initTypefaces(context);

		// Both calls build the same table, because getLanguages never reads its boolean.
		languages = getLanguages(context, false);
		languagesTo = getLanguages(context, true);
		locales = getLanguageLocales(context);

		// Fresh lists replace the old ones on every rebuild; they are filled from keySet in
		// TreeMap order, so keys.get(i) is the i-th name by String.compareTo.
		keys = new ArrayList<String>();
		speechLanguages(context);
		for (String s : languages.keySet()) {
			keys.add(s);
		}
		keysTo = new ArrayList<String>();

		for (String s : languagesTo.keySet()) {
			keysTo.add(s);
		}
	}

	/**
	 * Public entry point: it stores the Context first, because the private initLanguages and every
	 * rebuild read it.
	 */
	protected static void initLanguages(Context c) {
		context = c;
		initLanguages();
	}

	/**
	 * Returns a display name, not a language code. Example with 40 names and position 50: the
	 * first get throws, the tables are rebuilt, the retry throws again, so keys.get(1), the second
	 * name, is returned; only if the list has fewer than two entries does it fall back to "en".
	 */
	protected static String getKeyFromPosition(int position) {
		String s;
		try {
			s = keys.get(position);
		} catch (Exception e) {
			// keys may be missing or stale; rebuild and retry before falling back
			initLanguages();
			try {
				s = keys.get(position);
			} catch (Exception e2) {
				try {
					s = keys.get(1);
				} catch (Exception e3) {
					s = "en";
				}
			}
		}
		return s;
	}

	protected static void speechLanguages(Context c) {

		speechLanguages = getSpeechLanguages(c);
	}

	/**
	 * Always the same five localized names, with no check against the font flags.
	 */
	private static ArrayList<String> getSpeechLanguages(Context c) {
		ArrayList<String> speechLanguages = new ArrayList<String>();
		speechLanguages.add(c.getString(R.string.ENGLISH));
		speechLanguages.add(c.getString(R.string.FRENCH));
		speechLanguages.add(c.getString(R.string.GERMAN));
		speechLanguages.add(c.getString(R.string.ITALIAN));
		speechLanguages.add(c.getString(R.string.SPANISH));
		return speechLanguages;
	}

	/**
	 * Keys are localized names, so if two string resources give the same text, the later put wins
	 * and the earlier code is lost. Entries inside flag checks appear only when that font loaded;
	 * the rest are always present.
	 */
	private static TreeMap<String, String> getLanguages(Context c, boolean target) {
		TreeMap<String, String> languages = new TreeMap<String, String>();

		if (arabicSupported) {
			languages.put(c.getString(R.string.ARABIC), "ar");
		}
		if (cyrillicSupported) {
			languages.put(c.getString(R.string.BELARUSIAN), "be");
		}
		languages.put(c.getString(R.string.BULGARIAN), "bg");
		languages.put(c.getString(R.string.CATALAN), "ca");
		languages.put(c.getString(R.string.CHINESE_SIMPLIFIED), "zh-CN");
		languages.put(c.getString(R.string.CHINESE_TRADITIONAL), "zh-TW");
		languages.put(c.getString(R.string.CZECH), "cs");
		languages.put(c.getString(R.string.DANISH), "da");
		languages.put(c.getString(R.string.DUTCH), "nl");
		languages.put(c.getString(R.string.ENGLISH), "en");
		languages.put(c.getString(R.string.ESTONIAN), "et");
		languages.put(c.getString(R.string.FINNISH), "fi");
		languages.put(c.getString(R.string.FRENCH), "fr");
		languages.put(c.getString(R.string.GERMAN), "de");
		if (greekSupported) {
			languages.put(c.getString(R.string.GREEK), "el");
		}
		languages.put(c.getString(R.string.HAITIAN), "HT");
		if (hebrewSupported) {
			languages.put(c.getString(R.string.HEBREW), "iw");
		}
		if (hindiSupported) {
			languages.put(c.getString(R.string.HINDI), "hi");
		}
		languages.put(c.getString(R.string.HUNGARIAN), "hu");
		languages.put(c.getString(R.string.INDONESIAN), "id");
		languages.put(c.getString(R.string.ITALIAN), "it");
		languages.put(c.getString(R.string.JAPANESE), "ja");
		languages.put(c.getString(R.string.KOREAN), "ko");
		languages.put(c.getString(R.string.LATVIAN), "lv");
		languages.put(c.getString(R.string.LITHUANIAN), "lt");
		languages.put(c.getString(R.string.NORWEGIAN), "no");
		if (cyrillicSupported) {
			languages.put(c.getString(R.string.MACEDONIAN), "mk");
		}
		if (persianSupported) {
			languages.put(c.getString(R.string.PERSIAN), "fa");
		}
		languages.put(c.getString(R.string.POLISH), "pl");
		languages.put(c.getString(R.string.PORTUGUESE), "pt-PT");
		languages.put(c.getString(R.string.ROMANIAN), "ro");
		languages.put(c.getString(R.string.RUSSIAN), "ru");
		if (cyrillicSupported) {
			languages.put(c.getString(R.string.SERBIAN), "sr");
		}
		languages.put(c.getString(R.string.SLOVAK), "sk");
		languages.put(c.getString(R.string.SLOVENIAN), "sl");
		languages.put(c.getString(R.string.SPANISH), "es");
		languages.put(c.getString(R.string.SWEDISH), "sv");
		if (thaiSupported) {
			languages.put(c.getString(R.string.THAI), "th");
		}
		languages.put(c.getString(R.string.TURKISH), "tr");
		languages.put(c.getString(R.string.UKRAINIAN), "uk");
		if (cyrillicSupported) {
			languages.put(c.getString(R.string.VIETNAMESE), "vi");
		}

		return languages;
	}

	/**
	 * Unlike getLanguages, every entry is added with no font check, and FILIPINO and TAGALOG both
	 * map to Locale "tl".
	 */
	private static TreeMap<String, Locale> getLanguageLocales(Context c) {
		TreeMap<String, Locale> languages = new TreeMap<String, Locale>();

		languages.put(c.getString(R.string.AFRIKAANS), new Locale("af"));
		languages.put(c.getString(R.string.ALBANIAN), new Locale("sq"));
		languages.put(c.getString(R.string.ARABIC), new Locale("ar"));
		languages.put(c.getString(R.string.BELARUSIAN), new Locale("be"));
		languages.put(c.getString(R.string.BULGARIAN), new Locale("bg"));
		languages.put(c.getString(R.string.CATALAN), new Locale("ca"));
		languages.put(c.getString(R.string.CHINESE), Locale.CHINESE);
		languages.put(c.getString(R.string.CHINESE_SIMPLIFIED), Locale.PRC);
		languages.put(c.getString(R.string.CHINESE_TRADITIONAL), Locale.TAIWAN);
		languages.put(c.getString(R.string.CROATIAN), new Locale("hr"));
		languages.put(c.getString(R.string.CZECH), new Locale("cs"));
		languages.put(c.getString(R.string.DANISH), new Locale("da"));
		languages.put(c.getString(R.string.DUTCH), new Locale("nl"));
		languages.put(c.getString(R.string.ENGLISH), Locale.ENGLISH);
		languages.put(c.getString(R.string.ESTONIAN), new Locale("et"));
		languages.put(c.getString(R.string.FILIPINO), new Locale("tl"));
		languages.put(c.getString(R.string.FINNISH), new Locale("fi"));
		languages.put(c.getString(R.string.FRENCH), Locale.FRANCE);
		languages.put(c.getString(R.string.GALICIAN), new Locale("gl"));
		languages.put(c.getString(R.string.GERMAN), Locale.GERMANY);
		languages.put(c.getString(R.string.GREEK), new Locale("el"));
		languages.put(c.getString(R.string.HAITIAN), new Locale("HT"));
		languages.put(c.getString(R.string.HEBREW), new Locale("iw"));
		languages.put(c.getString(R.string.HINDI), new Locale("hi"));
		languages.put(c.getString(R.string.HUNGARIAN), new Locale("hu"));
		languages.put(c.getString(R.string.ICELANDIC), new Locale("is"));
		languages.put(c.getString(R.string.INDONESIAN), new Locale("id"));
		languages.put(c.getString(R.string.ITALIAN), Locale.ITALY);
		languages.put(c.getString(R.string.IRISH), new Locale("ga"));
		languages.put(c.getString(R.string.JAPANESE), Locale.JAPAN);
		languages.put(c.getString(R.string.KOREAN), Locale.KOREA);
		languages.put(c.getString(R.string.LATVIAN), new Locale("lv"));
		languages.put(c.getString(R.string.LITHUANIAN), new Locale("lt"));
		languages.put(c.getString(R.string.MACEDONIAN), new Locale("mk"));
		languages.put(c.getString(R.string.MALAY), new Locale("ms"));
		languages.put(c.getString(R.string.MALTESE), new Locale("mt"));
		languages.put(c.getString(R.string.PERSIAN), new Locale("fa"));
		languages.put(c.getString(R.string.POLISH), new Locale("pl"));
		languages.put(c.getString(R.string.PORTUGUESE), new Locale("pt", "PT"));
		languages.put(c.getString(R.string.ROMANIAN), new Locale("ro"));
		languages.put(c.getString(R.string.RUSSIAN), new Locale("ru"));
		languages.put(c.getString(R.string.SERBIAN), new Locale("sr"));
		languages.put(c.getString(R.string.SLOVAK), new Locale("sk"));
		languages.put(c.getString(R.string.SLOVENIAN), new Locale("sl"));
		languages.put(c.getString(R.string.SPANISH), new Locale("es"));
		languages.put(c.getString(R.string.SWAHILI), new Locale("sw"));
		languages.put(c.getString(R.string.SWEDISH), new Locale("sv"));
		languages.put(c.getString(R.string.TAGALOG), new Locale("tl"));
		languages.put(c.getString(R.string.THAI), new Locale("th"));
		languages.put(c.getString(R.string.TURKISH), new Locale("tr"));
		languages.put(c.getString(R.string.UKRAINIAN), new Locale("uk"));
		languages.put(c.getString(R.string.VIETNAMESE), new Locale("vi"));
		languages.put(c.getString(R.string.WELSH), new Locale("cy"));

		return languages;
	}

	/**
	 * Builds a new code-to-name map from a fresh getLanguages call using the current flags; the
	 * codes there are all distinct, so no entry is overwritten, e.g. "fr" maps back to the French
	 * display name.
	 */
	protected static TreeMap<String, String> getInverseLanguages(Context c) {

		TreeMap<String, String> tlanguages = getLanguages(c, false);
		TreeMap<String, String> languages = new TreeMap<String, String>();
		Set<String> keys = tlanguages.keySet();

		for (String key : keys) {
			languages.put(tlanguages.get(key), key);
		}

		return languages;

	}
}
