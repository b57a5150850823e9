/*
 * Sets the device page's state text to the updater's state name and the transfer speed. For
 * example, a speed of 12.3 gives "name - 12.30kB/s", using the default locale's decimal mark.
 */
package app.setup;

import app.ble.peripheral.ProgressPollTask;

import com.melnobex.fota.BleDeviceActivity;

import util.Utils;

public final class SpeedTextUpdater
implements Runnable {
    public final ProgressPollTask target;
    public final double speed;

    @Override
    public final void run() {
        BleDeviceActivity bleDeviceActivity = (BleDeviceActivity) this.target.target;
        bleDeviceActivity.stateText.setText(Utils.stateName(bleDeviceActivity.updater.state) + " - " + String.format("%.2f", this.speed) + "kB/s");
    }

    public SpeedTextUpdater(ProgressPollTask progressPollTask, double d) {
        this.target = progressPollTask;
        this.speed = d;
    }
}
