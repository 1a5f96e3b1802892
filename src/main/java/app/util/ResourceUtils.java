/*
 * Looks up app resources by name at run time and builds contexts or resources bound to a chosen
 * locale. Localized strings fetched by name are kept in a static thread-safe map keyed by language
 * and name, so each pair is resolved through a new configuration only once per process.
 */
package app.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.LocaleList;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import java.util.concurrent.ConcurrentHashMap;

import java.util.Locale;
import java.util.Map;

public class ResourceUtils {

    private static final Map cache = new ConcurrentHashMap();

    @SuppressLint("DiscouragedApi")
    public static String getStringFromResourceName(Context context, String resourceName, String language){

        // A key such as "es:app_name" keeps the same name in different languages apart.
        String key = language+":"+resourceName;

        if(cache.containsKey(key))
            return (String) cache.get(key);

        int resId = context.getResources().getIdentifier(resourceName, "string", context.getPackageName());
        // An unknown name yields id 0; the name itself is returned and is not cached, so the
        // lookup repeats on every call.
        if(resId == 0){
            return resourceName;
        }
        try {

            Locale myLocale = new Locale(language);
            Resources res = context.getResources();
            // The configuration is copied so the context's own resources keep their locale.
            Configuration configuration = new Configuration(res.getConfiguration());

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                configuration.setLocale(myLocale);
                Context localizedContext = context.createConfigurationContext(configuration);
                String localizedString = localizedContext.getResources().getString(resId);
                cache.put( key, localizedString);
                return localizedString;
            } else {
                // Before Android N, a separate Resources object over the same assets and display
                // metrics is built with the new locale to read the string.
                configuration.locale = myLocale;
                DisplayMetrics dm = res.getDisplayMetrics();
                Resources newRes = new Resources(context.getAssets(), dm, configuration);
                String localizedString = newRes.getString(resId);
                cache.put(key, localizedString);
                return localizedString;
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }

        // Reached only when building the localized resources throws; the failure is not cached.
        return resourceName;
    }

    @NonNull
    public static String getStringFromResourceName(Context context, int resId, String language) {
        return context.getString(resId);
    }

    @SuppressLint("DiscouragedApi")
    public static Drawable getDrawableByName(Context context, String drawableName){
        Resources res = context.getResources();
        int resId = res.getIdentifier(drawableName, "drawable", context.getPackageName());
        return ContextCompat.getDrawable(context, resId);
    }

    public static int getInt(Activity activity, int resId){
        // The string resource must hold a decimal integer, or parseInt throws
        // NumberFormatException.
        return Integer.parseInt(activity.getString(resId));
    }

    public static int getInt(Activity activity, String resourceName){
        // This yields the drawable's resource id, or 0 when no drawable has that name.
        return activity.getResources().getIdentifier(resourceName, "drawable", activity.getPackageName());
    }

    public static Context updateConfiguration(Activity activity, Locale locale)
    {//Set Selected Locale

        Resources resources = activity.getResources();
        Configuration configuration = resources.getConfiguration();//get Configuration
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            configuration.setLocale(locale);//set config locale as selected locale
            PlatformHelper.init();
            LocaleList localeList = new LocaleList(locale);
            // Also replaces the process-wide default locale list, so code outside this context
            // sees the chosen locale.
            LocaleList.setDefault(localeList);
            configuration.setLocales(localeList);
            // The new locale takes effect through the returned context.
            return activity.createConfigurationContext(configuration);
        }
        else{
            configuration.setLocale(locale);//set config locale as selected locale
            return activity.createConfigurationContext(configuration);
        }
    }
}
