/*
 * Builds and posts the daily bread notification itself rather than taking one from the intent.
 * When DAILY_BREAD_ON is true (the default here), a boot broadcast reschedules the daily alarm
 * through NotificationScheduler. Any other broadcast runs showNotification, which refreshes the
 * daily bread preferences, stores today's key and posts a notification that opens
 * DailyBreadActivity. The PreferenceStore is built on first use and reused by this instance.
 */
package br.com.peldafen.bibliasagrada.feminina.broadcast_receiver;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import br.com.peldafen.bibliasagrada.feminina.R;
import br.com.peldafen.bibliasagrada.feminina.activity.DailyBreadActivity;
import br.com.peldafen.bibliasagrada.feminina.service.NotificationScheduler;
import br.com.apps.utils.DateUtils;
import br.com.apps.utils.PreferenceStore;

import notification.NotificationHelper;

public class DailyBreadNotificationReceiver extends BroadcastReceiver {

    private static final String TAG = "DailyBreadNotificationReceiver";
    private PreferenceStore prefs;

    private void showNotification(Context context) {

        // Runs before posting so that the screen the notification opens reads today's title and
        // settings.
        configureDailyBread(context);

        try{
            getPrefs(context).putInt("DAILY_BREAD_PK", DateUtils.getTodayKey()); // PRIMARY KEY
        }catch(Exception e){}

        Intent intent = new Intent(context, DailyBreadActivity.class);
        // SINGLE_TOP with CLEAR_TOP brings an existing DailyBreadActivity forward and clears
        // activities above it, instead of stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent;
        // FLAG_IMMUTABLE exists from API 23, so older devices pass no flags.
        if (Build.VERSION.SDK_INT >= 23) {
            // Request code 100 matches the notify id below; the other receivers use 101 and 102,
            // so their PendingIntents and notifications stay distinct.
            contentIntent = PendingIntent.getActivity(context, 100, intent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            contentIntent = PendingIntent.getActivity(context, 100, intent, 0);
        }

        NotificationHelper notificationHelper = new NotificationHelper(context);
        NotificationCompat.Builder builder = notificationHelper.buildDailyBreadNotification(context.getString(R.string.daily_bread),
                context.getString(R.string.daily_bread_ready));

        builder.setContentIntent(contentIntent);
        // Fixed id 100 with no tag, so each daily post replaces the previous one.
        notificationHelper.getManager().notify(100, builder.build());
    }

    public PreferenceStore getPrefs(Context context) {
        if(prefs == null)  {
            prefs = new PreferenceStore(context);
        }

        return prefs;
    }

    /**
     * Writes the same keys and values as DailyBreadNotificationPublisher.configureDailyBread; keep
     * the two matching, since both feed the same screen.
     */
    public void configureDailyBread(Context context) {

        String title = DateUtils.getFormattedDate(context);
        title = title.substring(0, 1).toUpperCase() + title.substring(1);
        if (title.contains(",")) title = title.replace(",", "<br/><br/>");

        getPrefs(context).putString("DAILY_BREAD_TITLE", title);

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
        // Defaults to on here, while the publisher defaults to off.
        boolean wordOfDayFlag = getPrefs(context).getBoolean("DAILY_BREAD_ON", true);
        if (wordOfDayFlag) {
            if ("android.intent.action.BOOT_COMPLETED".equals(intent.getAction()) ||
                    "android.intent.action.QUICKBOOT_POWERON".equals(intent.getAction())) {

                // The inner check matches the same two boot actions, ignoring case, before
                // rescheduling.
                if (intent.getAction().equalsIgnoreCase(Intent.ACTION_BOOT_COMPLETED) ||
                        intent.getAction().equalsIgnoreCase("android.intent.action.QUICKBOOT_POWERON")) {
                    // Defaults to 07:00, which differs from the publisher's 08:30.
                    int wordOfDayHOD = getPrefs(context).getInt("DAILY_BREAD_HOUR", 7);
                    int wordOfDayMOD = getPrefs(context).getInt("DAILY_BREAD_MINUTES", 0);
                    NotificationScheduler.scheduleDailyBread(context, wordOfDayHOD, wordOfDayMOD);
                }
            } else {
                showNotification(context);
            }
        }
    }
}
