/*
 * Runs a consent request off the UI thread at the highest queue and thread priority by handing the
 * held activity to a new ConsentController. Any Throwable is printed and swallowed, and the task
 * returns a fresh placeholder object.
 */
package app.download;

import android.app.Activity;

import app.remoteconfig.ConsentController;
import net.sjava.advancedasynctask.AdvancedAsyncTask;

import net.sjava.advancedasynctask.QueuePriority;
import net.sjava.advancedasynctask.ThreadPriority;

public class AdTask extends AdvancedAsyncTask {
    private final Activity activity;

    public AdTask(Activity activity) {
        super(QueuePriority.HIGHEST, ThreadPriority.HIGHEST);
        this.activity = activity;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        try {
            new ConsentController(activity, false).requestConsent();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return new Object();
    }

    @Override
    protected void onPostExecute(Object unused) {
        super.onPostExecute(unused);
    }
}
