package app.app.time;

/**
 * An abstraction for how time passes.
 *
 * <p>See {@link Clocks} for implementations.
 */
public interface Clock {

    /** Returns the time in milliseconds since some arbitrary point in time. */
    long nowMillis();
}
