/*
 * Creates w instances and completes a v_2 from a Kotlin Result.
 */
package kotlinx.coroutines;

import kotlin.Result;

public abstract class x_2
{
  public static final v_2 a(w0_2 parent)
  {
    return new w(parent);
  }
  
  public static v_2 b(w0_2 parent, int paramInt, Object paramObject)
  {
    // Bit 0 of the mask discards the given parent, so b(p, 1, null) creates a w with a null parent
    // while b(p, 0, null) uses p.
    return a((paramInt & 0x1) != 0 ? null : parent);
  }
  
  public static final boolean c(v_2 deferred, Object paramObject)
  {
    // A successful Result goes to P as the raw object; a failed one passes only its exception to
    // c.
    Throwable exception = Result.exceptionOrNull_impl(paramObject);
    if (exception == null) {
      return deferred.P(paramObject);
    }
    return deferred.c(exception);
  }
}
