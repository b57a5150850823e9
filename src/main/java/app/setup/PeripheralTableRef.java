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

    /**
     * Hands a change of the manager's peripherals on to the list page, on its UI thread.
     */
    public final void onDevicesChanged() {
        activity.runOnUiThread(new DispatchTask(1, activity));
    }
}
