/*
 * Mutable holder; its single field must be set before an update starts.
 */
package update;

import firmware.FotaFile;

/**
 * What update.BleScanner.update sends.
 */
public final class UpdateOptions {
    public FotaFile file;
}
