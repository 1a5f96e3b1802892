/*
 * Broadcast receiver that ignores every broadcast. It only declares public notification key
 * strings and an unassigned NotificationManager field.
 */
package br.com.peldafen.bibliasagrada.almeida.broadcast_receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BaseNotificationPublisher extends BroadcastReceiver {

    public static String NOTIFICATION = "BASE-NOTIFICATION";
    public static String NOTIFICATION_ID = "BASE-NOTIFICATION-ID";
    public NotificationManager baseNotificationManager;

    /**
     * The body is empty, so delivery here has no effect.
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {


    }


}
