/*
 * Translates locale strings such as "en_US" into numeric language codes, held as strings, that the
 * HPNS_LANG constants list. transitionLanguage compares the input against a fixed chain of locale
 * literals and returns the matching code, or "0" when nothing matches. The method returns its own
 * string literals rather than these constants, so a code changed in one place must also be changed
 * in the other to keep them equal. The class holds no state and every member is static.
 */
package com.obvivex.npns.util;

/**
 * 系统语言映射公共类.
 *
 */
public class NpnsLanguageMap {
	
	/**
	 * Codes are decimal strings, not ints, and are listed out of numeric order; checked one by
	 * one, they cover "1" to "79" exactly once each, with "0" as the default.
	 */
	public static final String HPNS_LANG_BULGARIAN = "31";
	public static final String HPNS_LANG_CATALAN   = "58";
	/**
	 * zh_TW gives "2" and zh_HK gives "57", so the two Traditional Chinese locales keep separate
	 * codes.
	 */
	public static final String HPNS_LANG_TR_CHINESE    = "2"; //Traditional Chinese
	public static final String HPNS_LANG_HK_CHINESE    = "57";
	public static final String HPNS_LANG_SM_CHINESE    = "3"; // Simplify Chinese
	public static final String HPNS_LANG_CROATIAN  = "26";
	public static final String HPNS_LANG_CZECH     = "18";
	public static final String HPNS_LANG_DANISH    = "17";
	public static final String HPNS_LANG_DUTCH     = "24";
	public static final String HPNS_LANG_ENGLISH   = "1";
    public static final String HPNS_LANG_FINNISH   = "21";
    public static final String HPNS_LANG_FRENCH        = "6";
    public static final String HPNS_LANG_SPANISH = "5";
    public static final String HPNS_LANG_THAI = "4";
    /**
     * Regional variants get their own codes: fr_CA gives "59" while fr_FR gives "6".
     */
    public static final String HPNS_LANG_CA_FRENCH    = "59";
    public static final String HPNS_LANG_GERMAN    = "7";
    public static final String HPNS_LANG_GREEK     = "29";
    public static final String HPNS_LANG_HEBREW        = "30";
    public static final String HPNS_LANG_HUNGARIAN = "20";
    public static final String HPNS_LANG_ICELANDIC = "60";
    public static final String HPNS_LANG_INDONESIAN    = "14";
    public static final String HPNS_LANG_ITALIAN   = "9";
    /**
     * Korean has the highest code, "79", and is matched by the bare "ko" rather than by a
     * language_country pair.
     */
    public static final String HPNS_LANG_KOREAN        = "79";
    public static final String HPNS_LANG_NORWEGIAN = "22";
    public static final String HPNS_LANG_PERSIAN   = "33";
    public static final String HPNS_LANG_POLISH        = "19";
    public static final String HPNS_LANG_PORTUGUESE    = "11";
    public static final String HPNS_LANG_RUSSIAN   = "8";
    public static final String HPNS_LANG_ROMANIAN  = "27";
    public static final String HPNS_LANG_SERBIAN   = "64";
    

