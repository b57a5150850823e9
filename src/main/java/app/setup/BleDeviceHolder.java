package app.setup;

import app.ble.peripheral.PeripheralTask;

import com.melnobex.fota.BleDeviceActivity;

/**
 * Added to the scanner's listener list only while an update is running.
 */
public final class BleDeviceHolder {
    public final BleDeviceActivity activity;

    public BleDeviceHolder(BleDeviceActivity bleDeviceActivity) {
        this.activity = bleDeviceActivity;
    }

    /**
     * Shows the updater's progress on the page: bytes sent of total, and the state's name.
     */
    public final void onUpdateProgress(int sent, String stateName, int total) {
        activity.runOnUiThread(new PeripheralTask(this, sent, stateName, total));
    }
}
