/*
 * Produces a context whose resources use a chosen locale: wrap sets the locale on the base
 * context's configuration, builds a configuration context from it and wraps that in this
 * ContextWrapper subclass.
 */
package app.util;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.os.Build;
import android.os.LocaleList;

import java.util.Locale;

public class LocaleContextWrapper extends ContextWrapper {

  public LocaleContextWrapper(Context base) {
    super(base);
  }

  @SuppressWarnings("deprecation")
  public static LocaleContextWrapper wrap(Context context, Locale locale) {
    Configuration config = context.getResources().getConfiguration();
    Context contextLocalized;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      config.setLocale(locale);

      PlatformHelper.init();
      // On API 24 and above the locale also becomes the process-wide default LocaleList, not just
      // this configuration's.
      LocaleList localeList = new LocaleList(locale);
      LocaleList.setDefault(localeList);
      config.setLocales(localeList);
      contextLocalized = context.createConfigurationContext(config);
    } else {
      config.setLocale(locale);
      contextLocalized = context.createConfigurationContext(config);
    }
    return new LocaleContextWrapper(contextLocalized);
  }

}
