/*
 * Handles the verse-of-day broadcast: it shows a notification and books the next daily alarm at
 * the user's chosen hour and minute. It stops early in three cases: a null context or intent, the
 * feature switched off, or notifications not allowed. Boot broadcasts only reschedule, so no
 * notification appears at startup. The PreferenceStore is cached on the first getSpUtil call.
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
import br.com.peldafen.bibliasagrada.almeida.activity.VerseOfTheDayActivity;

public class VerseOfDayNotificationReceiver extends BroadcastReceiver {
    private PreferenceStore spUtil;

    @Override
    public void onReceive(Context context, Intent intent) {

        if(context == null || intent == null){
            return;
        }
        // Default true, so the feature stays on until the user turns it off.
        if(!getSpUtil(context).getBoolean("WORD_OF_DAY_ON", true)) {
            return;
        }
        String action = intent.getAction();

        boolean hasPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) ==
                PackageManager.PERMISSION_GRANTED;
        // POST_NOTIFICATIONS is a runtime permission only from Android 13 (TIRAMISU), so below
        // that canPost is always true.
        boolean canPost = hasPermission || Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU;

        if(!canPost){
            return;
        }


        if((Intent.ACTION_BOOT_COMPLETED.equals(action)) || ("android.intent.action.QUICKBOOT_POWERON".equals(action))){
            scheduleReminder(context);
            return;
        }
        // The next reminder is scheduled after showing the notification, so the daily cycle keeps
        // itself going.
        showNotification(context);

        //create next daily quote reminder
        scheduleReminder(context);

    }

    private void showNotification(Context context) {
        Intent intent = new Intent(context, VerseOfTheDayActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Tapping opens VerseOfTheDayActivity, and the CLEAR_TOP/SINGLE_TOP flags reuse an
        // instance already on top.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 101, intent, PendingIntent.FLAG_IMMUTABLE);

        NotificationHelper mNotificationHelper = new NotificationHelper(context);

        NotificationCompat.Builder nb = mNotificationHelper.buildNotification(context.getString(R.string.notification_verse_of_day_title), context.getString(R.string.notification_verse_of_day_message));
        nb.setContentIntent(contentIntent);
        try {
            // Fixed id 101 means each day's notification replaces the previous one.
            mNotificationHelper.getManager().notify(101, nb.build());
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    private void scheduleReminder(Context context){
        // Defaults of hour 12 and minute 0 schedule noon when nothing is stored.
        AlarmScheduler.scheduleDaily(context, getSpUtil(context).getInt("WORD_OF_DAY_HOUR", 12),  getSpUtil(context).getInt("WORD_OF_DAY_MINUTES", 0));
    }

    public PreferenceStore getSpUtil(Context context) {
        if (spUtil == null) {
            spUtil = new PreferenceStore(context);
        }
        return spUtil;
    }
}
