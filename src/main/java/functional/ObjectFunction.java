/*
 * Declares a callback that maps one Object argument to an Object result.
 */
package functional;

public interface ObjectFunction {
    Object apply(Object t);
}