    public static final String HPNS_LANG_SLOVAK    = "23";
    public static final String HPNS_LANG_SLOVENIAN = "28";
    public static final String HPNS_LANG_SWEDISH   = "25";
    /**
     * These are the codes transitionLanguage returns for "pt_BZ" and "es_SA".
     */
    public static final String HPNS_LANG_SA_PORTUGUESE = "63";
    public static final String HPNS_LANG_SA_SPANISH    = "61";
    public static final String HPNS_LANG_TURKISH   = "12";
    public static final String HPNS_LANG_UKRAINIAN     = "39";
    public static final String HPNS_LANG_VIETNAMESE    = "13";
    public static final String HPNS_LANG_HINDI     = "16";
    public static final String HPNS_LANG_MOLDOVAN  = "51";
    public static final String HPNS_LANG_MACEDONIAN   = "62";
    public static final String HPNS_LANG_ARABIC    = "10";
    public static final String HPNS_LANG_GEORGIAN   = "50";
    public static final String HPNS_LANG_ARMENIAN   = "49";
    public static final String HPNS_LANG_TAGALOG    = "66";
    /**
     * Only the exact string "en_UK" yields "67"; any English locale string other than it and
     * "en_US" yields "0".
     */
    public static final String HPNS_LANG_UK_ENGLISH  = "67";
    public static final String HPNS_LANG_ESTONIAN   = "48";
    public static final String HPNS_LANG_LATVIAN    = "47";
    public static final String HPNS_LANG_LITHUANIAN = "46";
    public static final String HPNS_LANG_ORIYA      = "53";
    public static final String HPNS_LANG_KANNADA    = "41";
    public static final String HPNS_LANG_MALAYALAM  = "52";
    public static final String HPNS_LANG_BENGALI    = "36";
    public static final String HPNS_LANG_PUNJABI    = "37";
    public static final String HPNS_LANG_TELUGU     = "38";
    public static final String HPNS_LANG_URDU       = "34";
    public static final String HPNS_LANG_TAMIL      = "35";
    public static final String HPNS_LANG_MARATHI    = "32";
    public static final String HPNS_LANG_AZERBAIJANI= "56";
    public static final String HPNS_LANG_ASSAMESE   = "55";

    public static final String HPNS_LANG_MALAY  = "15";
	
	    
	   
	/**
	 * This block continues the same numbering with codes between "40" and "78".
	 */
	public static final String HPNS_LANG_ALBANIAN = "54";
	public static final String HPNS_LANG_SESOTHO   = "65";
	public static final String HPNS_LANG_AFRIKAANS  = "45";
	public static final String HPNS_LANG_BASQUE =   "71";
	public static final String HPNS_LANG_GUJARATI = "40";
	public static final String HPNS_LANG_SWAHILI = "44";
	public static final String HPNS_LANG_XHOSA = "43";
	public static final String HPNS_LANG_ZULU = "42";
	public static final String HPNS_LANG_HAUSA = "68";
	public static final String HPNS_LANG_YORUBA = "69";
	public static final String HPNS_LANG_KAZAK = "70";
	public static final String HPNS_LANG_FILIPINO = "72";
	public static final String HPNS_LANG_GALICIAN = "73";
	public static final String HPNS_LANG_IGBO = "74";
	public static final String HPNS_LANG_IRISH = "75";
	public static final String HPNS_LANG_LAO = "77";
	public static final String HPNS_LANG_MYANMAR = "76";
	public static final String HPNS_LANG_KHMER =   "78";
	
	
	/**
	 * Returned for any unmatched input; transitionLanguage writes the same value as the literal
	 * "0".
	 */
	public static final String HPNS_LANG_DEFAULT = "0";
	
