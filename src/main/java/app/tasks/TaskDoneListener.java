/*
 * Receives each finished task itself, so one listener can tell several tasks apart.
 */
package app.tasks;

/**
 * Told by a task when it finishes, with success or aborted set.
 */
public interface TaskDoneListener {
    void onTaskFinished(Task task, boolean success, boolean aborted);
}
