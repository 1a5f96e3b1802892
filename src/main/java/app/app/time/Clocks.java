/*
 * Package-private factories that return a new wall or monotonic Clock on each call.
 */
package app.app.time;

public abstract class Clocks {

    /**
     * Returns a clock that uses the system wall clock.
     */
    static Clock wallClock() {
        return new SystemTimeClock();
    }

    /**
     * Returns a clock that uses a monotonic timer. This is a clock that may be used to measure
     * elapsed time, but it does not provide any absolute time information. Values are only meaningful
     * in the context of differences between two calls.
     */
    static Clock monotonicClock() {
        return new ElapsedRealtimeClock();
    }
}
