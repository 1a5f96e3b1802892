/*
 * Posts the daily bread notification and keeps the daily alarm scheduled. DAILY_BREAD_ON defaults
 * to true here, so the receiver acts unless the feature has been turned off. A boot broadcast only
 * reschedules. Any other broadcast writes the title and display settings, records the day of the
 * year and posts a notification that opens DailyBreadActivity. It then reschedules at the stored
 * hour and minute.
 */
package br.com.peldafen.bibliasagrada.almeida.broadcast_receiver;

import notification.NotificationHelper;

import app.remoteconfig.AlarmScheduler;

import app.util.PreferenceStore;
import app.util.DateUtils;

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
import br.com.peldafen.bibliasagrada.almeida.activity.DailyBreadActivity;

public class DailyBreadNotificationReceiver extends BroadcastReceiver {
    private PreferenceStore spUtil;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Null arguments end the call without doing anything.
        if (context == null || intent == null) return;

        boolean dailyBreadOn = getSpUtil(context).getBoolean("DAILY_BREAD_ON", true);
        if (!dailyBreadOn) return;

        String action = intent.getAction();
        // Both conditions must hold, so the permission check only stops delivery on Android 13
        // (API 33) and above, where POST_NOTIFICATIONS is a runtime permission.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return;
        }

        // after a reboot only the alarm is scheduled again
        if (action != null && (action.equals(Intent.ACTION_BOOT_COMPLETED) || action.equals("android.intent.action.QUICKBOOT_POWERON"))) {
            scheduleDailyBreadNotification(context);
        } else {
            showDailyBreadNotification(context);
            // Scheduling follows every shown notification as well as every boot.
            scheduleDailyBreadNotification(context);
        }
    }

    private void scheduleDailyBreadNotification(Context context) {
        // Defaults to 7:00 when no time has been saved.
        int hour = getSpUtil(context).getInt("DAILY_BREAD_HOUR", 7);
        int minutes = getSpUtil(context).getInt("DAILY_BREAD_MINUTES", 0);
        AlarmScheduler.scheduleDailyBreadAlarm(context, hour, minutes);
    }

    public void setDailyBreadParameters(Context context) {

        String dailyBreadTitle = DateUtils.getExtendedDate(context);
        // Uppercases the first character and turns each comma into two HTML breaks, so "friday,
        // june 7" becomes "Friday<br/><br/> june 7". An empty date string makes substring(0, 1)
        // throw StringIndexOutOfBoundsException.
        dailyBreadTitle = dailyBreadTitle.substring(0, 1).toUpperCase() + dailyBreadTitle.substring(1);
        if (dailyBreadTitle.contains(",")) {
            dailyBreadTitle = dailyBreadTitle.replace(",", "<br/><br/>");
        }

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

    private void showDailyBreadNotification(Context context) {
        setDailyBreadParameters(context);

        try {
            getSpUtil(context).putInt("DAILY_BREAD_PK", DateUtils.getDayOfYear());
        } catch (Exception e) {
        }

        Intent resultIntent = new Intent(context, DailyBreadActivity.class);
        // With CLEAR_TOP and SINGLE_TOP, an existing DailyBreadActivity in the task is reused and
        // the activities above it are cleared, instead of stacking a new instance.
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Request code 100 keeps this PendingIntent apart from the reading plan one, which uses
        // 102. FLAG_IMMUTABLE meets the Android 12 rule that every PendingIntent declare its
        // mutability.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(
                context,
                100,
                resultIntent,
                PendingIntent.FLAG_IMMUTABLE
        );

        NotificationHelper notificationHelper = new NotificationHelper(context);
        NotificationCompat.Builder builder = notificationHelper.getDailyBreadNotificationBuilder(
                context.getString(R.string.feature_daily_bread_title),
                context.getString(R.string.notification_message_daily_bread)
        );

        builder.setContentIntent(resultPendingIntent);
        // Catching SecurityException and any other Throwable keeps a failed post from stopping the
        // rescheduling that follows in onReceive.
        try {
            // The fixed id 100 means each day's notification replaces the previous one if it is
            // still shown.
            notificationHelper.getNotificationManager().notify(100, builder.build());
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (Throwable e) {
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
