/*
 * Builds the reading plan notification on its own and reschedules the reading plan alarm after a
 * reboot. With READING_PLAN_ON true (the default), a boot or quick-boot broadcast passes the
 * stored time, defaulting to 19:00, to NotificationScheduler.scheduleReadingPlan. Every other
 * broadcast posts a notification that opens SelectReadingPlanActivity.
 */
package br.com.peldafen.bibliasagrada.feminina.broadcast_receiver;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import br.com.peldafen.bibliasagrada.feminina.R;
import br.com.peldafen.bibliasagrada.feminina.activity.SelectReadingPlanActivity;
import br.com.peldafen.bibliasagrada.feminina.service.NotificationScheduler;
import br.com.apps.utils.PreferenceStore;

import notification.NotificationHelper;

public class ReadingPlanNotificationReceiver extends BroadcastReceiver {

    private static final String TAG = "ReadingPlanNotificationReceiver";

    private PreferenceStore prefs;

    private void showNotification(Context context) {

        Intent intent = new Intent(context, SelectReadingPlanActivity.class);
        // Brings an existing SelectReadingPlanActivity forward instead of stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent;
        // FLAG_IMMUTABLE is only passed from API 23, where it exists.
        if (Build.VERSION.SDK_INT >= 23) {
            // Request code and notify id 102 keep this separate from daily bread (100) and verse
            // of the day (101); each post replaces the previous reading plan notification.
            contentIntent = PendingIntent.getActivity(context, 102, intent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            contentIntent = PendingIntent.getActivity(context, 102, intent, 0);
        }

        NotificationHelper notificationHelper = new NotificationHelper(context);
        NotificationCompat.Builder builder = notificationHelper.buildReadingPlanNotification(context.getString(R.string.reading_plan),
                context.getString(R.string.reading_plan_ready));

        builder.setContentIntent(contentIntent);
        notificationHelper.getManager().notify(102, builder.build());
    }

    public PreferenceStore getPrefs(Context context) {
        if(prefs == null)  {
            prefs = new PreferenceStore(context);
        }

        return prefs;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Defaults to on, unlike the reading plan publisher, which defaults to off.
        boolean readingPlanFlag = getPrefs(context).getBoolean("READING_PLAN_ON", true);
        if (readingPlanFlag) {
            if ("android.intent.action.BOOT_COMPLETED".equals(intent.getAction()) ||
                    "android.intent.action.QUICKBOOT_POWERON".equals(intent.getAction())) {
                NotificationScheduler.scheduleReadingPlan(context, getPrefs(context).getInt("READING_PLAN_HOUR", 19), getPrefs(context).getInt("READING_PLAN_MINUTES", 0));
            } else {
                showNotification(context);
            }
        }
    }
}
