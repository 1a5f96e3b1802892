/*
 * Builds the notifications for the three reminder kinds. Each public builder method passes a fixed
 * channel id, a channel name resource and a sound preference key to the private builder. That
 * builder registers the channel on Android 8.0 and later, reads the sound setting, and returns an
 * auto-cancelling builder that the caller finishes and posts through the manager.
 */
package notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import app.util.PreferenceStore;

import br.com.peldafen.bibliasagrada.almeida.R;

/**
 * The reminders' notifications (daily bread, reading plan, verse of the day), each on its own
 * channel and with sound unless its setup screen turned the sound off.
 */
public class NotificationHelper {

    /**
     * A channel's id is what the system keys the user's channel settings to, so renaming one of
     * these creates a new channel and leaves the old one behind.
     */
    private static final String DAILY_BREAD_CHANNEL = "daily_bread";
    private static final String READING_PLAN_CHANNEL = "reading_plan";
    private static final String VERSE_OF_DAY_CHANNEL = "verse_of_the_day";

    private final Context context;
    private final NotificationManager manager;

    public NotificationHelper(Context context) {
        this.context = context;
        this.manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public NotificationCompat.Builder getDailyBreadNotificationBuilder(String title, String text) {
        return builder(DAILY_BREAD_CHANNEL, R.string.feature_daily_bread_title, "DAILY_BREAD_SOUND", title, text);
    }

    public NotificationCompat.Builder getReadingPlanNotificationBuilder(String title, String text) {
        return builder(READING_PLAN_CHANNEL, R.string.feature_reading_plan_title, "READING_PLAN_SOUND", title, text);
    }

    /** The verse of the day. */
    public NotificationCompat.Builder buildNotification(String title, String text) {
        return builder(VERSE_OF_DAY_CHANNEL, R.string.notification_verse_of_day_title, "WORD_OF_DAY_SOUND", title, text);
    }

    public NotificationManager getNotificationManager() {
        return manager;
    }

    /**
     * Returns the same manager as getNotificationManager.
     */
    public NotificationManager getManager() {
        return manager;
    }

    private NotificationCompat.Builder builder(String channelId, int channelName, String soundKey, String title, String text) {
        // Notification channels only exist from API 26 (O). Creating a channel whose id already
        // exists does not reset the choices the user made for it, so this can run on every build.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(channelId, context.getString(channelName),
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        // A missing preference counts as sound on. When it is false, the notification is silent
        // and no default sound, vibration or lights apply (defaults 0). When it is true,
        // DEFAULT_ALL is used.
        boolean sound = new PreferenceStore(context).getBoolean(soundKey, true);
        return new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .setSilent(!sound)
                .setDefaults(sound ? NotificationCompat.DEFAULT_ALL : 0);
    }
}
