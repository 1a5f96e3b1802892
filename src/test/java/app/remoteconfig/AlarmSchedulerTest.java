/*
 * Stores reminder settings in preferences and has the scheduler set alarms from them. It then
 * compares the trigger times that the shadow alarm manager recorded with the next occurrence of
 * each stored time. Finally it cancels all the alarms and expects none to remain.
 */
package app.remoteconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import app.util.PreferenceStore;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class AlarmSchedulerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The shadow of the real alarm service, which records each alarm that is set so the test can
     * read its trigger time.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));

    @Test
    public void rescheduleAllSetsEachReminderThatIsOnAtItsStoredTimeAndCancelClearsThem() {
        PreferenceStore preferences = new PreferenceStore(context);
        // The daily bread reminder gets an hour and minute but no on flag, and is still expected
        // to be scheduled. The word of the day is off and the reading plan is on at 21:10, so
        // exactly two alarms are expected.
        preferences.putInt("DAILY_BREAD_HOUR", 6);
        preferences.putInt("DAILY_BREAD_MINUTES", 45);
        preferences.putBoolean("WORD_OF_DAY_ON", false);
        preferences.putBoolean("READING_PLAN_ON", true);
        preferences.putInt("READING_PLAN_HOUR", 21);
        preferences.putInt("READING_PLAN_MINUTES", 10);

        AlarmScheduler.rescheduleAll(context);

        List<Long> triggers = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            triggers.add(alarm.getTriggerAtMs());
        }
        assertEquals(2, triggers.size());
        assertTrue(triggers.contains(next(6, 45)));
        assertTrue(triggers.contains(next(21, 10)));

        AlarmScheduler.cancelAllAlarms(context);
        assertNull(alarms.getNextScheduledAlarm());
    }

    /**
     * The expected next firing: today at the given hour and minute with seconds zeroed, moved one
     * day later if that moment is not in the future. At 22:00, next(21, 10) gives tomorrow at
     * 21:10 and next(6, 45) gives tomorrow at 06:45.
     */
    private static long next(int hour, int minute) {
        Calendar at = Calendar.getInstance();
        at.set(Calendar.HOUR_OF_DAY, hour);
        at.set(Calendar.MINUTE, minute);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        // The comparison uses <=, so a time equal to now also rolls over to the next day.
        if (at.getTimeInMillis() <= System.currentTimeMillis()) {
            at.add(Calendar.DAY_OF_MONTH, 1);
        }
        return at.getTimeInMillis();
    }
}