	/**
	 * 转换系统语言.
	 */
	public static String transitionLanguage(String languange) {
		// Starts at "0" and is overwritten by at most one branch, so unmatched input returns the
		// default code.
		String langIndex = "0";

		// Each test is an exact, case-sensitive match, because compareTo returns 0 only for
		// identical strings: "en_US" yields "1", but "en_us", "en" and "en-US" yield "0". A null
		// argument throws NullPointerException here, at the first comparison, before any branch is
		// tried.
		if ("en_US".compareTo(languange) == 0) {
			langIndex  = "1";	// standard English
		} else if ("zh_TW".compareTo(languange) == 0) {
			langIndex  = "2";	// Traditional Chinese
		} else if ("zh_CN".compareTo(languange) == 0) {
			langIndex = "3";  // Simplify Chinese
		} else if ("th_TH".compareTo(languange) == 0) {
			langIndex = "4";	// Thailand
		} else if ("es_ES".compareTo(languange) == 0) {
			// Only the Spain form "es_ES" yields "5"; "es_SA" further down yields the separate
			// code "61".
			langIndex = "5";	// standard Spainish
		} else if ("fr_FR".compareTo(languange) == 0) {
			langIndex = "6";	// standard French
		} else if ("de_DE".compareTo(languange) == 0) {
			langIndex = "7";	// standard Germany
		} else if ("ru_RU".compareTo(languange) == 0) {
			langIndex = "8";	// standard Russian
		} else if ("it_IT".compareTo(languange) == 0) {
			langIndex = "9";	// standard Italian
		} else if ("ar_SA".compareTo(languange) == 0) {
			// Arabic is matched only as "ar_SA"; any other country part for Arabic returns "0".
			langIndex = "10";	// standard Arabic
		} else if ("pt_PT".compareTo(languange) == 0) {
			langIndex = "11";	// standard Portuguese
		} else if ("tr_TR".compareTo(languange) == 0) {
			langIndex = "12";	// standard Turkish
		} else if ("vi_VN".compareTo(languange) == 0) {
			langIndex = "13";	// standard Vietnamese
		} else if ("id_ID".compareTo(languange) == 0) {
			langIndex = "14";	// standard Indonesian
		} else if ("ms_MY".compareTo(languange) == 0) {
			langIndex = "15";	// standard Malaysian
		} else if ("hi_IN".compareTo(languange) == 0) {
			langIndex = "16";	// standard Hindi
		} else if ("da_DK".compareTo(languange) == 0) {
			langIndex = "17";	// standard Denmark
		} else if ("cs_CZ".compareTo(languange) == 0) {
			langIndex = "18";	// standard Czech
		} else if ("pl_PL".compareTo(languange) == 0) {
			langIndex = "19";	// standard Polish
		} else if ("hu_HU".compareTo(languange) == 0) {
			langIndex = "20";	// standard Hungarian
		} else if ("fi_FI".compareTo(languange) == 0) {
			langIndex = "21";	// standard Finnish
		} else if ("nb_NO".compareTo(languange) == 0) {
			langIndex = "22";	// standard Norwegian
		} else if ("sk_SK".compareTo(languange) == 0) {
			langIndex = "23";	// standard Slovak
		} else if ("nl_NL".compareTo(languange) == 0) {
			langIndex = "24";	// standard Dutch
		} else if ("sv_SE".compareTo(languange) == 0) {
			langIndex = "25";	// standard Swedish
		} else if ("hr_HR".compareTo(languange) == 0) {
			langIndex = "26";	// standard Croatian
		} else if ("ro_RO".compareTo(languange) == 0) {
			langIndex = "27";	// standard Romanian
		} else if ("sl_SI".compareTo(languange) == 0) {
			langIndex = "28";	// standard Slovenian
		} else if ("el_GR".compareTo(languange) == 0) {
			langIndex = "29";	// standard Greek
		} else if ("he_IL".compareTo(languange) == 0) {
			langIndex = "30";	// standard Hebrew
		} else if ("bg_BG".compareTo(languange) == 0) {
			langIndex = "31";	// standard Bulgaria
		} else if ("mr_IN".compareTo(languange) == 0) {
			// Several keys share the country part "_IN", so the language part alone tells them
			// apart: "mr_IN" gives "32", "ta_IN" gives "35" and "te_IN" gives "38".
			langIndex = "32";	// standard Marathi
		} else if ("ps_IR".compareTo(languange) == 0) {
			langIndex = "33";	// standard Persian
		} else if ("ur_PK".compareTo(languange) == 0) {
			langIndex = "34";	// standard Urdu
		} else if ("ta_IN".compareTo(languange) == 0) {
			langIndex = "35";	// standard Tamil
		} else if ("be_IN".compareTo(languange) == 0) {
			langIndex = "36";	// standard Bengali
		} else if ("pa_IN".compareTo(languange) == 0) {
			langIndex = "37";	// standard Punjabi
		} else if ("te_IN".compareTo(languange) == 0) {
			langIndex = "38";	// standard Telugu
		} else if ("uk_UA".compareTo(languange) == 0) {
			langIndex = "39";	// standard Ukrainian
		} else if ("gu_IN".compareTo(languange) == 0) {
			langIndex = "40";	// standard Gujarati
		} else if ("kn_IN".compareTo(languange) == 0) {
			langIndex = "41";	// standard Kannada
		} else if ("zu_SZ".compareTo(languange) == 0) {
			langIndex = "42";	// standard Zulu
		} else if ("xh_ZA".compareTo(languange) == 0) {
			langIndex = "43";	// standard Xhosa
		} else if ("sw_TZ".compareTo(languange) == 0) {
			langIndex = "44";	// standard Swahili
		} else if ("af_NA".compareTo(languange) == 0) {
			langIndex = "45";	// standard Afrikaans
		} else if ("lt_LT".compareTo(languange) == 0) {
			langIndex = "46";	// standard Lithuanian
		} else if ("lv_LV".compareTo(languange) == 0) {
			langIndex = "47";	// standard Latvian
		} else if ("et_EE".compareTo(languange) == 0) {
			langIndex = "48";	// standard Estonian
		} else if ("hy_AM".compareTo(languange) == 0) {
			langIndex = "49";	// standard Armenian
		} else if ("ka_GE".compareTo(languange) == 0) {
			langIndex = "50";	// standard Georgian
		} else if ("mo_MD".compareTo(languange) == 0) {
			langIndex = "51";	// standard Moldovan
		} else if ("ml_IN".compareTo(languange) == 0) {
			langIndex = "52";	// standard Malayalam
		} else if ("or_IN".compareTo(languange) == 0) {
			langIndex = "53";	// standard Oriya
		} else if ("sq_SQ".compareTo(languange) == 0) {
			langIndex = "54";	// standard Albanian
		} else if ("as_IN".compareTo(languange) == 0) {
			langIndex = "55";	// standard Assamese
		} else if ("az_AZ".compareTo(languange) == 0) {
			langIndex = "56";	// standard Azerbaijani
		} else if ("zh_HK".compareTo(languange) == 0) {
			// The whole string, country part included, is compared, which is why zh_HK gets "57"
			// apart from zh_TW's "2" and zh_CN's "3".
			langIndex = "57";	// standard Catonnese
		} else if ("ca_CA".compareTo(languange) == 0) {
			langIndex = "58";	// standard Catalan
		} else if ("fr_CA".compareTo(languange) == 0) {
			langIndex = "59";	// standard Canadian French
		} else if ("is_IS".compareTo(languange) == 0) {
			langIndex = "60";	// standard Icelandic
		} else if ("es_SA".compareTo(languange) == 0) {
			langIndex = "61";	// standard South America
		} else if ("mk_MK".compareTo(languange) == 0) {
			langIndex = "62";	// standard Macedonian
		} else if ("pt_BZ".compareTo(languange) == 0) {
			langIndex = "63";	// standard Portuguese Brazil
		} else if ("sr_SR".compareTo(languange) == 0) {
			langIndex = "64";	// standard Serbia
		} else if ("st_ST".compareTo(languange) == 0) {
			langIndex = "65";	// standard Sesotho
		} else if ("tl_TL".compareTo(languange) == 0) {
			langIndex = "66";	// standard Tagalog
		} else if ("en_UK".compareTo(languange) == 0) {
			langIndex = "67";	// standard UK English
		} else if ("ha_HA".compareTo(languange) == 0) {
			langIndex = "68";	// standard Hausa
		} else if ("yo_YO".compareTo(languange) == 0) {
			langIndex = "69";	// standard Yoruba
		} else if ("eu_ES".compareTo(languange) == 0) {
			// The chain goes from "69" straight to "71"; no input string makes the method return
			// "70".
			langIndex = "71";	// standard Basque
		} else if ("fil_PH".compareTo(languange) == 0) {
			// "fil_PH" is the only key whose language part has three letters; it still has to
			// match the whole string.
			langIndex = "72";	// standard Filipino
		} else if ("gl_ES".compareTo(languange) == 0) {
			langIndex = "73";	// standard Galician
		} else if ("ig_NG".compareTo(languange) == 0) {
			langIndex = "74";	// standard Igbo
		} else if ("ga_IE".compareTo(languange) == 0) {
			langIndex = "75";	// standard Irish
		} else if ("my_IN".compareTo(languange) == 0) {
			langIndex = "76";	// standard Myannar
		} else if ("lo_IN".compareTo(languange) == 0) {
			langIndex = "77";	// standard Lao
		} else if ("km_IN".compareTo(languange) == 0) {
			langIndex = "78";	// standard Khmer
		} else if ("ko".compareTo(languange) == 0) {
			langIndex = "79";	// standard Korean
		}
		
		// The result is always a decimal string from "0" to "79"; for example "de_DE" returns "7".
		return langIndex;
	}
}
