package app.reactive;

import io.reactivex.disposables.Disposable;

/**
 * An Disposable that also offers a fusion API and allows querying and clearing the contents.
 */
public interface FusedDisposable<T> extends QueueFuseable<T>, Disposable {
}
