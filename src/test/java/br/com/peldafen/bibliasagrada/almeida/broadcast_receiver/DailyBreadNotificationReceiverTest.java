/*
 * Walks the three daily reminders through their setup screens, fires each scheduled alarm by
 * sending its PendingIntent, and inspects the notifications the receivers post and the alarms they
 * set. The first test sets the daily bread for 06:30, sees that a press without the notification
 * permission only requests it, then that notification 100 opens a DailyBreadActivity showing
 * today's day of the year. The second covers notifications 102 and 101 and the verse switch, then
 * clears all alarms and checks that a boot broadcast alone sets three again. Expected trigger
 * times come from next, the coming occurrence of an hour and minute.
 */
package br.com.peldafen.bibliasagrada.almeida.broadcast_receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import android.widget.TimePicker;

import app.util.PreferenceStore;

import br.com.peldafen.bibliasagrada.almeida.R;
import br.com.peldafen.bibliasagrada.almeida.activity.DailyBreadActivity;
import br.com.peldafen.bibliasagrada.almeida.activity.SelectReadingPlanActivity;
import br.com.peldafen.bibliasagrada.almeida.activity.SetupActivity;
import br.com.peldafen.bibliasagrada.almeida.activity.SetupDailyBreadActivity;
import br.com.peldafen.bibliasagrada.almeida.activity.SetupReadingPlanActivity;
import br.com.peldafen.bibliasagrada.almeida.activity.SetupVerseOfTheDayActivity;
import br.com.peldafen.bibliasagrada.almeida.activity.VerseOfTheDayActivity;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.zip.ZipInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** The daily reminders: set on their setup screens, posted by their receivers at that time, set again after a boot. */
@RunWith(RobolectricTestRunner.class)
public class DailyBreadNotificationReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

    @Test
    public void reminderSetInTheSettingsPostsAtItsTimeTheNotificationThatOpensTodaysDailyBread() throws Exception {
        // the devotional as an earlier visit downloaded it
        new PreferenceStore(app).putString("userlanguage", "pt");
        // The first entry of the stub archive is copied to this path under the data directory;
        // Files.copy throws if the file already exists.
        File devotional = new File(app.getApplicationInfo().dataDir, "mp3/pao_diario.mp3");
        devotional.getParentFile().mkdirs();
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream("stubs/content-server/bd/pao_diario.jpg"))) {
            // Positions the stream at the entry's data; without it the copy would read nothing.
            zip.getNextEntry();
            Files.copy(zip, devotional.toPath());
        }
        Robolectric.buildActivity(SetupActivity.class).setup().get().findViewById(R.id.daily_bread_settings_label).performClick();
        // started takes the intent the label click queued and checks that it names the setup
        // screen.
        Activity setup = Robolectric.buildActivity(SetupDailyBreadActivity.class, started(SetupDailyBreadActivity.class)).setup().get();
        ((TimePicker) setup.findViewById(R.id.timePickerDailyBread)).setHour(6);
        ((TimePicker) setup.findViewById(R.id.timePickerDailyBread)).setMinute(30);
        setup.findViewById(R.id.daily_bread_alarm_switch_tts).performClick();
        setup.findViewById(R.id.daily_bread_notify_button).performClick();
        // Without the permission, the first press only starts the permission request and schedules
        // nothing.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(app).getNextStartedActivity().getAction());
        assertNull(alarmSetBy(setup));

        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        setup.findViewById(R.id.daily_bread_notify_button).performClick();
        ScheduledAlarm alarm = shadowOf((AlarmManager) setup.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // At 07:00, next(6, 30) gives tomorrow at 06:30; at 05:00 it gives today at 06:30.
        assertEquals(next(6, 30), alarm.getTriggerAtMs());
        ring(alarm);

        Notification posted = shadowOf(notifications).getNotification(100);
        // The notification cancels itself on tap and uses no default sound, vibration or lights.
        assertTrue((posted.flags & Notification.FLAG_AUTO_CANCEL) != 0 && posted.defaults == 0);
        // After ringing, an alarm is scheduled again for the same coming 06:30; alarmSetBy only
        // peeks, so it stays queued.
        assertEquals(next(6, 30), alarmSetBy(setup).getTriggerAtMs());
        Intent opened = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(DailyBreadActivity.class.getName(), opened.getComponent().getClassName());
        Activity bread = Robolectric.buildActivity(DailyBreadActivity.class, opened).setup().get();
        TextView text = bread.findViewById(R.id.textView);
        // Polls up to 100 times, 20 ms apart with the looper idled each time, and stops once the
        // text view has any text.
        for (int i = 0; i < 100 && text.getText().length() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        // For day 32 of the year this expects 32 on a line of its own.
        assertTrue(text.getText().toString(), text.getText().toString().contains("\n" + today + "\n"));

        // a restart sets no reading-plan reminder, which was never switched on
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        for (ScheduledAlarm set : shadowOf(alarms).getScheduledAlarms()) {
            // Each alarm's intent is read back from its PendingIntent, and none may target the
            // reading-plan receiver.
            assertNotEquals(ReadingPlanNotificationReceiver.class.getName(), shadowOf(set.operation).getSavedIntent().getComponent().getClassName());
        }
    }

    @Test
    public void eachReminderOpensItsScreenUnlessSwitchedOffAndABootSetsThemAgain() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        Activity plan = Robolectric.buildActivity(SetupReadingPlanActivity.class).setup().get();
        // The switch click turns the reading-plan reminder on before save schedules it.
        plan.findViewById(R.id.switch_show_reading_plan).performClick();
        plan.findViewById(R.id.save_button).performClick();
        ring(alarmSetBy(plan));
        assertEquals(SelectReadingPlanActivity.class.getName(),
                shadowOf(shadowOf(notifications).getNotification(102).contentIntent).getSavedIntent().getComponent().getClassName());

        Activity verse = Robolectric.buildActivity(SetupVerseOfTheDayActivity.class).setup().get();
        ((TimePicker) verse.findViewById(R.id.timePicker)).setHour(8);
        verse.findViewById(R.id.save_button).performClick();
        ScheduledAlarm verseAlarm = alarmSetBy(verse);
        assertEquals(next(8, 0), verseAlarm.getTriggerAtMs());
        // Switched off after the alarm is set: the ring still reaches the receiver, which then
        // posts nothing under id 101.
        verse.findViewById(R.id.switch_show_verse_day).performClick();
        ring(verseAlarm);
        assertNull(shadowOf(notifications).getNotification(101));
        verse.findViewById(R.id.switch_show_verse_day).performClick();
        ring(verseAlarm);
        assertEquals(VerseOfTheDayActivity.class.getName(),
                shadowOf(shadowOf(notifications).getNotification(101).contentIntent).getSavedIntent().getComponent().getClassName());

        // Clears the posted notifications so the count after the boot shows only what the boot
        // posts.
        notifications.cancelAll();
        // getNextScheduledAlarm removes each alarm from the shadow's list, unlike the peek in
        // alarmSetBy, so the boot starts from none.
        while (shadowOf(alarms).getNextScheduledAlarm() != null) {
            // the next ones that the receivers set
        }
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // The boot broadcast alone sets exactly three alarms and posts no notification.
        assertEquals(3, shadowOf(alarms).getScheduledAlarms().size());
        assertEquals(0, shadowOf(notifications).size());
    }

    /**
     * Returns null when nothing is scheduled, which the check before the permission grant relies
     * on.
     */
    private static ScheduledAlarm alarmSetBy(Context context) {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
    }

    private Intent started(Class<?> screen) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * send's checked exception is rethrown as an AssertionError so callers need no throws clause,
     * and the main looper is idled so the receiver's work is done before the caller asserts.
     */
    private void ring(ScheduledAlarm alarm) {
        try {
            alarm.operation.send();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static long next(int hour, int minute) {
        Calendar at = Calendar.getInstance();
        at.set(Calendar.HOUR_OF_DAY, hour);
        at.set(Calendar.MINUTE, minute);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        // A time equal to now also rolls over, since the check is <=; adding to DAY_OF_MONTH
        // carries across month and year ends.
        if (at.getTimeInMillis() <= System.currentTimeMillis()) {
            at.add(Calendar.DAY_OF_MONTH, 1);
        }
        return at.getTimeInMillis();
    }
}
