package app.reactive;

import flow.Upstream;

/**
 * An upstream subscription that also offers a fusion API and allows querying and clearing the contents.
 */
public interface ConditionalFuseable<T> extends QueueFuseable<T>, Upstream {
}
