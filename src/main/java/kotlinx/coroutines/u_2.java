/*
 * A w0_2 subtype that takes another job, an I0_2, through E.
 */
package kotlinx.coroutines;

public abstract interface u_2
  extends w0_2
{
  public abstract void E(I0_2 parentJob);
}
