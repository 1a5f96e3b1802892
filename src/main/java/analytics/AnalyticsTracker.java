package analytics;

import android.util.Log;

/**
 * Where a screen reports the event it has reached (a game opened, a quiz started), the trigger
 * that in-app messaging campaigns listen for. No campaign service is rebuilt here, so the event
 * is written to the log.
 */
public class AnalyticsTracker {

    private static final String TAG = "AnalyticsTracker";
    private static final AnalyticsTracker INSTANCE = new AnalyticsTracker();

    public static AnalyticsTracker getInstance() {
        return INSTANCE;
    }

    public void logEvent(String event) {
        Log.d(TAG, event);
    }

    public void track(String event) {
        logEvent(event);
    }
}
