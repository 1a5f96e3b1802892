/*
 * A JobSupport joined to its parent through u0 that is completed normally via complete or
 * exceptionally via c, both routed through B0. Its j0 answer is computed once in the constructor
 * by walking up the chain of t handles and is then kept fixed in c.
 */
package kotlinx.coroutines;

public class x0_2
  extends JobSupport
  implements y_2
{
  private final boolean c;
  
  public x0_2(w0_2 parent)
  {
    super(true);
    u0(parent);
    this.c = d1();
  }
  
  /**
   * Starting from o0(), it follows t handles upward: each step takes the JobSupport from u(),
   * returns true as soon as one reports j0(), and returns false when a handle is not a t or u() is
   * null. For example, a parent reporting false whose own parent reports true gives true; if the
   * parent's o0() is not a t, the result is false.
   */
  private final boolean d1()
  {
    s_2 handle = o0();
    z0_2 node;
    if (handle instanceof t) {
      node = (t) handle;
    } else {
      node = null;
    }
    if (node != null)
    {
      JobSupport support = node.u();
      if (support != null)
      {
        do
        {
          if (support.j0()) {
            return true;
          }
          s_2 parentHandle = support.o0();
          z0_2 parentNode;
          if (parentHandle instanceof t) {
            parentNode = (t) parentHandle;
          } else {
            parentNode = null;
          }
          if (parentNode == null) {
            return false;
          }
          support = parentNode.u();
        } while (support != null);
      }
    }
    return false;
  }
  
  public boolean c(Throwable paramThrowable)
  {
    return B0(new A(paramThrowable, false, 2, null));
  }
  
  public boolean complete()
  {
    return B0(kotlin.y_2.a);
  }
  
  /**
   * c is final, so later changes along the chain never alter this answer.
   */
  public boolean j0()
  {
    return this.c;
  }
  
  public boolean k0()
  {
    return true;
  }
}
