/*
 * Links a u_2 to u(): b forwards the throwable to u().Z, getParent returns u(), and w ignores its
 * argument and passes u() to e.E.
 */
package kotlinx.coroutines;

final class t
  extends z0_2
  implements s_2
{
  public final u_2 e;
  
  public t(u_2 job)
  {
    this.e = job;
  }
  
  public boolean b(Throwable paramThrowable)
  {
    return u().Z(paramThrowable);
  }
  
  public w0_2 getParent()
  {
    return u();
  }
  
  public boolean v()
  {
    return true;
  }
  
  public void w(Throwable paramThrowable)
  {
    this.e.E(u());
  }
}
