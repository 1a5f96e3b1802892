/*
 * Clock returning System.currentTimeMillis, which can jump when device time changes.
 */
package app.app.time;

public class SystemTimeClock implements Clock {
    @Override
    public long nowMillis() {
        return System.currentTimeMillis();
    }
}
