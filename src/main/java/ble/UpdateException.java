/*
 * Checked exception carrying just a message; no cause or code is kept.
 */
package ble;

/**
 * A firmware update that failed.
 */
public final class UpdateException extends Exception {
    public UpdateException(String message) {
        super(message);
    }
}
