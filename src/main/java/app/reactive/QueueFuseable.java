/*
 * Adds requestFusion to SimpleQueue; it takes and returns an int mode.
 */
package app.reactive;

public interface QueueFuseable<T> extends SimpleQueue<T> {

    int requestFusion(int mode);
}
