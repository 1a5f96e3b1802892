/*
 * Narrows Callable so call() returns U without declaring checked exceptions.
 */
package app.reactive;

import java.util.concurrent.Callable;

public interface ResultCallable<U> extends Callable<U> {
    U call();
}
