/*
 * Declares a callback that tests one Object argument and returns a boolean.
 */
package functional;

public interface ObjectPredicate {
    boolean test(Object t);
}
