/*
 * Extends StreamSubscriber with tryOnNext, which returns a boolean per item.
 */
package app.reactive;

import core.StreamSubscriber;

public interface ConditionalSubscriber<T> extends StreamSubscriber<T> {

    boolean tryOnNext(T t);
}
