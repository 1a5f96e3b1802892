/*
 * A JobSupport joined to its parent through u0 that implements v_2: P hands the value to B0
 * unchanged, while c first wraps the throwable in an A, so both outcomes end in the same B0 call.
 * C returns M's result unchanged.
 */
package kotlinx.coroutines;

import kotlin.coroutines.e_2;

final class w
  extends JobSupport
  implements v_2
{
  public w(w0_2 parent)
  {
    super(true);
    u0(parent);
  }
  
  public Object C(e_2 continuation)
  {
    Object result = M(continuation);
    kotlin.coroutines.intrinsics.a_2.f();
    return result;
  }
  
  public boolean P(Object paramObject)
  {
    return B0(paramObject);
  }
  
  public boolean c(Throwable paramThrowable)
  {
    return B0(new A(paramThrowable, false, 2, null));
  }
  
  public Object k()
  {
    return g0();
  }
  
  public boolean k0()
  {
    return true;
  }
}
