/*
 * Runs the firmware update and its UI follow-ups by mode. Mode 0 runs on a background thread: it
 * starts a once-a-second progress poll, registers the page's progress listener and runs the update
 * on the current device. It then removes the listener, cancels the timer and posts a follow-up
 * UpdateTask to the UI thread. Modes 1, 2, 3 and any other mode each only refresh the device info.
 */
package app.setup;

import android.util.Log;

import ble.BlePeripheral;
import app.ble.peripheral.ProgressPollTask;
import ble.UpdateException;

import com.melnobex.fota.BleDeviceActivity;
import com.melnobex.fota.PeripheralTableActivity;

import tasks.ActivityTask;

import update.BleScanner;
import update.UpdateOptions;

import java.util.Timer;

public final class UpdateTask
implements Runnable {
    @Override
    public final void run() {
        switch (this.mode) {
            default: {
                this.initialDisconnect();
                return;
            }
            case 1: {
                this.deviceConnected();
                return;
            }
            case 2: {
                this.disconnectedAfterUpdate();
                return;
            }
            case 0: {
                this.executeUpdate();
                return;
            }
            case 3: {
                this.disconnectedAfterError();
            }
        }
    }

    private void executeUpdate() {
        BleDeviceActivity bleDeviceActivity = this.activity;
        PeripheralDevice peripheralDevice = PeripheralTableActivity.peripheralManager.currentDevice;
        // With no current device, nothing is started and no follow-up is posted.
        if (peripheralDevice != null) {
            boolean updated;
            try {
                try {
                    // The speed of this update is measured from 0, not from the last one's total.
                    bleDeviceActivity.lastSignalLevel = 0;
                    (bleDeviceActivity.refreshTimer = new Timer()).scheduleAtFixedRate(new ProgressPollTask(2, bleDeviceActivity), 1000L, 1000L);
                    UpdateOptions updateOptions = new UpdateOptions();
                    updateOptions.file = bleDeviceActivity.advertisementData;
                    BleScanner bleScanner = bleDeviceActivity.updater;
                    BleDeviceHolder bleDeviceHolder = bleDeviceActivity.updateListener;
                    // The listener list is shared across threads, so it is added to under its own
                    // lock. The update listener stays registered only for the duration of the
                    // update.
                    synchronized (bleScanner.listeners) {
                        bleScanner.listeners.add(bleDeviceHolder);
                    }
                    BlePeripheral blePeripheral = (BlePeripheral) peripheralDevice;
                    try {
                        // Any failure of the update is rethrown as UpdateException carrying only
                        // the message, so the handler below logs and reports every failure the
                        // same way.
                        bleScanner.update(blePeripheral, updateOptions);
                    }
                    catch (Exception exception) {
                        throw new UpdateException(exception.getMessage());
                    }
                    updated = true;
                }
                catch (Exception exception) {
                    Log.e("BleDeviceActivity", "update failed" + exception.getMessage());
                    bleDeviceActivity.runOnUiThread(new ActivityTask(bleDeviceActivity, 4, exception));
                    updated = false;
                }
            }
            catch (Throwable throwable) {
                bleDeviceActivity.updater.removeListener(bleDeviceActivity.updateListener);
                // The cancelled timer stays the lock of progress posts still queued on the UI thread.
                bleDeviceActivity.refreshTimer.cancel();
                bleDeviceActivity.runOnUiThread(new UpdateTask(bleDeviceActivity, 3));
                throw throwable;
            }
            // The listener is removed and the timer stopped before the follow-up is posted, so no
            // further polls are scheduled once the refresh is queued.
            bleDeviceActivity.updater.removeListener(bleDeviceActivity.updateListener);
            bleDeviceActivity.refreshTimer.cancel();
            bleDeviceActivity.runOnUiThread(new UpdateTask(bleDeviceActivity, updated ? 1 : 2));
        }
    }

    private void initialDisconnect() {
        this.activity.refreshDeviceInfo();
    }

    private void deviceConnected() {
        this.activity.refreshDeviceInfo();
    }

    private void disconnectedAfterUpdate() {
        this.activity.refreshDeviceInfo();
    }

    private void disconnectedAfterError() {
        this.activity.refreshDeviceInfo();
    }

    public final int mode;

    public UpdateTask(BleDeviceActivity bleDeviceActivity, int n) {
        this.mode = n;
        this.activity = bleDeviceActivity;
    }

    public final BleDeviceActivity activity;
}
