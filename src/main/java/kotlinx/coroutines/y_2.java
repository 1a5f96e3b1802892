/*
 * A w0_2 subtype that can be completed normally through complete or with a Throwable through c.
 */
package kotlinx.coroutines;

public abstract interface y_2
  extends w0_2
{
  public abstract boolean c(Throwable paramThrowable);
  
  public abstract boolean complete();
}
