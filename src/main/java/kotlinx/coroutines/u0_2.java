/*
 * Runs its Callback with the given throwable when w is called, but at most once: an atomic flag
 * moves from 0 to 1 on the first call, and every later call, including a concurrent one, finds it
 * set and does nothing.
 */
package kotlinx.coroutines;

import functions.Callback;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

final class u0_2
  extends z0_2
{
  private static final AtomicIntegerFieldUpdater f = AtomicIntegerFieldUpdater.newUpdater(u0_2.class, "_invoked$volatile");
  private final Callback e;
  private volatile int _invoked$volatile;
  
  public u0_2(Callback handler)
  {
    this.e = handler;
    this._invoked$volatile = 0;
  }
  
  private static final AtomicIntegerFieldUpdater y()
  {
    return f;
  }
  
  public boolean v()
  {
    return true;
  }
  
  public void w(Throwable paramThrowable)
  {
    if (y().compareAndSet(this, 0, 1)) {
      this.e.invoke(paramThrowable);
    }
  }
}
