/*
 * Minimal queue contract with offer, poll, isEmpty and clear over U values.
 */
package app.reactive;

public interface SimpleQueue<U> {

    boolean offer(U value);

    U poll();

    boolean isEmpty();

    void clear();
}
