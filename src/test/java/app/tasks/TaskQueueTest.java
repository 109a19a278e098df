/*
 * Checks TaskQueue's ordering with tasks that only note their start, while each test calls finish
 * by hand to play the end of a task. The queue's constructor is expected to show a LoadingDialog
 * whose progress counts finished tasks and which closes when the queue completes.
 */
package app.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.cyroza.cubemeteo.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TaskQueueTest {
    private final List<String> started = new ArrayList<>();
    private TaskQueue queue;
    private LoadingDialog dialog;

    /** Notes its start; the test reports its end. */
    private class StepTask extends Task {
        private final String name;

        StepTask(String name) {
            this.name = name;
        }

        @Override
        public void execute(Activity activity) {
            started.add(name);
        }
    }

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        queue = new TaskQueue(activity, "Chargement des données…");
        // The queue built the dialog just above, so the latest dialog is that LoadingDialog.
        dialog = (LoadingDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void runsTasksOneAtATimeAndDismissesTheDialogAtTheEnd() {
        StepTask a = new StepTask("a"), b = new StepTask("b"), c = new StepTask("c");
        queue.addTask(a).addTask(b).addTask(c).resumeQueue();
        assertTrue(dialog.isShowing());
        assertEquals("Chargement des données…", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        // resumeQueue starts only the first task; the next waits for its finish.
        assertEquals(List.of("a"), started);

        // finish reaches the listener the queue set, which starts b and counts one finished task.
        a.finish(true, false);
        assertEquals(List.of("a", "b"), started);
        assertEquals(1, dialog.getProgress());
        b.finish(true, false);
        assertEquals(2, dialog.getProgress());
        c.finish(true, false);

        assertEquals(List.of("a", "b", "c"), started);
        // With no task left, the dialog must be closed and the queue complete.
        assertFalse(dialog.isShowing());
        assertTrue(queue.isComplete());
    }

    @Test
    public void abortedTaskDropsTheRest() {
        StepTask a = new StepTask("a"), b = new StepTask("b");
        queue.addTask(a).addTask(b).addTask(new StepTask("c")).resumeQueue();
        a.finish(true, false);
        // aborted set ends the queue at once: c never starts and the dialog closes.
        b.finish(false, true);

        assertEquals(List.of("a", "b"), started);
        assertFalse(dialog.isShowing());
        assertTrue(queue.isComplete());
    }

    @Test
    public void resumeStartsTheNextWaitingTaskAndDoesNothingWhenComplete() {
        StepTask a = new StepTask("a"), b = new StepTask("b"), c = new StepTask("c");
        queue.addTask(a).addTask(b).addTask(c).resumeQueue();
        a.finish(true, false);
        // b is cut off by a pause: it reports neither flag, so nothing further starts
        b.finish(false, false);
        assertEquals(List.of("a", "b"), started);

        // resumeQueue goes on with c rather than running b again.
        queue.resumeQueue();
        assertEquals(List.of("a", "b", "c"), started);
        c.finish(true, false);
        assertFalse(dialog.isShowing());

        // Once the queue is complete it ignores new tasks: d is added but never starts.
        queue.addTask(new StepTask("d")).resumeQueue();
        assertEquals(List.of("a", "b", "c"), started);
    }
}
