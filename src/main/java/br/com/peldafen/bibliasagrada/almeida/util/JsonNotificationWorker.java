/*
 * The periodic work that NotificationScheduler enqueues. It reads the notification that the
 * content server publishes for the user's language, server_base_url + remote_config +
 * "/remote-config/notification-<pt|en|es>.json", a JSON object such as
 * {"id": "2024-05-01", "title": "...", "body": "...", "activity": "reading-plan"}, and posts it once
 * per id. The notification opens the launcher with the same extras as a push message (activity,
 * book, chapter, verse, url, webview, title, package), which the launcher dispatches.
 */
package br.com.peldafen.bibliasagrada.almeida.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.util.LocaleUtils;
import app.util.PreferenceStore;

import br.com.peldafen.bibliasagrada.almeida.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class JsonNotificationWorker extends Worker {
    /**
     * Used both as the notification's id and as the PendingIntent request code, so each post
     * replaces the last notification and its intent.
     */
    static final int NOTIFICATION_ID = 103;
    private static final String CHANNEL_ID = "channel_id";
    /**
     * Preference holding the id of the last notification posted; doWork compares against it so
     * that each id is posted only once.
     */
    private static final String LAST_ID_KEY = "LAST_JSON_NOTIFICATION_ID";
    /**
     * Only these keys are copied into the launch intent; any other key in the JSON is ignored.
     */
    private static final String[] EXTRAS = {"activity", "book", "chapter", "verse", "url", "webview", "title", "package"};

    public JsonNotificationWorker(@NonNull Context context, @NonNull WorkerParameters parameters) {
        super(context, parameters);
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        PreferenceStore prefs = new PreferenceStore(context);
        // The saved language wins over the device's; anything but pt or es reads the English file,
        // e.g. "fr" gives notification-en.json.
        String language = prefs.getString("userlanguage", LocaleUtils.getCurrentLanguageCode(context));
        if (!"pt".equals(language) && !"es".equals(language)) {
            language = "en";
        }
        // A saved server_base_url overrides the built-in url_base.
        String url = prefs.getString("server_base_url", context.getString(R.string.url_base))
                + context.getString(R.string.remote_config) + "/remote-config/notification-" + language + ".json";
        try {
            JSONObject notification = new JSONObject(read(url));
            // With no id the title stands in for it, so changing the title posts again; with
            // neither, the id is "".
            String id = notification.optString("id", notification.optString("title"));
            // The saved id defaults to null, which never equals a string, so the first
            // notification read is always posted.
            if (!id.equals(prefs.getString(LAST_ID_KEY, null))) {
                post(context, notification);
                // The id is saved even when post returns without posting, so an empty notification
                // is not tried again.
                prefs.putString(LAST_ID_KEY, id);
            }
            return Result.success();
        } catch (IOException e) {
            // A network error or a status other than 200 asks WorkManager to retry this work
            // later.
            return Result.retry();
        } catch (JSONException e) {
            // A body that is not a JSON object ends this run as failed, with no retry.
            return Result.failure();
        }
    }

    private static String read(String address) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        // Connecting and reading may each take up to 15 seconds.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try {
            // Any status but 200 becomes an IOException, so doWork answers retry.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + address);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                // The body is decoded as UTF-8.
                return out.toString("UTF-8");
            }
        } finally {
            // The connection is released on success and on every error.
            connection.disconnect();
        }
    }

    private static void post(Context context, JSONObject notification) {
        String title = notification.optString("title");
        String body = notification.optString("body");
        // With neither title nor body there is nothing to show, so nothing is posted.
        if (title.isEmpty() && body.isEmpty()) {
            return;
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // With no launch activity for this package there is nothing to open, so nothing is posted.
        if (intent == null) {
            return;
        }
        for (String key : EXTRAS) {
            if (notification.has(key)) {
                // optString turns any JSON value into text, e.g. "chapter": 3 arrives as the extra
                // "3".
                intent.putExtra(key, notification.optString(key));
            }
        }
        // If the launcher activity is already in the task, the activities above it close and it
        // gets the new intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_UPDATE_CURRENT puts this notification's extras on a pending intent kept from an
        // earlier post.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, NOTIFICATION_ID, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android 8; creating one that already exists leaves it as it is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "channel_name",
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        // BigTextStyle shows the whole body when expanded, and auto-cancel removes the
        // notification once it is tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.w_logo_translucid)
                .setContentTitle(title)
                .setContentText(body)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
