/*
 * subscribe hands a fresh ConnectConsumer to the subclass's subscribeActual and returns whatever
 * disposable that consumer holds afterwards.
 */
package app.rx;

import reactive.SourceBase;

import functional.ObjectConsumer;

import io.reactivex.disposables.Disposable;
import io.reactivex.internal.util.ConnectConsumer;

public abstract class DisposableAction extends SourceBase {
    public final Disposable subscribe () {
        ConnectConsumer observer = new ConnectConsumer();

        subscribeActual(observer);

        return observer.disposable;
    }

    public abstract void subscribeActual (ObjectConsumer observer);
}
