/*
 * TimerTask with two jobs picked by kind. Kind 1 completes an Operation with result 2. Any other
 * kind turns the change in a BleDeviceActivity's signalLevel since the last run into kilobytes,
 * shown through SpeedTextUpdater on the UI thread.
 */
package app.ble.peripheral;

import app.setup.SpeedTextUpdater;
import com.melnobex.fota.BleDeviceActivity;

import java.util.Timer;
import java.util.TimerTask;

public final class ProgressPollTask extends TimerTask {
    public final int kind;
    public final Object target;

    public ProgressPollTask(int kind, Object target) {
        super();
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 1: {
                ((Operation) this.target).complete(2);
                return;
            }
            default: {
                Timer timer;
                int delta;
                // The read, the baseline update and the zero check share the refreshTimer lock
                // that PeripheralTask holds when it writes signalLevel. The baseline moves even
                // when the level is 0.
                synchronized (timer = ((BleDeviceActivity) this.target).refreshTimer) {
                    delta = ((BleDeviceActivity) this.target).signalLevel - ((BleDeviceActivity) this.target).lastSignalLevel;
                    ((BleDeviceActivity) this.target).lastSignalLevel = ((BleDeviceActivity) this.target).signalLevel;
                    if (((BleDeviceActivity) this.target).signalLevel == 0) {
                        return;
                    }
                }
                if (delta != 0) {
                    // Example: a delta of 2048 gives 2.0.
                    double kilobytes = (double) delta / 1024.0;
                    ((BleDeviceActivity) this.target).runOnUiThread(new SpeedTextUpdater(this, kilobytes));
                }
                return;
            }
        }
    }
}
