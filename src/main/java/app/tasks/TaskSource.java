package app.tasks;

import com.google.android.gms.tasks.Task;

/**
 * Interface for a Task source.
 */
public interface TaskSource {

    /**
     * Returns a task, optionally forcing a refresh.
     */
    Task refresh(boolean forceRefresh);

    /**
     * Returns a task for the ID.
     */
    Task getId();

}
