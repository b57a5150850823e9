/*
 * Called outside the operation's lock, on whichever thread completes the operation.
 */
package app.ble.peripheral;

/**
 * Told once when an operation completes, with its result code (0 is success).
 */
public interface OperationListener {
    void onResult(Operation operation, int result);
}
