/*
 * Node that runs its Callback with the given throwable on every call to w, with no once-only flag,
 * and answers false from v.
 */
package kotlinx.coroutines;

import functions.Callback;

final class v0_2
  extends z0_2
{
  private final Callback e;
  
  public v0_2(Callback handler)
  {
    this.e = handler;
  }
  
  public boolean v()
  {
    return false;
  }
  
  public void w(Throwable paramThrowable)
  {
    this.e.invoke(paramThrowable);
  }
}
