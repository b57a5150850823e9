package app.setup;

import com.melnobex.fota.PeripheralTableActivity;

/**
 * Entry type walked by FotaPeripheralManager.snapshotDevices.
 */
public final class PeripheralTableRef {
    public final PeripheralTableActivity activity;

    public PeripheralTableRef(PeripheralTableActivity peripheralTableActivity) {
        this.activity = peripheralTableActivity;
    }
}
