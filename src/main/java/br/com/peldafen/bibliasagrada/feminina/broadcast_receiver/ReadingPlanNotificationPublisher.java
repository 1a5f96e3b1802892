/*
 * Posts a reading plan notification that arrives prebuilt inside the broadcast intent, provided
 * READING_PLAN_ON (default off) is true. Boot broadcasts take a separate branch that reads the
 * stored hour and minute, defaulting to 19:00, and posts nothing. The PreferenceStore and
 * NotificationManager are created lazily and reused by this receiver instance. Exceptions are
 * logged instead of leaving onReceive.
 */
package br.com.peldafen.bibliasagrada.feminina.broadcast_receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import br.com.apps.utils.PreferenceStore;

import java.util.Calendar;

public class ReadingPlanNotificationPublisher extends BroadcastReceiver {

    private NotificationManager notificationManager;
    private PreferenceStore prefs;

    /**
     * Extra keys for the notification id and the Notification; NOTIFICATION_KEY doubles as the
     * notify tag.
     */
    public static String NOTIFICATION_ID_KEY = "READING_PLAN-NOTIFICATION-ID";
    public static String NOTIFICATION_KEY = "READING_PLAN-NOTIFICATION";

    public String getLocale(Context context) {
        // Defaults to pt when no translation locale is stored.
        return getPrefs(context).getString("TRANSLATION_LOCALE_CODE", "pt");
    }

    public NotificationManager getNotificationManager(Context context) {

        if(notificationManager == null) {
            notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        return notificationManager;
    }

    public PreferenceStore getPrefs(Context context) {
        if(prefs == null)  {
            prefs = new PreferenceStore(context);
        }

        return prefs;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        try {

            // Defaults to off, so no notification is posted until the plan has been enabled.
            boolean readingPlanFlag = getPrefs(context).getBoolean("READING_PLAN_ON", false);

            if (readingPlanFlag) {
                if ("android.intent.action.BOOT_COMPLETED".equals(intent.getAction()) ||
                        "android.intent.action.QUICKBOOT_POWERON".equals(intent.getAction())) {

                    Calendar readingPlanCal = Calendar.getInstance();

                    // Defaults to 19:00, the same default the reading plan receiver passes to the
                    // scheduler.
                    int readingPlanHOD = getPrefs(context).getInt("READING_PLAN_HOUR", 19);
                    int readingPlanMOD = getPrefs(context).getInt("READING_PLAN_MINUTES", 0);

                    readingPlanCal.set(java.util.Calendar.HOUR_OF_DAY, readingPlanHOD);
                    readingPlanCal.set(java.util.Calendar.MINUTE, readingPlanMOD);

                } else {

                    NotificationManager notificationManager = getNotificationManager(context);
                    if(notificationManager != null) {
                        Notification notification = intent.getParcelableExtra(NOTIFICATION_KEY);
                        // The id defaults to 0 when absent, and a repeat with the same tag and id
                        // replaces the earlier notification.
                        int id = intent.getIntExtra(NOTIFICATION_ID_KEY, 0);
                        notificationManager.notify(NOTIFICATION_KEY, id, notification);
                    }
                }
            }

        } catch (Exception e) {
            Log.e("ReadingPlanNotification", "Failed to handle reading plan broadcast", e);
        }
    }
}
