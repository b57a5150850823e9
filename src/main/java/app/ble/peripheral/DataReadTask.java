/*
 * Delivers one characteristic-read result to every listener registered on a Peripheral when run.
 * The constructor keeps the characteristic, the received bytes and the status. run copies the
 * peripheral's callback list under its lock, then calls onCharacteristicRead on each entry of the
 * copy outside the lock.
 */
package app.ble.peripheral;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import app.util.LogUtils;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public final class DataReadTask implements Runnable {
    public final Peripheral peripheral;
    public final BluetoothGattCharacteristic characteristic;
    public final byte[] value;
    public final int status;

    public DataReadTask(Peripheral peripheral, BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
        this.peripheral = peripheral;
        this.characteristic = characteristic;
        this.value = value;
        this.status = status;
    }

    @Override
    public final void run() {
        Peripheral peripheral = this.peripheral;
        var characteristic = this.characteristic;
        byte[] value = this.value;
        int status = this.status;

        List callbacks;
        // Copying under the lock lets listeners be added or removed while dispatch runs, without
        // the loop seeing the change.
        synchronized (peripheral.callbacks) {
            callbacks = new LinkedList(peripheral.callbacks);
        }
        // An exception from one listener ends the loop, so listeners after it miss this result;
        // the exception is logged, not rethrown.
        try {
            Iterator it = callbacks.iterator();
            while (it.hasNext()) {
                var listener = (PeripheralCallback) it.next();
                listener.onCharacteristicRead(characteristic, value, status);
            }
        } catch (Exception e) {
            LogUtils.logException(e, new StringBuilder("invokeDataRead failed: "), "Peripheral");
        }
    }
}
