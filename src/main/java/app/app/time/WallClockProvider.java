package app.app.time;

import java.util.Objects;

import javax.inject.Provider;

/**
 * Supplies the wall clock. getInstance returns one shared provider, created on first use through
 * the holder class, while get and provide build a new null-checked clock on every call.
 */
public final class WallClockProvider implements Provider<Clock> {

    public static WallClockProvider getInstance() {
        return InstanceHolder.instance;
    }

    public static Clock provide() {
        return Objects.requireNonNull(Clocks.wallClock());
    }

    @Override
    public Clock get() {
        return provide();
    }

    private static abstract class InstanceHolder {
        private static final WallClockProvider instance = new WallClockProvider();
    }
}
