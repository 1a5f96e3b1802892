package app.util;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import java.util.Locale;

public class LocaleUtils {
    
    public static String getCurrentLanguageCode(Context context){
        return DateUtils.getLocale(context).getLanguage();
    }
    public static Locale getCurrentLocale(Context context){
        return DateUtils.getLocale(context);
    }

    public static Locale getLocale(Configuration config){
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? config.getLocales().get(0) : config.locale;
    }

    public static boolean isPtOrEnOrEs(Context c) {
        String code = getCurrentLanguageCode(c);
        return "pt".equals(code) || "en".equals(code) || "es".equals(code);
    }
}
