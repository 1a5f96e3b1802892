/*
 * Declares a callback that accepts one Object argument and returns nothing.
 */
package functional;

public interface ObjectConsumer {
    void accept(Object t);
}
