/*
 * Runs queued tasks one at a time against an activity, optionally behind a loading dialog that
 * shows how many have finished. Each task gets this queue as its finish listener. onTaskFinished
 * counts the task, updates the dialog and either starts the next task (on success) or empties the
 * queue (on abort). Tasks are started through resumeQueue, which first re-syncs the count from the
 * dialog when one exists. The start and step listeners receive the finished-task count as the
 * task's position.
 */
package app.tasks;

import android.app.Activity;

import java.util.LinkedList;
import java.util.Queue;

public class TaskQueue  implements TaskDoneListener {
    LoadingDialog dialog;
    Queue<Task> queue;
    Activity activity;
    /**
     * True only once withMessage has created a LoadingDialog, so reading or dismissing dialog
     * depends on this flag.
     */
    private boolean running = false;
    /**
     * Number of tasks finished so far, so the task being started has this value as its zero-based
     * position.
     */
    private int index = 0;
    private TaskConfig config;
    private TaskStartListener startListener = null;
    private TaskStepListener stepListener = null;

    public TaskQueue(Activity activity) {
        this.activity = activity;
        this.queue = new LinkedList<>();
    }

    public TaskQueue(Activity activity, String dialogMessage) {
        this(activity);

        withMessage(dialogMessage);
    }

    /**
     * Only onTaskFinished calls this after a task completes, so tasks never run at the same time.
     * When the queue is empty or the activity is finishing, the dialog is dismissed if one exists.
     */
    private void startNext() {
        if (queue.size() > 0 && !activity.isFinishing()) {
            Task task = queue.remove();
            task.setDetachedListener(this);
            task.execute(activity);

            if (startListener != null)
                startListener.onStart(task, index);

        } else if (this.running) {
            dialog.dismiss();
        }
    }

    /**
     * The queue is emptied before the size check, so no further task starts and, when running, the
     * dialog is dismissed.
     */
    private void clearAndStart() {
        queue.clear();

        if (queue.size() > 0 && !activity.isFinishing()) {
            Task task = queue.remove();
            task.setDetachedListener(this);
            task.execute(activity);

            if (startListener != null)
                startListener.onStart(task, index);

        } else if (this.running) {
            dialog.dismiss();
        }
    }

    public interface TaskStartListener {
        void onStart(Task task, int position);
    }

    public interface TaskStepListener {
        void onStep(Task task, int position);
    }
    public TaskQueue addTask(Task task) {
        if (this.config != null)
            task.setConfig(this.config);

        queue.add(task);

        return this;
    }

    public TaskQueue withMessage(String dialogMessage) {
        running = true;
        this.dialog = new LoadingDialog(this.activity, dialogMessage);

        return this;
    }

    @Override
    public void onTaskFinished(Task task, boolean success, boolean aborted) {
        // Detaches the finished task so it no longer calls back into this queue.
        task.setDetachedListener(null);

        if (success) {

            if (stepListener != null)
                stepListener.onStep(task, index);

            // Pre-increment, so the first finished task counts 1, with or without a dialog.
            ++index;
            if (dialog != null) {
                dialog.setProgress(index);
            }

            startNext();
        }

        if (aborted) {

            if (stepListener != null)
                stepListener.onStep(task, index);

            ++index;
            if (dialog != null) {
                dialog.setProgress(index);
            }

            clearAndStart();
        }
    }

    /**
     * Reads the dialog directly, so withMessage must have been called first.
     */
    public boolean isComplete() {
        return dialog.getProgress() == LoadingDialog.DONE;
    }

    /**
     * Re-syncs index from dialog progress and starts the next waiting task. Tasks are removed from
     * the queue when they start, so the finished ones are no longer in it.
     */
    public void resumeQueue() {
        if (running) {
            // if everything is done then there shouldn't be anything to resume, just return
            if (isComplete())
                return;

            // For example, dialog progress 3 means three tasks finished, so the next task starts
            // at position 3.
            index = dialog.getProgress();
        }

        if (queue.size() > 0) {
            startNext();
        }
    }

}
