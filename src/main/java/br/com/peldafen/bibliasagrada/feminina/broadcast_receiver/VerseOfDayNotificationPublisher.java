/*
 * Posts a verse of the day notification carried prebuilt in the broadcast intent when
 * WORD_OF_DAY_ON is true, which is the default. onReceive first stores its Context in the public
 * context field, because getPrefs and getLocale take no argument and build the PreferenceStore
 * from that field. Boot broadcasts read the stored time, defaulting to 12:00, and post nothing;
 * other broadcasts post the Notification extra. Exceptions are logged rather than thrown.
 */
package br.com.peldafen.bibliasagrada.feminina.broadcast_receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import br.com.peldafen.bibliasagrada.feminina.R;
import br.com.apps.utils.PreferenceStore;

import java.util.Calendar;

public class VerseOfDayNotificationPublisher extends BroadcastReceiver {

    /**
     * Set on each onReceive; until then it is null, and getPrefs would build the store from null.
     */
    public Context context;

    private PreferenceStore prefs;

    public NotificationManager notificationManager;
    private String cachedTitle, cachedText;

    public static String NOTIFICATION_ID_KEY = "WORD_OF_DAY-NOTIFICATION-ID";
    public static String NOTIFICATION_KEY = "WORD_OF_DAY-NOTIFICATION";

    /**
     * Lazy, and uses the context field, so onReceive must set that field before the first call.
     */
    private PreferenceStore getPrefs() {
        if(prefs == null) {
            prefs = new PreferenceStore(context);
        }

        return prefs;
    }

    public NotificationManager getNotificationManager(Context context) {

        if(notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        return notificationManager;
    }

    public String getLocale() {
        return getPrefs().getString("TRANSLATION_LOCALE_CODE", "pt");
    }

    /**
     * Same lookup as getNotificationManager; both fill the one cached field, so whichever runs
     * first supplies the instance.
     */
    public NotificationManager ensureNotificationManager(Context context) {
        if(notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        return notificationManager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        try {

            // Must come before getPrefs below, which reads this field.
            this.context = context;
            boolean wordOfDayFlag = getPrefs().getBoolean("WORD_OF_DAY_ON", true);
            if (wordOfDayFlag) {
                if ("android.intent.action.BOOT_COMPLETED".equals(intent.getAction()) ||
                        "android.intent.action.QUICKBOOT_POWERON".equals(intent.getAction())) {
                    String message = context.getString(R.string.verse_of_the_day_ready);

                    Calendar wordOfDayCal = Calendar.getInstance();
                    // Defaults to 12:00, matching the verse of the day receiver's default.
                    int wordOfDayHOD = getPrefs().getInt("WORD_OF_DAY_HOUR", 12);
                    int wordOfDayMOD = getPrefs().getInt("WORD_OF_DAY_MINUTES", 0);

                    wordOfDayCal.set(java.util.Calendar.HOUR_OF_DAY, wordOfDayHOD);
                    wordOfDayCal.set(java.util.Calendar.MINUTE, wordOfDayMOD);

                } else {
                    NotificationManager notificationManager = ensureNotificationManager(context);
                    if (notificationManager != null) {
                        Notification notification = intent.getParcelableExtra(NOTIFICATION_KEY);
                        // The id defaults to 0 when absent; a repeat with the same tag and id
                        // replaces the earlier notification.
                        int id = intent.getIntExtra(NOTIFICATION_ID_KEY, 0);
                        notificationManager.notify(NOTIFICATION_KEY, id, notification);
                    }
                }
            }

        } catch (Exception e) {
            Log.e("VerseOfDayNotificationPublisher", "Failed to publish verse of the day notification", e);
        }
    }
}
