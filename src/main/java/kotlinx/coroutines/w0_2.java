/*
 * Defines w0_2 as a context element of i, keyed by the singleton b_2 exposed as S8. The nested a_2
 * holds static helpers that implement default arguments for d and forward the element operations
 * of i.b_2 to their default implementations.
 */
package kotlinx.coroutines;

import functions.Callback;
import functions.Operation;

import java.util.concurrent.CancellationException;

import kotlin.coroutines.e_2;
import kotlin.coroutines.i;

public interface w0_2
  extends i.b_2
{
    final class b_2
      implements i.c_2
    {
        /**
         * The constructor is private, so S8 and a always refer to this one key object.
         */
        final static b_2 a = new b_2();
      private b_2() {
      }
    }
  static final b_2 S8 = b_2.a;
  
  s_2 I0(u_2 child);
  
  boolean T();
  
  boolean a();
  
  void d(CancellationException paramCancellationException);
  
  Object e0(e_2 continuation);
  
  boolean isCancelled();
  
  b0_2 n0(Callback handler);
  
  kotlin.sequences.f_2 q();
  
  boolean start();
  
  b0_2 u(boolean paramBoolean1, boolean paramBoolean2, Callback handler);
  
  CancellationException w();
  
  abstract class a_2
  {
    /**
     * Default-argument bridge for d: a non-null marker is rejected, and bit 0 of the mask drops
     * the given exception, so mask 1 calls d(null) while mask 0 calls d(ex).
     */
    public static void a(w0_2 job, CancellationException paramCancellationException, int paramInt, Object paramObject)
    {
      if (paramObject != null) {
        throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: cancel");
      }
      paramObject = paramCancellationException;
      if ((paramInt & 0x1) != 0) {
        paramObject = null;
      }
      job.d((CancellationException)paramObject);
    }
    
    /**
     * These helpers pass the job and arguments straight to the matching i.b_2.a_2 method and add
     * no logic.
     */
    public static Object b(w0_2 job, Object paramObject, Operation operation)
    {
      return i.b_2.a_2.a(job, paramObject, operation);
    }
    
    public static i.b_2 c(w0_2 job, i.c_2 key)
    {
      return i.b_2.a_2.b(job, key);
    }
    
    public static i d(w0_2 job, i.c_2 key)
    {
      return i.b_2.a_2.c(job, key);
    }
    
    public static i e(w0_2 job, i context)
    {
      return i.b_2.a_2.d(job, context);
    }
  }
}
