/*
 * Works out the next wall-clock moment of a stored time of day and sets a one-shot wake-up alarm
 * for one of three broadcast receivers. Each public schedule method fixes a receiver and request
 * code and hands off to schedule. cancelAllAlarms rebuilds the same PendingIntents to cancel them,
 * and rescheduleAll reads on/off flags and times through PreferenceStore. PendingIntents match on
 * receiver class plus request code, so scheduling a reminder again replaces its pending alarm
 * rather than adding a second one.
 */
package app.remoteconfig;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import app.util.PreferenceStore;

import br.com.peldafen.bibliasagrada.almeida.broadcast_receiver.DailyBreadNotificationReceiver;
import br.com.peldafen.bibliasagrada.almeida.broadcast_receiver.ReadingPlanNotificationReceiver;
import br.com.peldafen.bibliasagrada.almeida.broadcast_receiver.VerseOfDayNotificationReceiver;

import java.util.Calendar;

/**
 * The daily reminders: reading plan, daily bread and verse of the day. Each alarm goes off once,
 * at the next time of day that its setup screen stored; its receiver posts the notification and
 * schedules the next day's alarm.
 */
public final class AlarmScheduler {

    // Each request code is the id of the receiver's notification.
    private static final int DAILY_BREAD_CODE = 100;
    private static final int VERSE_OF_DAY_CODE = 101;
    private static final int READING_PLAN_CODE = 102;

    /**
     * Only static methods; no instances.
     */
    private AlarmScheduler() {
    }

    /**
     * Alias of scheduleDailyBreadAlarm. Both reach the same PendingIntent, so calling either one
     * again replaces the pending alarm.
     */
    public static void scheduleDailyBread(Context context, int hour, int minute) {
        scheduleDailyBreadAlarm(context, hour, minute);
    }

    public static void scheduleDailyBreadAlarm(Context context, int hour, int minute) {
        schedule(context, DailyBreadNotificationReceiver.class, DAILY_BREAD_CODE, hour, minute);
    }

    public static void scheduleReadingPlan(Context context, int hour, int minute) {
        scheduleReadingPlanAlarm(context, hour, minute);
    }

    public static void scheduleReadingPlanAlarm(Context context, int hour, int minute) {
        schedule(context, ReadingPlanNotificationReceiver.class, READING_PLAN_CODE, hour, minute);
    }

    /**
     * Verse of the day goes through scheduleDaily, which is the verse receiver's method despite
     * its generic name.
     */
    public static void scheduleVerseOfDay(Context context, int hour, int minute) {
        scheduleDaily(context, hour, minute);
    }

    public static void scheduleDaily(Context context, int hour, int minute) {
        schedule(context, VerseOfDayNotificationReceiver.class, VERSE_OF_DAY_CODE, hour, minute);
    }

    /**
     * Cancels through PendingIntents equal to those that schedule registers. A reminder with no
     * pending alarm is left untouched, and the stored on/off flags are not changed, so a later
     * rescheduleAll sets the alarms again.
     */
    public static void cancelAllAlarms(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent(context, DailyBreadNotificationReceiver.class, DAILY_BREAD_CODE));
        alarmManager.cancel(pendingIntent(context, VerseOfDayNotificationReceiver.class, VERSE_OF_DAY_CODE));
        alarmManager.cancel(pendingIntent(context, ReadingPlanNotificationReceiver.class, READING_PLAN_CODE));
    }

    /** Schedules again each reminder that is switched on, at its stored time (defaults as on the setup screens). */
    public static void rescheduleAll(Context context) {
        // The first two reminders are on when never set; the reading plan is off.
        PreferenceStore preferences = new PreferenceStore(context);
        if (preferences.getBoolean("DAILY_BREAD_ON", true)) {
            scheduleDailyBreadAlarm(context, preferences.getInt("DAILY_BREAD_HOUR", 7),
                    preferences.getInt("DAILY_BREAD_MINUTES", 0));
        }
        if (preferences.getBoolean("WORD_OF_DAY_ON", true)) {
            scheduleDaily(context, preferences.getInt("WORD_OF_DAY_HOUR", 12),
                    preferences.getInt("WORD_OF_DAY_MINUTES", 0));
        }
        if (preferences.getBoolean("READING_PLAN_ON", false)) {
            scheduleReadingPlanAlarm(context, preferences.getInt("READING_PLAN_HOUR", 19),
                    preferences.getInt("READING_PLAN_MINUTES", 0));
        }
    }

    private static void schedule(Context context, Class<?> receiver, int requestCode, int hour, int minute) {
        // Starts from now in the default time zone and moves to hour:minute:00.000 of today.
        // Calendar is lenient by default, so an hour of 25 rolls into tomorrow at 01:00.
        Calendar next = Calendar.getInstance();
        next.set(Calendar.HOUR_OF_DAY, hour);
        next.set(Calendar.MINUTE, minute);
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        // At 08:30, asking for 07:00 gives a time already past, so the alarm moves to tomorrow
        // 07:00; asking for 12:00 keeps today. A time exactly equal to now also moves to tomorrow.
        if (next.getTimeInMillis() <= System.currentTimeMillis()) {
            next.add(Calendar.DAY_OF_MONTH, 1);
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent operation = pendingIntent(context, receiver, requestCode);
        // Below Android 12 exact alarms need no grant. From then on, canScheduleExactAlarms
        // decides, and without it the inexact call lets the system deliver late. Both calls still
        // fire in Doze and wake the device at wall-clock time.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || alarmManager.canScheduleExactAlarms()) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, next.getTimeInMillis(), operation);
        } else {
            alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, next.getTimeInMillis(), operation);
        }
    }

    private static PendingIntent pendingIntent(Context context, Class<?> receiver, int requestCode) {
        // FLAG_IMMUTABLE gives the explicit mutability that Android 12 and later require.
        // FLAG_UPDATE_CURRENT reuses a matching existing PendingIntent, which is what lets cancel
        // and reschedule find it.
        return PendingIntent.getBroadcast(context, requestCode, new Intent(context, receiver),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
