package br.com.peldafen.bibliasagrada.almeida.broadcast_receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import br.com.peldafen.bibliasagrada.almeida.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DailyBreadNotificationReceiverTest {

    @Test
    public void theAlarmPostsTheDailyBreadAndSetsTomorrowsAlarmWhileABootOnlySetsTheAlarm() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

        new DailyBreadNotificationReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(shadowOf(notifications).getNotification(100));
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());

        new DailyBreadNotificationReceiver().onReceive(app, new Intent());
        Notification notification = shadowOf(notifications).getNotification(100);
        assertNotNull(notification);
        assertEquals(app.getString(R.string.feature_daily_bread_title),
                notification.extras.getString(Notification.EXTRA_TITLE));
    }
}
