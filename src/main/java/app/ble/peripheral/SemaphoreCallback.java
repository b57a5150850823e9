/*
 * Bridges an asynchronous OperationListener result to a thread blocked on a Semaphore. When the
 * watched operation reports, the result goes into a shared one-element array and a permit is
 * released. Every kind takes the same path.
 */
package app.ble.peripheral;

import java.util.concurrent.Semaphore;

public final class SemaphoreCallback implements OperationListener {
    public final int kind;
    public final Operation target;
    public final int[] results;
    public final Semaphore semaphore;

    public SemaphoreCallback(GattOperation operation, int[] result, Semaphore semaphore, int kind) {
        this.kind = kind;
        this.target = operation;
        this.results = result;
        this.semaphore = semaphore;
    }

    @Override
    public final void onResult(Operation operation, int result) {
        switch (this.kind) {
            case 0: {
                // Results for any other operation are ignored, so the semaphore is released only
                // for the operation this callback watches.
                if (operation == this.target) {
                    // The result is written before release because a Semaphore release
                    // happens-before a successful acquire, so the waiting thread sees the stored
                    // value.
                    this.results[0] = result;
                    this.semaphore.release();
                    return;
                }
                return;
            }
            case 1: {
                if (operation == this.target) {
                    this.results[0] = result;
                    this.semaphore.release();
                    return;
                }
                return;
            }
            case 2: {
                if (operation == this.target) {
                    this.results[0] = result;
                    this.semaphore.release();
                    return;
                }
                return;
            }
            default: {
                if (operation == this.target) {
                    this.results[0] = result;
                    this.semaphore.release();
                    return;
                }
                return;
            }
        }
    }
}
