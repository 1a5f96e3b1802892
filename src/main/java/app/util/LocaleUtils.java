package app.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import java.util.Locale;

public class LocaleUtils {

    /** The translation that the app ships (mp3/track.mp3.zip) and falls back to: Almeida, in Portuguese. */
    private static final String DEFAULT_TRANSLATION_LOCALE = "pt";
    private static final String DEFAULT_TRANSLATION_INITIALS = "ALM";

    /**
     * This build is the Almeida edition. The catholic edition of the app lists the catholic
     * translations (ct-translations.json) and radios, and numbers the books as livro_catolico does
     * (73 books, 46 in the Old Testament).
     */
    private static final boolean CATHOLIC_EDITION = false;
    
    public static String getCurrentLanguageCode(Context context){
        return DateUtils.getLocale(context).getLanguage();
    }
    public static Locale getCurrentLocale(Context context){
        return DateUtils.getLocale(context);
    }

    public static Locale getLocale(Configuration config){
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? config.getLocales().get(0) : config.locale;
    }

    public static void setLocale(Configuration config, Locale locale) {
        config.setLocale(locale);
    }

    public static boolean isPtOrEnOrEs(Context c) {
        String code = getCurrentLanguageCode(c);
        return "pt".equals(code) || "en".equals(code) || "es".equals(code);
    }

    /** The language the user chose (preference userlanguage), else the one the context shows. */
    private static String getUserLanguage(Context context) {
        return new PreferenceStore(context).getString("userlanguage", getCurrentLanguageCode(context));
    }

    public static boolean isPortuguese(Context context) {
        return "pt".equals(getUserLanguage(context));
    }

    public static boolean isPortugueseLocale(Context context) {
        return isPortuguese(context);
    }

    public static boolean isSpanish(Context context) {
        return "es".equals(getUserLanguage(context));
    }

    /** The language of the device, whatever the app shows. */
    public static String getDeviceLocaleCode(Context context) {
        return getLocale(Resources.getSystem().getConfiguration()).getLanguage();
    }

    // ===== the default translation =====

    public static String getDefaultLocaleCode(Context context) {
        return DEFAULT_TRANSLATION_LOCALE;
    }

    public static String getDefaultLocaleCodeForContext(Context context) {
        return getDefaultLocaleCode(context);
    }

    public static String defaultLocale(Context context) {
        return getDefaultLocaleCode(context);
    }

    public static String getDefaultInitials(Context context) {
        return DEFAULT_TRANSLATION_INITIALS;
    }

    /** The verse database of the default translation, named as every translation's: locale_initials.mp3. */
    public static String getDefaultVerseFileName(Context context) {
        return DEFAULT_TRANSLATION_LOCALE + "_" + DEFAULT_TRANSLATION_INITIALS.toLowerCase(Locale.ROOT) + ".mp3";
    }

    /** The code (locale_initials, as BibleTranslation.getCode) of the translation being read. */
    public static String getSelectedTranslationCode(Context context) {
        PreferenceStore prefs = new PreferenceStore(context);
        String initials = prefs.getString("TRANSLATION_INITIALS", getDefaultInitials(context));
        return prefs.getString("TRANSLATION_LOCALE_CODE", getDefaultLocaleCode(context)) + "_"
                + initials.toLowerCase(Locale.ROOT);
    }

    // ===== the edition =====

    public static boolean isCatholicEdition(Context context) {
        return CATHOLIC_EDITION;
    }

    public static boolean isCatholic(Context context) {
        return isCatholicEdition(context);
    }

    public static boolean isCatholicBible(Context context) {
        return isCatholicEdition(context);
    }

    public static boolean isCatholicLocale(Context context) {
        return isCatholicEdition(context);
    }

    public static boolean useCtTranslations(Context context) {
        return isCatholicEdition(context);
    }

    public static boolean isTraditionalLocale(Context context) {
        return isCatholicEdition(context);
    }

    // ===== dark mode: the system's night mode or the user's DARK_MODE setting =====

    public static boolean isDarkMode(Context context) {
        int nightMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return nightMode == Configuration.UI_MODE_NIGHT_YES
                || new PreferenceStore(context).getBoolean("DARK_MODE", false);
    }

    public static boolean isDarkTheme(Context context) {
        return isDarkMode(context);
    }

    public static boolean isNightMode(Context context) {
        return isDarkMode(context);
    }

    /** The dark variant of a colour pair (white, orange or the night colour) is the one used in dark mode. */
    public static boolean useWhiteThemeColor(Context context) {
        return isDarkMode(context);
    }

    public static boolean useWhiteThemeColorForContext(Context context) {
        return isDarkMode(context);
    }

    public static boolean useAlternateColor(Context context) {
        return isDarkMode(context);
    }

    public static boolean useAlternateColors(Context context) {
        return isDarkMode(context);
    }

    public static boolean hasDefaultColor(Context context) {
        return isDarkMode(context);
    }

    public static boolean usesDefaultColor(Context context) {
        return isDarkMode(context);
    }

    /** The primary colour in light mode, its grey in dark mode. */
    public static boolean usesPrimaryColor(Context context) {
        return !isDarkMode(context);
    }

    // ===== dashboard icons: tinted and labelled (no setting turns either off) =====

    public static boolean isColorIconsEnabled(Context context) {
        return true;
    }

    public static boolean isShowLabelsEnabled(Context context) {
        return true;
    }
}
