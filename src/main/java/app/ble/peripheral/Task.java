/*
 * Set timeout before TaskController.prepareTask runs, which reads it once to schedule the task's
 * timer.
 */
package app.ble.peripheral;

/**
 * An operation that TaskController starts when it is its turn. It must complete within timeout ms.
 */
public abstract class Task extends Operation {
    public long timeout = 5000L;

    public abstract void start(TaskController controller) throws Exception;
}
