// Stand-in for the SafeDK instrumentation hook called when the Application starts: a no-op.
package com.safedk.android.internal;

import android.content.Context;

public final class DexBridge {

    private DexBridge() {}

    public static void appClassOnCreateBefore(Context context) {}
}
