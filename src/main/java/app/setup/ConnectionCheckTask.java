/*
 * Toggles the shared manager's current peripheral on a background thread: if its connection state
 * maps to index 1 it disconnects, otherwise it connects. With no current device nothing happens,
 * and any exception is printed rather than propagated.
 */
package app.setup;

import ble.BlePeripheral;

import com.melnobex.fota.PeripheralTableActivity;

public final class ConnectionCheckTask
implements Runnable {
    @Override
    public final void run() {
        try {
            PeripheralDevice peripheralDevice = PeripheralTableActivity.peripheralManager.currentDevice;
            if (peripheralDevice != null) {
                // Toggles the connection depending on the current state
                if (FotaPeripheralImpl.stateIndex(((FotaPeripheralImpl) peripheralDevice).getConnectionState()) == 1) {
                    ((BlePeripheral) peripheralDevice).disconnect();
                } else {
                    ((BlePeripheral) peripheralDevice).connect();
                }
            }
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
