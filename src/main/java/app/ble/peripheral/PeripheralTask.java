/*
 * Runnable that runs one of three deferred jobs, chosen by which constructor built it: a
 * connection-state change for a Peripheral, an RSSI read result for a Peripheral, or a progress
 * update on a BleDeviceHolder's activity. Fields are reused per kind: rssi holds the new
 * connection state for kind 0 and a count for kind 2, and status holds a signal level for kind 2.
 * Both Peripheral paths copy the callback list before calling out. The progress path shares
 * signalLevel with a timer task through the refreshTimer lock.
 */
package app.ble.peripheral;

import android.bluetooth.BluetoothGatt;
import android.util.Log;
import android.widget.ProgressBar;

import app.setup.BleDeviceHolder;
import app.util.LogUtils;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public final class PeripheralTask implements Runnable {
    public final int kind;
    public final Object target;
    public final Object payload;
    public final int status;
    public final int rssi;

    /**
     * Kind 0: newState is kept in rssi and the gatt in payload for invokeStateChanged.
     */
    public PeripheralTask(Peripheral peripheral, int status, int newState, BluetoothGatt gatt) {
        this.kind = 0;
        this.target = peripheral;
        this.status = status;
        this.rssi = newState;
        this.payload = gatt;
    }

    public PeripheralTask(Peripheral peripheral, BluetoothGatt gatt, int status, int rssi) {
        this.kind = 1;
        this.target = peripheral;
        this.payload = gatt;
        this.status = status;
        this.rssi = rssi;
    }

    /**
     * Kind 2: signalLevel goes to status, deviceName to payload, and the last argument to rssi,
     * which run uses as the divisor for the progress percentage.
     */
    public PeripheralTask(BleDeviceHolder activity, int signalLevel, String deviceName, int scanner) {
        this.kind = 2;
        this.target = activity;
        this.status = signalLevel;
        this.payload = deviceName;
        this.rssi = scanner;
    }

    private final void invokeStateChanged() {
        Peripheral self = (Peripheral) this.target;
        // The new connection state, which the callbacks and the checks below are about.
        int status = this.rssi;
        var gatt = (BluetoothGatt) this.payload;

        List callbacks;
        synchronized (self.lock) {
            callbacks = new LinkedList(self.callbacks);
        }
        try {
            Iterator it = callbacks.iterator();
            while (it.hasNext()) {
                var listener = (PeripheralCallback) it.next();
                listener.onConnectionStateChange(gatt, status);
            }
        } catch (Exception e) {
            LogUtils.logException(e, new StringBuilder("invokeStateChanged failed: "), "Peripheral");
        }

        // Only new state 0 (disconnected) runs the disconnect cleanup. Any other state keeps the
        // gatt open, and state 3 (disconnecting) also sets state 7.
        if (status != 0) {
            if (status == 3) {
                self.setState(7);
            }
            return;
        }

        // Read before setState(1) overwrites it. A previous state of 7 means a state-3 event came
        // first, and in that case onDisconnected receives false.
        int previousState = self.getState();
        BluetoothGatt savedGatt = self.gatt;
        if (savedGatt != null) {
            try {
                savedGatt.close();
            } catch (Exception e) {
                Log.w("Peripheral", "Failed to close BluetoothGatt: " + e.getMessage());
            } finally {
                // Cleared in finally so the peripheral drops the gatt even when close throws.
                self.gatt = null;
            }
        }
        // Resets the payload size to 20, the value an MTU of 23 yields in MtuChangedTask.
        self.maxPayloadSize = 20;
        self.setState(1);
        self.onDisconnected(previousState != 7);
    }

    private final void invokeReadRemoteRssi() {
        Peripheral peripheral = (Peripheral) this.target;
        int status = this.status;
        int rssi = this.rssi;

        List callbacks;
        synchronized (peripheral.callbacks) {
            callbacks = new LinkedList(peripheral.callbacks);
        }
        try {
            Iterator it = callbacks.iterator();
            while (it.hasNext()) {
                var listener = (PeripheralCallback) it.next();
                listener.onReadRemoteRssi(rssi);
            }
        } catch (Exception e) {
            LogUtils.logException(e, new StringBuilder("invokeReadRemoteRssi failed: "), "Peripheral");
        }
        // updateRssi receives the rssi, and only when the read succeeded (status 0).
        if (status == 0) {
            peripheral.updateRssi(rssi);
        }
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                invokeStateChanged();
                return;
            }
            case 1: {
                invokeReadRemoteRssi();
                return;
            }
            default: {
                var holder = (BleDeviceHolder) this.target;
                int signalLevel = this.status;
                var deviceName = (String) this.payload;
                int discoveryCount = this.rssi;

                // A signal level of 0 also shows the device name in the activity's state text.
                if (signalLevel == 0) {
                    holder.activity.stateText.setText(deviceName);
                }
                ProgressBar bar;
                // A count of 0 sets the bar to 0 and skips the division below.
                if (discoveryCount == 0) {
                    bar = holder.activity.progressBar;
                    discoveryCount = 0;
                } else {
                    // Written under refreshTimer so ProgressPollTask reads signalLevel and updates
                    // lastSignalLevel consistently.
                    synchronized (holder.activity.refreshTimer) {
                        holder.activity.signalLevel = signalLevel;
                    }
                    bar = holder.activity.progressBar;
                    // Percentage of the count reached: with a count of 200 and a signal level of
                    // 50, 100.0 / 200 * 50 = 25.
                    discoveryCount = (int) Math.round((100.0 / this.rssi) * signalLevel);
                }
                bar.setProgress(discoveryCount);
                return;
            }
        }
    }
}
