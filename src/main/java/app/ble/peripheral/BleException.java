/*
 * Checked exception carrying just a message, so callers must declare or catch it.
 */
package app.ble.peripheral;

/**
 * A failed Bluetooth LE operation.
 */
public class BleException extends Exception {
    public BleException(String message) {
        super(message);
    }
}
