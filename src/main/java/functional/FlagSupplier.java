/*
 * Declares a callback that takes no argument and returns a boolean.
 */
package functional;

public interface FlagSupplier {
    boolean getAsBoolean();
}
