/*
 * A b0_2 subtype that takes a Throwable through b and exposes a w0_2 parent.
 */
package kotlinx.coroutines;

public abstract interface s_2
  extends b0_2
{
  public abstract boolean b(Throwable paramThrowable);
  
  public abstract w0_2 getParent();
}
