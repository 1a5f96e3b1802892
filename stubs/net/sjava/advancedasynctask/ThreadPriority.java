// Small replacement for AdvancedAsyncTask (ThreadPriority): the Linux thread priority a task's background work runs at.
package net.sjava.advancedasynctask;

import android.os.Process;

public enum ThreadPriority {
    MEDIUM(Process.THREAD_PRIORITY_BACKGROUND),
    HIGH(Process.THREAD_PRIORITY_BACKGROUND + Process.THREAD_PRIORITY_MORE_FAVORABLE),
    HIGHEST(Process.THREAD_PRIORITY_DEFAULT);

    final int value;

    ThreadPriority(int value) {
        this.value = value;
    }
}
