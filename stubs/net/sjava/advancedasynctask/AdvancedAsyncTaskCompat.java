// Small replacement for AdvancedAsyncTask (AdvancedAsyncTaskCompat): starts a task.
package net.sjava.advancedasynctask;

public final class AdvancedAsyncTaskCompat {

    private AdvancedAsyncTaskCompat() {}

    /** Runs onPreExecute on this thread, then the task's background work beside the other tasks. */
    @SafeVarargs
    public static <Params> void executeParallel(AdvancedAsyncTask<Params, ?, ?> task, Params... params) {
        task.execute(params);
    }
}
