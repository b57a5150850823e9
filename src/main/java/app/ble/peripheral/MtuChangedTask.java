/*
 * Applies a negotiated MTU to a Peripheral, then tells each of its listeners that the MTU changed.
 */
package app.ble.peripheral;

import android.bluetooth.BluetoothGatt;

import app.util.LogUtils;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public final class MtuChangedTask implements Runnable {
    public final Peripheral peripheral;
    public final int status;
    public final int mtu;

    public MtuChangedTask(Peripheral peripheral, int status, int value) {
        this.peripheral = peripheral;
        this.status = status;
        this.mtu = value;
    }

    @Override
    public final void run() {
        Peripheral peripheral = this.peripheral;
        int status = this.status;
        int mtu = this.mtu;

        // Only a successful negotiation changes the payload size, but listeners are notified
        // either way. Subtracting 3 leaves room for the ATT header, so an MTU of 23 gives 20, the
        // same value the disconnect path resets to.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            peripheral.maxPayloadSize = mtu - 3;
        }

        List callbacks;
        synchronized (peripheral.callbacks) {
            callbacks = new LinkedList(peripheral.callbacks);
        }

        try {
            Iterator it = callbacks.iterator();
            while (it.hasNext()) {
                PeripheralCallback c = (PeripheralCallback) it.next();
                c.onMtuChanged();
            }
        } catch (Exception ex) {
            LogUtils.logException(ex, new StringBuilder("onMtuChanged failed: "), "Peripheral");
        }
    }
}
