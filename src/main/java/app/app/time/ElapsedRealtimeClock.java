/*
 * Clock backed by SystemClock.elapsedRealtime; its readings are unaffected when the user or
 * network changes the wall clock.
 */
package app.app.time;

import android.os.SystemClock;

public class ElapsedRealtimeClock implements Clock {
    /**
     * Monotonic clock, counting milliseconds since boot.
     *
     * @return A monotonically increasing counter of elapsed milliseconds, including sleep cycles.
     */
    @Override
    public long nowMillis() {
        return SystemClock.elapsedRealtime();
    }
}
