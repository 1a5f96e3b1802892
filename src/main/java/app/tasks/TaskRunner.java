package app.tasks;

import net.sjava.advancedasynctask.AdvancedAsyncTask;
import net.sjava.advancedasynctask.AdvancedAsyncTaskCompat;

/**
 * Starts a background task (download, extraction, flood fill, consent, ...) with its parameters:
 * the task runs doInBackground off the main thread, beside the other tasks, and reports back on it.
 */
public final class TaskRunner {

    private TaskRunner() {
    }

    @SafeVarargs
    public static <P> void execute(AdvancedAsyncTask<P, ?, ?> task, P... params) {
        AdvancedAsyncTaskCompat.executeParallel(task, params);
    }
}
