/*
 * Serializes the tasks of one peripheral. add appends under the controller's lock and releases a
 * permit on taskThreadWakeupEvent. prepareTask makes the controller a listener and arms a one-shot
 * timer for the task's timeout. onResult clears currentTask and releases another permit when the
 * task in progress finishes.
 */
package app.ble.peripheral;

import androidx.activity.d_2;

import java.util.LinkedList;
import java.util.Timer;
import java.util.concurrent.Semaphore;

/**
 * Runs queued tasks one at a time on its own thread (d_2 case 13). A task that does not complete
 * within its timeout is completed with 2.
 */
public final class TaskController implements OperationListener {
    public final Semaphore taskThreadWakeupEvent = new Semaphore(0);
    public final LinkedList taskQueue = new LinkedList();
    public volatile Task currentTask;
    /**
     * A daemon timer, so pending timeouts do not keep the process alive.
     */
    public final Timer timer = new Timer(true);

    public TaskController() {
        Thread thread = new Thread(new d_2(13, this), "TaskController");
        thread.setDaemon(true);
        thread.start();
    }

    public final void add(Task task) {
        synchronized (this) {
            taskQueue.add(task);
        }
        taskThreadWakeupEvent.release();
    }

    public final void prepareTask(Task task) {
        task.addListener(this);
        timer.schedule(new ProgressPollTask(1, task), task.timeout);
    }

    @Override
    public final void onResult(Operation operation, int result) {
        // Identity check: a result from any task other than currentTask, such as a late
        // completion, releases no permit.
        if (operation == currentTask) {
            currentTask = null;
            taskThreadWakeupEvent.release();
        }
    }
}
