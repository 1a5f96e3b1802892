/*
 * Runs a blocking Action while an S0_2 is bound to the job taken from the given context, and turns
 * an interruption of the thread into a CancellationException. The public a only forwards to b. Any
 * throwable, checked or not, leaves b unchanged through rethrowUnchecked.
 */
package kotlinx.coroutines;

import functions.Action;

import java.util.concurrent.CancellationException;

import kotlin.coroutines.i;

public abstract class t0_2
{
  public static final Object a(i context, Action block)
  {
    return b(context, block);
  }

  private static final Object b(i context, Action block)
  {
    try {
      try {
        // lets the compiler accept the InterruptedException handler below
        if (false) {
          throw (InterruptedException) null;
        }
        // B receives the job that y0_2.k extracts from the context before the block runs; y() in
        // the finally runs on every exit, normal or exceptional, before any handler below sees the
        // exception.
        S0_2 interruptible = new S0_2();
        interruptible.B(y0_2.k(context));
        try {
          Object localObject = block.invoke();
          return localObject;
        }
        finally
        {
          interruptible.y();
        }
      }
      catch (InterruptedException interrupted)
      {
        // This CancellationException is itself caught by the outer handler and rethrown as is.
        throw new CancellationException("Blocking call was interrupted due to parent cancellation").initCause(interrupted);
      }
    }
    catch (Throwable thrown) {
      throw rethrowUnchecked(thrown);
    }
  }

  /**
   * T is erased, so the cast is unchecked and the original throwable propagates without being
   * declared or wrapped; the RuntimeException return type only lets callers write throw.
   */
  private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
