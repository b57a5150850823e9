/*
 * Peripheral failure exception built from a message passed up to BleException.
 */
package app.ble.peripheral;

public final class PeripheralError extends BleException {
    public PeripheralError(String message, int status) {
        super(message);
    }
}
