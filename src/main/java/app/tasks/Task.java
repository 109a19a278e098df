/*
 * Subclasses start their work in execute and report its end through finish, which forwards to the
 * listener given to setDetachedListener; that listener must be set before finish runs, since
 * finish calls it without a null check.
 */
package app.tasks;

import android.app.Activity;

/**
 * A step run by a TaskQueue. A subclass does its work in execute and calls finish when done.
 */
public abstract class Task {
    private TaskDoneListener listener;
    protected TaskConfig config;

    public void setDetachedListener(TaskDoneListener listener) {
        this.listener = listener;
    }

    public void setConfig(TaskConfig config) {
        this.config = config;
    }

    public abstract void execute(Activity activity);

    /**
     * Reports to the listener that the task finished, with success or aborted set.
     */
    protected void finish(boolean success, boolean aborted) {
        listener.onTaskFinished(this, success, aborted);
    }
}
