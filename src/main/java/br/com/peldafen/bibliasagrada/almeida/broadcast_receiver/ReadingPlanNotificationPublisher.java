/*
 * When READING_PLAN_ON is true (default false), reads the stored reading plan hour and minute,
 * which default to 19:00, and sets them on a local Calendar. The boot branch and the non-boot
 * branch do the same thing. Neither branch posts a notification or schedules an alarm, and any
 * exception is discarded silently. The other methods cache a NotificationManager and a
 * PreferenceStore per receiver instance and return the saved translation locale code.
 */
package br.com.peldafen.bibliasagrada.almeida.broadcast_receiver;

import app.util.PreferenceStore;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

import app.util.LocaleUtils;

public class ReadingPlanNotificationPublisher extends BroadcastReceiver {

    public static String NOTIFICATION = "READING_PLAN-NOTIFICATION";
    public static String NOTIFICATION_ID = "READING_PLAN-NOTIFICATION-ID";
    private NotificationManager notificationManager;
    private PreferenceStore spUtil;

    @Override
    public void onReceive(Context context, Intent intent) {

        try {


            boolean readingPlanOn = getSpUtil(context).getBoolean("READING_PLAN_ON", false);
            if (readingPlanOn) {
                // Both ACTION_BOOT_COMPLETED and the QUICKBOOT_POWERON action count as a restart.
                if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()) || "android.intent.action.QUICKBOOT_POWERON".equals(intent.getAction())) {

                    Calendar calendar = Calendar.getInstance();
                    int timeHour = getSpUtil(context).getInt("READING_PLAN_HOUR", 19);
                    int timeMinutes = getSpUtil(context).getInt("READING_PLAN_MINUTES", 0);
                    calendar.set(Calendar.HOUR_OF_DAY, timeHour);
                    calendar.set(Calendar.MINUTE, timeMinutes);

                } else {

                    Calendar calendar = Calendar.getInstance();
                    int timeHour = getSpUtil(context).getInt("READING_PLAN_HOUR", 19);
                    int timeMinutes = getSpUtil(context).getInt("READING_PLAN_MINUTES", 0);
                    calendar.set(Calendar.HOUR_OF_DAY, timeHour);
                    calendar.set(Calendar.MINUTE, timeMinutes);

                }

            }

        } catch (Exception e) {
        }

    }

    public NotificationManager getReadingPlanNotificationManager(Context context)
    {
        if (notificationManager == null)
        {
            // Fetched once and cached for this receiver instance.
            notificationManager= (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    public String getLocaleCode(Context context)
    {
        // Falls back to the device default locale code when no translation locale is stored.
        return getSpUtil(context).getString("TRANSLATION_LOCALE_CODE", LocaleUtils.getDefaultLocaleCode(context));
    }

    public PreferenceStore getSpUtil(Context context)
    {
        if (spUtil == null)
        {
            spUtil = new PreferenceStore(context);
        }
        return spUtil;
    }


}
