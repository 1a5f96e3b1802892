/*
 * An S_2 subtype that can be finished with a value through P or with a Throwable through c.
 */
package kotlinx.coroutines;

public abstract interface v_2
  extends S_2
{
  public abstract boolean P(Object paramObject);
  
  public abstract boolean c(Throwable paramThrowable);
}
