/*
 * Base for one-shot results. complete sets completed under the object's lock, then calls a copy of
 * the listeners outside it, so a listener may block or add others without holding the lock. A
 * listener added after completion is never called.
 */
package app.ble.peripheral;

import java.util.LinkedList;
import java.util.List;

/**
 * Something that completes once with a result code; later completions are ignored.
 */
public abstract class Operation {
    public final List listeners = new LinkedList();
    public boolean completed;

    public void complete(int result) {
        List list;
        synchronized (this) {
            if (completed) {
                return;
            }
            completed = true;
            list = new LinkedList(listeners);
        }
        for (Object listener : list) {
            ((OperationListener) listener).onResult(this, result);
        }
    }

    public final synchronized void addListener(OperationListener listener) {
        listeners.add(listener);
    }
}
