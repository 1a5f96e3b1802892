/*
 * Reports whether the activity's configuration is in night mode, answering false if it cannot be
 * read.
 */
package app.util;

import android.app.Activity;
import android.content.res.Configuration;

public class DarkModeUtils {

  public static boolean isDarkMode(Activity activity) {
    int nightMode = 0;
    try {
      nightMode = activity.getResources().getConfiguration().uiMode;
    } catch (Exception e) {
      return false;
    }

    return (nightMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
  }
}
