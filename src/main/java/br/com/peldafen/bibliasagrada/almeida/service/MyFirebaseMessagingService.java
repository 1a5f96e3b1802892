/*
 * Turns incoming Firebase Cloud Messaging messages into a system notification. onMessageReceived
 * passes a message on only when it has a notification payload with both a title and a body.
 * showNotification then copies the data payload keys into extras of an Intent for
 * PrivacyPolicyActivity and wraps that Intent in a PendingIntent. It builds the notification, with
 * an optional big picture downloaded through Glide, and posts it. Every notification uses the same
 * channel and id 0, so a new message replaces the one already shown, and errors in either step are
 * caught here rather than thrown to the caller.
 */
package br.com.peldafen.bibliasagrada.almeida.service;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import br.com.peldafen.bibliasagrada.almeida.R;
import br.com.peldafen.bibliasagrada.almeida.activity.PrivacyPolicyActivity;

import com.bumptech.glide.Glide;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Blocks the calling thread until Glide has downloaded and decoded the image through
     * submit().get(). Any failure, such as a network error, a bad URL or an interruption, returns
     * null, and that null becomes the big picture.
     */
    @Nullable
    private Bitmap loadBitmap(@NonNull Context context, @NonNull String imageUrl) {
        try {
            return Glide.with(context).asBitmap().load(imageUrl).submit().get();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @SuppressLint("UnspecifiedImmutableFlag")
    private void showNotification(RemoteMessage.Notification notification, Map data){
        String activity = null;
        String book = null;
        String chapter = null;
        String verse= null;
        String url = null;
        String pack = null;
        String imageUrl = null;
        try {
            // If data is null, all seven values stay null; a key missing from data also leaves its
            // value null, and putExtra stores that null as the extra.
            if(data != null){
                activity	= (String)data.get("activity");
                book	= (String)data.get("book");
                chapter	= (String)data.get("chapter");
                verse	= (String)data.get("verse");
                url	= (String)data.get("url");
                pack	= (String)data.get("package");
                imageUrl	= (String)data.get("image-url");
            }
            BitmapFactory.decodeResource(getResources(),R.drawable.original);

            // Each data value goes under the same key name in the Intent, so the opened activity
            // reads "activity", "book", "chapter" and the rest exactly as the message sent them.
            Intent intent = new Intent(this, PrivacyPolicyActivity.class);

            intent.putExtra("activity",activity);
            intent.putExtra("book",book);
            intent.putExtra("chapter", chapter);
            intent.putExtra("verse", verse);
            intent.putExtra("url", url);
            intent.putExtra("package", pack);
            intent.putExtra("image-url", imageUrl);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingIntent = null;
            // FLAG_IMMUTABLE is tried first because recent Android versions require a mutability
            // flag on PendingIntents; if that call throws, the retry uses FLAG_UPDATE_CURRENT
            // alone. Request code 0 plus FLAG_UPDATE_CURRENT means every notification shares one
            // PendingIntent whose extras are overwritten by the latest message.
            try {
                pendingIntent = PendingIntent.getActivity(this, 0, intent,
                 PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            }catch (Exception e){
                pendingIntent = PendingIntent.getActivity(this, 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
            }

            String title = notification.getTitle();
            String body = notification.getBody();

            String channelId = "channel_id";
            String channelDescription = "channel description";

            int icon = 0;
            try {
                // Looks up a drawable named "icon" in this app's package by name; its bitmap
                // becomes the large icon.
                icon = this.getResources().getIdentifier("icon", "drawable", this.getPackageName());
            }catch (Exception e){
                icon = this.getApplicationInfo().icon;
            }

            if (pendingIntent != null) {

                // Starts from the translucent logo, then is replaced by whatever the "small_icon"
                // lookup returns.
                int logo = R.drawable.w_logo_translucid;
                try {
                    logo = this.getResources().getIdentifier("small_icon", "drawable", this.getPackageName());
                } catch (Exception e){

                }

                // 3 has the same value as NotificationManager.IMPORTANCE_DEFAULT, whose constant
                // exists only from API 26; importance is read only when the channel is created on
                // those versions.
                int importance = 3;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                    importance = NotificationManager.IMPORTANCE_DEFAULT;
                }

                NotificationCompat.Builder notificationBuilder =
                        new NotificationCompat.Builder(this, channelId)
                                .setContentTitle(title)
                                .setContentText(body)
                                .setAutoCancel(true)
                                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                                .setContentIntent(pendingIntent)
                                .setTicker(title)
                                .setLargeIcon(BitmapFactory.decodeResource(getResources(),icon))
                                .setSmallIcon(logo);

                // The picture is fetched only when the message carried an "image-url" key, and
                // loadBitmap blocks here until the download ends.
                if(imageUrl != null){
                    notificationBuilder.setStyle(new NotificationCompat.BigPictureStyle()
                            .bigPicture(loadBitmap(getBaseContext(),imageUrl)));
                }

                NotificationManager notificationManager = (NotificationManager)
                        getSystemService(Context.NOTIFICATION_SERVICE);

                // Channels exist only from Android O, so the channel is created on each message on
                // those versions; once it exists, the system keeps its user-visible settings, such
                // as importance and vibration, and a later call does not change them.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                    NotificationChannel channel =
                            new NotificationChannel(channelId, "channel_name", importance);
                    channel.setDescription(channelDescription);
                    channel.setShowBadge(true);
                    channel.canShowBadge();
                    channel.enableLights(true);
                    channel.enableVibration(true);
                    channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500});
                    notificationManager.createNotificationChannel(channel);
                }
                // The fixed id 0 makes each posted notification replace the previous one instead
                // of stacking.
                notificationManager.notify(0, notificationBuilder.build());
            }
        }catch (Exception f){
            f.printStackTrace();
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        try {
            RemoteMessage.Notification notification = message.getNotification();
            Map data = message.getData();
            if (notification != null &&
                    notification.getTitle() != null &&
                    notification.getBody() != null){
                showNotification(notification, data);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);

    }
}
