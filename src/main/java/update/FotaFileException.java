/*
 * Checked exception that only carries its message to the caller.
 */
package update;

/**
 * A firmware file that is not in the FOTA format.
 */
public final class FotaFileException extends Exception {
    public FotaFileException(String message) {
        super(message);
    }
}
