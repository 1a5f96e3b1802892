/*
 * Static entry points that forward each call unchanged to the same-named method of JobKt__JobKt,
 * adding no checks or state of their own.
 */
package kotlinx.coroutines;

import java.util.concurrent.CancellationException;

import kotlin.coroutines.e_2;
import kotlin.coroutines.i;

public abstract class y0_2
{
    public static final y_2 a(w0_2 job)
    {
        return JobKt__JobKt.a(job);
    }

    public static final void c(i context, CancellationException paramCancellationException) {
        JobKt__JobKt.c(context, paramCancellationException);
    }

    public static final void d(w0_2 job, String paramString, Throwable paramThrowable)
    {
        JobKt__JobKt.d(job, paramString, paramThrowable);
    }

    public static final Object g(w0_2 job, e_2 continuation)
    {
        return JobKt__JobKt.g(job, continuation);
    }

    public static final b0_2 h(w0_2 job, b0_2 handle)
    {
        return JobKt__JobKt.h(job, handle);
    }

    public static final void i(i context)
    {
        JobKt__JobKt.i(context);
    }

    public static final void j(w0_2 job)
    {
        JobKt__JobKt.j(job);
    }

    /**
     * t0_2 calls this to obtain the job that its S0_2 is bound to before it runs a blocking block.
     */
    public static final w0_2 k(i context)
    {
        return JobKt__JobKt.k(context);
    }

    public static final b0_2 l(w0_2 job, boolean paramBoolean, z0_2 node)
    {
        return JobKt__JobKt.l(job, paramBoolean, node);
    }

    public static final boolean n(i context)
    {
        return JobKt__JobKt.n(context);
    }

    /**
     * The variants e, f, b and m take an extra int mask and an Object marker in the
     * default-argument style seen in w0_2.a_2 and x_2.b; both are passed through untouched, so
     * what they select is decided entirely in JobKt__JobKt.
     */
    public static void e(i context, CancellationException paramCancellationException, int paramInt, Object paramObject)
    {
        JobKt__JobKt.e(context, paramCancellationException, paramInt, paramObject);
    }

    public static void f(w0_2 job, String paramString, Throwable paramThrowable, int paramInt, Object paramObject)
    {
        JobKt__JobKt.f(job, paramString, paramThrowable, paramInt, paramObject);
    }

    public static y_2 b(w0_2 job, int paramInt, Object paramObject) {
    return JobKt__JobKt.b(job,paramInt,paramObject);
    }

    public static b0_2 m(w0_2 job, boolean paramBoolean, z0_2 node, int paramInt, Object paramObject)
    {
    return JobKt__JobKt.m(job,paramBoolean,node,paramInt,paramObject);
    }
}
