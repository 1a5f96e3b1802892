/*
 * Handles daily bread broadcasts only when the DAILY_BREAD_ON preference is true, which defaults
 * to false here. Each handled broadcast first writes the date-based title and display flags to
 * preferences. A boot broadcast then reschedules the daily alarm from the stored hour and minute.
 * Any other broadcast records the day of the year and posts the Notification carried in the
 * intent. Every exception is caught and logged, so no failure escapes onReceive.
 */
package br.com.peldafen.bibliasagrada.almeida.broadcast_receiver;

import app.remoteconfig.AlarmScheduler;
import app.util.PreferenceStore;
import app.util.DateUtils;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Calendar;

import br.com.peldafen.bibliasagrada.almeida.R;

import app.util.LocaleUtils;

public class DailyBreadNotificationPublisher extends BroadcastReceiver {

    public static String NOTIFICATION = "DAILY_BREAD-NOTIFICATION";
    public static String NOTIFICATION_ID = "DAILY_BREAD-NOTIFICATION-ID";
    private NotificationManager notificationManager;
    private PreferenceStore spUtil;

    @Override
    public void onReceive(Context context, Intent intent) {


        try {

            boolean dailyBreadOn = getSpUtil(context).getBoolean("DAILY_BREAD_ON", false);
            if (dailyBreadOn) {
                setDailyBreadParameters(context);

                if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()) || "android.intent.action.QUICKBOOT_POWERON".equals(intent.getAction())) {
                    Calendar calendar = Calendar.getInstance();
                    // Defaults to 8:30 when no time has been saved.
                    int timeHour = getSpUtil(context).getInt("DAILY_BREAD_HOUR", 8);
                    int timeMinutes = getSpUtil(context).getInt("DAILY_BREAD_MINUTES", 30);
                    calendar.set(Calendar.HOUR_OF_DAY, timeHour);
                    calendar.set(Calendar.MINUTE, timeMinutes);
                    AlarmScheduler.scheduleDailyBreadAlarm(context, timeHour, timeMinutes);

                } else {
                    try {

                        // A failure to record the day is ignored so the notification is still
                        // posted.
                        getSpUtil(context).putInt("DAILY_BREAD_PK", DateUtils.getDayOfYear());

                    } catch (Exception e) {
                    }

                    NotificationManager notificationManager = getDailyBreadNotificationManager(context);

                    if (notificationManager != null) {
                        Notification notification = intent.getParcelableExtra(NOTIFICATION);
                        // Falls back to id 0 when the intent carries no id.
                        int id = intent.getIntExtra(NOTIFICATION_ID, 0);

                        // Posted under the NOTIFICATION tag, so a later notify with the same tag
                        // and id replaces this one.
                        notificationManager.notify(NOTIFICATION, id, notification);
                    }
                }

            }
        } catch (Exception e) {
            Log.e("DailyBreadPublisher", "Failed to handle daily bread broadcast", e);
        }

    }

    public void setDailyBreadParameters(Context context) {

        // The first character is uppercased and each comma becomes two HTML line breaks, so
        // "monday, march 3" becomes "Monday<br/><br/> march 3". An empty date string makes
        // substring(0, 1) throw, which onReceive catches.
        String dailyBreadTitle = DateUtils.getExtendedDate(context);
        dailyBreadTitle = dailyBreadTitle.substring(0, 1).toUpperCase() + dailyBreadTitle.substring(1);
        if (dailyBreadTitle.contains(",")) {
            dailyBreadTitle = dailyBreadTitle.replace(",", "<br/><br/>");
        }

        // The same title is also stored under newTitleStringDailyBread, next to the table name and
        // display flags kept under DailyBread-suffixed keys.
        getSpUtil(context).putString("DAILY_BREAD_TITLE", dailyBreadTitle);

        getSpUtil(context).putString("tableNameStringDictionary", "pao_diario");

        getSpUtil(context).putString("tableNameStringDailyBread", "pao_diario");

        getSpUtil(context).putString("appNameStringDailyBread", context.getString(R.string.feature_daily_bread_title));

        getSpUtil(context).putInt("appNameResourceIdIntDailyBread", R.string.feature_daily_bread_title);

        getSpUtil(context).putBoolean("showTitleNumbersbooleanDailyBread", false);

        getSpUtil(context).putBoolean("showTitleInDetailbooleanDailyBread", true);

        getSpUtil(context).putBoolean("showAddToFavoritebooleanDailyBread", false);

        getSpUtil(context).putBoolean("allowMultiLevelbooleanDailyBread", true);

        getSpUtil(context).putBoolean("hideDirectionalButtonsbooleanDailyBread", true);

        getSpUtil(context).putBoolean("centerHorizontalbooleanDailyBread", false);

        getSpUtil(context).putBoolean("replaceTitlebooleanDailyBread", true);

        getSpUtil(context).putString("newTitleStringDailyBread", dailyBreadTitle);

        getSpUtil(context).putBoolean("showPaginationbooleanDailyBread", false);
    }

    public NotificationManager getDailyBreadNotificationManager(Context context) {
        // The system service is fetched once and cached for this receiver instance.
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    public String getLocaleCode(Context context) {
        // Uses the saved translation locale code, or the device default from LocaleUtils when none
        // is stored.
        return getSpUtil(context).getString("TRANSLATION_LOCALE_CODE", LocaleUtils.getDefaultLocaleCode(context));
    }

    public PreferenceStore getSpUtil(Context context) {
        // Created on first use with the context passed in, then reused.
        if (spUtil == null) {
            spUtil = new PreferenceStore(context);
        }
        return spUtil;
    }


}
