/*
 * Posts a notification that another component prepared and passed in the broadcast intent, but
 * only while the verse-of-day preference is on, which defaults to on. Boot broadcasts only
 * recompute the reminder time. Other broadcasts post the notification and then recompute it. The
 * notification manager and the preference store are created on first use and cached. onReceive
 * stores its context before anything else, because the preference store and getLocaleCode are
 * built from that field.
 */
package br.com.peldafen.bibliasagrada.almeida.broadcast_receiver;

import app.util.PreferenceStore;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Calendar;

import br.com.peldafen.bibliasagrada.almeida.R;

import app.util.LocaleUtils;

public class VerseOfDayNotificationPublisher extends BroadcastReceiver {
    private PreferenceStore spUtil;
    public NotificationManager notificationManager;
    public Context context;

    /**
     * Intent extra keys: NOTIFICATION holds the Notification parcel, NOTIFICATION_ID its int id,
     * and NOTIFICATION is also used as the notify tag.
     */
    public static String NOTIFICATION = "WORD_OF_DAY-NOTIFICATION";
    public static String NOTIFICATION_ID = "WORD_OF_DAY-NOTIFICATION-ID";

    public NotificationManager getNotificationManager(Context context) {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try{
            // Must come first: getSpUtil builds the PreferenceStore from this field on its first
            // call.
            this.context = context;
            if(getSpUtil().getBoolean("WORD_OF_DAY_ON", true)) {
                // The quick-boot action string is handled exactly like BOOT_COMPLETED.
                if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()) || "android.intent.action.QUICKBOOT_POWERON".equals(intent.getAction())) {
                    setReminderTime(context);
                }else {
                    NotificationManager notificationManager = getNotificationManager(context);
                    if (notificationManager != null) {
                        Notification notification = intent.getParcelableExtra(NOTIFICATION);
                        // Falls back to id 0 when the sender gave no id.
                        int notificationId = intent.getIntExtra(NOTIFICATION_ID, 0);
                        if (notification != null) {
                            // A later post with the same tag and id replaces this notification
                            // instead of adding a second one.
                            notificationManager.notify(NOTIFICATION, notificationId, notification);
                        } else {
                            Log.w("VerseOfDayPublisher", "Notification extra missing");
                        }
                    }
                    // Runs even when the notification extra was missing.
                    setReminderTime(context);
                }
            }
        }catch(Exception e){
            // The catch-all logs any failure, so an exception here never escapes onReceive.
            Log.e("VerseOfDayPublisher", "Failed to publish verse of day notification", e);
        }
    }

    // Computes the configured reminder time; the result is not used further
    private void setReminderTime(Context context){
        context.getString(R.string.notification_verse_of_day_message);
        Calendar calendar = Calendar.getInstance();
        // With nothing stored, the defaults give 12:00.
        int hour = getSpUtil().getInt("WORD_OF_DAY_HOUR", 12);
        int minutes = getSpUtil().getInt("WORD_OF_DAY_MINUTES", 0);
        // HOUR_OF_DAY is the 24-hour field, so 12 means noon, not midnight.
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minutes);
    }

    private PreferenceStore getSpUtil() {
        if (spUtil == null) {
            spUtil = new PreferenceStore(context);
        }
        return spUtil;
    }

    public NotificationManager getDailyBreadNotificationManager(Context context) {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    public String getLocaleCode() {
        // Uses the stored translation locale, or the LocaleUtils default for this context if none
        // is stored.
        return getSpUtil().getString("TRANSLATION_LOCALE_CODE", LocaleUtils.getDefaultLocaleCode(context));
    }
}
