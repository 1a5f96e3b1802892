package app.app.time;

import java.util.Objects;

import javax.inject.Provider;

/**
 * Supplies the monotonic clock. getInstance returns one provider, created lazily through the
 * holder class, while get and provide build a fresh null-checked clock on every call.
 */
public final class MonotonicClockProvider implements Provider<Clock> {

    public static MonotonicClockProvider getInstance() {
        return InstanceHolder.instance;
    }

    public static Clock provide() {
        return Objects.requireNonNull(Clocks.monotonicClock());
    }

    @Override
    public Clock get() {
        return provide();
    }

    private static abstract class InstanceHolder {
        private static final MonotonicClockProvider instance = new MonotonicClockProvider();
    }
}
