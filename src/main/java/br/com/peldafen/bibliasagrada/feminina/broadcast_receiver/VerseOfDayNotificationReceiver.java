/*
 * Creates and posts the verse of the day notification itself and reschedules its alarm after a
 * reboot. When WORD_OF_DAY_ON is true (the default), boot or quick-boot broadcasts send the stored
 * time, defaulting to 12:00, to NotificationScheduler.scheduleVerseOfDay. Any other broadcast
 * posts a notification that opens VerseOfTheDayActivity. The PreferenceStore is built on first use
 * and reused by the instance.
 */
package br.com.peldafen.bibliasagrada.feminina.broadcast_receiver;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import br.com.peldafen.bibliasagrada.feminina.R;
import br.com.peldafen.bibliasagrada.feminina.activity.VerseOfTheDayActivity;
import br.com.peldafen.bibliasagrada.feminina.service.NotificationScheduler;
import br.com.apps.utils.PreferenceStore;

import notification.NotificationHelper;

public class VerseOfDayNotificationReceiver extends BroadcastReceiver {

    private static final String TAG = "VerseOfDayNotificationReceiver";

    private PreferenceStore prefs;

    private void showNotification(Context context) {

        Intent intent = new Intent(context, VerseOfTheDayActivity.class);
        // Brings an open VerseOfTheDayActivity forward instead of starting another copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent;
        // FLAG_IMMUTABLE only from API 23; earlier versions get no flags.
        if (Build.VERSION.SDK_INT >= 23) {
            // Code 101 serves as both the PendingIntent request code and the notify id, distinct
            // from 100 and 102, so each post replaces only the previous verse notification.
            contentIntent = PendingIntent.getActivity(context, 101, intent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            contentIntent = PendingIntent.getActivity(context, 101, intent, 0);
        }

        NotificationHelper notificationHelper = new NotificationHelper(context);
        NotificationCompat.Builder builder = notificationHelper.buildVerseOfDayNotification(context.getString(R.string.word_of_day),
                context.getString(R.string.verse_of_the_day_ready));

        builder.setContentIntent(contentIntent);
        notificationHelper.getManager().notify(101, builder.build());
    }

    public PreferenceStore getPrefs(Context context) {
        if(prefs == null)  {
            prefs = new PreferenceStore(context);
        }

        return prefs;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean wordOfDayFlag = getPrefs(context).getBoolean("WORD_OF_DAY_ON", true);
        if (wordOfDayFlag) {
            if ("android.intent.action.BOOT_COMPLETED".equals(intent.getAction()) ||
                    "android.intent.action.QUICKBOOT_POWERON".equals(intent.getAction())) {

                // The inner check matches the same two boot actions, ignoring case, before
                // rescheduling.
                if (intent.getAction().equalsIgnoreCase(Intent.ACTION_BOOT_COMPLETED) ||
                        intent.getAction().equalsIgnoreCase("android.intent.action.QUICKBOOT_POWERON")) {
                    int wordOfDayHOD = getPrefs(context).getInt("WORD_OF_DAY_HOUR", 12);
                    int wordOfDayMOD = getPrefs(context).getInt("WORD_OF_DAY_MINUTES", 0);
                    NotificationScheduler.scheduleVerseOfDay(context, wordOfDayHOD, wordOfDayMOD);
                }
            } else {
                showNotification(context);
            }
        }
    }
}
