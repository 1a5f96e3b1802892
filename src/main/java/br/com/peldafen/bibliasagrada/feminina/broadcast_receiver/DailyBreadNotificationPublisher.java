/*
 * Handles daily bread broadcasts, but only when the DAILY_BREAD_ON preference is true.
 * configureDailyBread first rewrites the shared display preferences for the daily bread screen. A
 * boot broadcast then reschedules the daily alarm from the stored hour and minute, while any other
 * broadcast stores today's key and posts the Notification carried in the intent. The
 * NotificationManager and PreferenceStore are created lazily and kept by this receiver instance,
 * and exceptions are caught and logged inside onReceive.
 */
package br.com.peldafen.bibliasagrada.feminina.broadcast_receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import br.com.peldafen.bibliasagrada.feminina.R;
import br.com.peldafen.bibliasagrada.feminina.service.NotificationScheduler;
import br.com.apps.utils.DateUtils;
import br.com.apps.utils.PreferenceStore;

import java.util.Calendar;

public class DailyBreadNotificationPublisher extends BroadcastReceiver {

    private NotificationManager notificationManager;
    private PreferenceStore prefs;

    /**
     * Extra keys a sender uses for the notification id and the Notification itself;
     * NOTIFICATION_KEY also serves as the notify tag.
     */
    public static String NOTIFICATION_ID_KEY = "DAILY_BREAD-NOTIFICATION-ID";
    public static String NOTIFICATION_KEY = "DAILY_BREAD-NOTIFICATION";

    public NotificationManager getNotificationManager(Context context) {

        if(notificationManager == null) {
            notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        return notificationManager;
    }

    public String getLocale(Context context) {
        // Defaults to pt when no translation locale has been stored.
        return getPrefs(context).getString("TRANSLATION_LOCALE_CODE", "pt");
    }

    public PreferenceStore getPrefs(Context context) {
        if(prefs == null)  {
            prefs = new PreferenceStore(context);
        }

        return prefs;
    }

    public void configureDailyBread(Context context) {

        String title = DateUtils.getFormattedDate(context);
        // Capitalizes the first character, and each comma becomes two HTML line breaks, so
        // "monday, 5 may" becomes "Monday<br/><br/> 5 may"; an empty date would throw here and be
        // logged by onReceive's catch.
        title = title.substring(0, 1).toUpperCase() + title.substring(1);
        if (title.contains(",")) title = title.replace(",", "<br/><br/>");

        getPrefs(context).putString("DAILY_BREAD_TITLE", title);

        // The DailyBread-suffixed keys configure the shared list and detail screen for the
        // pao_diario table; the title is stored twice, as DAILY_BREAD_TITLE and as the replacement
        // title.
        getPrefs(context).putString("tableNameStringDictionary", "pao_diario");
        getPrefs(context).putString("tableNameStringDailyBread", "pao_diario");
        getPrefs(context).putString("appNameStringDailyBread", context.getString(R.string.daily_bread));
        getPrefs(context).putInt("appNameResourceIdIntDailyBread", R.string.daily_bread);
        getPrefs(context).putBoolean("showTitleNumbersbooleanDailyBread", false);
        getPrefs(context).putBoolean("showTitleInDetailbooleanDailyBread", true);
        getPrefs(context).putBoolean("showAddToFavoritebooleanDailyBread", false);
        getPrefs(context).putBoolean("allowMultiLevelbooleanDailyBread", true);
        getPrefs(context).putBoolean("hideDirectionalButtonsbooleanDailyBread", true);
        getPrefs(context).putBoolean("centerHorizontalbooleanDailyBread", false);
        getPrefs(context).putBoolean("replaceTitlebooleanDailyBread", true);
        getPrefs(context).putString("newTitleStringDailyBread", title);
        getPrefs(context).putBoolean("showPaginationbooleanDailyBread", false);
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        try {

            // Defaults to off, so nothing happens until the feature has been enabled.
            boolean wordOfDayFlag = getPrefs(context).getBoolean("DAILY_BREAD_ON", false);

            if (wordOfDayFlag) {

                configureDailyBread(context);

                // Boot and quick-boot broadcasts only reschedule the alarm and post no
                // notification.
                if ("android.intent.action.BOOT_COMPLETED".equals(intent.getAction()) ||
                        "android.intent.action.QUICKBOOT_POWERON".equals(intent.getAction())) {

                    Calendar wordOfDayCal = Calendar.getInstance();

                    // Defaults to 08:30 when no time has been saved.
                    int wordOfDayHOD = getPrefs(context).getInt("DAILY_BREAD_HOUR", 8);
                    int wordOfDayMOD = getPrefs(context).getInt("DAILY_BREAD_MINUTES", 30);

                    wordOfDayCal.set(Calendar.HOUR_OF_DAY, wordOfDayHOD);
                    wordOfDayCal.set(Calendar.MINUTE, wordOfDayMOD);
                    NotificationScheduler.scheduleDailyBread(context, wordOfDayHOD, wordOfDayMOD);

                } else {

                    try{
                        // A failure to store today's key is ignored so that the notification is
                        // still posted.
                        getPrefs(context).putInt("DAILY_BREAD_PK", DateUtils.getTodayKey()); // PRIMARY KEY
                    }catch(Exception e){}

                    NotificationManager notificationManager = getNotificationManager(context);
                    if(notificationManager != null) {
                        Notification notification = intent.getParcelableExtra(NOTIFICATION_KEY);
                        // The id defaults to 0 when absent; a later post with the same tag and id
                        // replaces the earlier notification.
                        int id = intent.getIntExtra(NOTIFICATION_ID_KEY, 0);
                        notificationManager.notify(NOTIFICATION_KEY, id, notification);
                    }
                }
            }

        } catch (Exception e) {
            Log.e("DailyBreadPublisher", "Failed to handle daily bread broadcast", e);
        }
    }
}
