package app.time;

import providers.InstanceFactory;
import providers.NullChecks;

/**
 * Supplies the monotonic clock. getInstance returns one provider, created lazily through the
 * holder class, while get and provide build a fresh null-checked clock on every call.
 */
public final class MonotonicClockProvider implements InstanceFactory {

    public static MonotonicClockProvider getInstance() {
        return InstanceHolder.instance;
    }

    public static Clock provide() {
        return (Clock) NullChecks.checkNotNull(Clocks.monotonicClock());
    }

    @Override
    public Clock get() {
        return provide();
    }

    private static abstract class InstanceHolder {
        private static final MonotonicClockProvider instance = new MonotonicClockProvider();
    }
}
