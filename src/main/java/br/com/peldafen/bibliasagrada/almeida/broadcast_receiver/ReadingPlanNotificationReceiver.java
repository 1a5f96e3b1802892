/*
 * Posts the reading plan reminder and keeps its alarm scheduled when READING_PLAN_ON is true,
 * which defaults to false. On Android 13 and above nothing happens without the notification
 * permission. A boot broadcast only reschedules. Any other broadcast posts a notification that
 * opens SelectReadingPlanActivity and then reschedules at the stored hour and minute, 19:00 by
 * default.
 */
package br.com.peldafen.bibliasagrada.almeida.broadcast_receiver;

import notification.NotificationHelper;

import app.remoteconfig.AlarmScheduler;

import app.util.PreferenceStore;

import android.Manifest;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import br.com.peldafen.bibliasagrada.almeida.R;
import br.com.peldafen.bibliasagrada.almeida.activity.SelectReadingPlanActivity;

public class ReadingPlanNotificationReceiver extends BroadcastReceiver {
    private PreferenceStore spUtil;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null) return;

        boolean readingPlanOn = getSpUtil(context).getBoolean("READING_PLAN_ON", false);
        if (!readingPlanOn) return;

        String action = intent.getAction();
        // The version test limits the permission gate to API 33 and above, where
        // POST_NOTIFICATIONS must be granted at runtime.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return;
        }

        // after a reboot only the alarm is scheduled again
        if (action != null && (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()) || "android.intent.action.QUICKBOOT_POWERON".equals(intent.getAction()))) {
            scheduleReadingPlanNotification(context);
        } else {
            showReadingPlanNotification(context);
            scheduleReadingPlanNotification(context);
        }
    }

    private void scheduleReadingPlanNotification(Context context) {
        int hour = getSpUtil(context).getInt("READING_PLAN_HOUR", 19);
        int minutes = getSpUtil(context).getInt("READING_PLAN_MINUTES", 0);
        AlarmScheduler.scheduleReadingPlanAlarm(context, hour, minutes);
    }

    private void showReadingPlanNotification(Context context) {
        Intent resultIntent = new Intent(context, SelectReadingPlanActivity.class);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 102 keeps this PendingIntent distinct from the daily bread one, which uses
        // 100.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(
                context,
                102,
                resultIntent,
                PendingIntent.FLAG_IMMUTABLE
        );

        NotificationHelper notificationHelper = new NotificationHelper(context);
        NotificationCompat.Builder builder = notificationHelper.getReadingPlanNotificationBuilder(
                context.getString(R.string.feature_reading_plan_title), context.getString(R.string.notification_message_reading_plan));
        builder.setContentIntent(resultPendingIntent);
        try {
            // Id 102 replaces any earlier reading plan notification. Only SecurityException is
            // caught, so any other failure here propagates and skips the rescheduling in
            // onReceive.
            notificationHelper.getNotificationManager().notify(102, builder.build());
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    public PreferenceStore getSpUtil(Context context) {
        // Created on first use and reused for this receiver instance.
        if (spUtil == null) {
            spUtil = new PreferenceStore(context);
        }
        return spUtil;
    }
}
