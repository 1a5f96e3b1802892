/*
 * Reschedules alarms in the background: when notification permission is granted, or the device
 * runs below API level 33 where that permission is not a runtime grant, it cancels all alarms and
 * then schedules them again. Any Throwable is printed and dropped, and the result is a placeholder
 * object.
 */
package app.download;

import app.remoteconfig.AlarmScheduler;
import net.sjava.advancedasynctask.AdvancedAsyncTask;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

public class NotificationPermissionTask extends AdvancedAsyncTask {
    private final Activity activity;

    public NotificationPermissionTask(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPostExecute(Object unused) {
        super.onPostExecute(unused);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        try {
            if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.POST_NOTIFICATIONS)
                    == PackageManager.PERMISSION_GRANTED || Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                AlarmScheduler.cancelAllAlarms(activity);
                AlarmScheduler.rescheduleAll(activity);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return new Object();
    }
}
