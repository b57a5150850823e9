/*
 * Carries one write or read outcome for a descriptor or characteristic and, when run, passes it to
 * the Peripheral's listeners. The kind field picks the path: 0 reports a descriptor write, 1 a
 * descriptor read, and any other value a characteristic write. The single value field holds
 * whichever Parcelable that path casts it back to, so the constructor must set kind and value
 * together.
 */
package app.ble.peripheral;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.os.Parcelable;

import app.util.LogUtils;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public final class DescriptorEventTask implements Runnable {
    public final int kind;
    public final Peripheral peripheral;
    public final Parcelable value;
    public final int status;

    /**
     * Stores the given kind as is, so the caller decides whether the descriptor is reported as
     * written (0) or read (1).
     */
    public DescriptorEventTask(Peripheral peripheral, int status, BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int kind) {
        this.kind = kind;
        this.peripheral = peripheral;
        this.status = status;
        this.value = descriptor;
    }

    /**
     * Always uses kind 2, which run treats as a characteristic write, casting value back to
     * BluetoothGattCharacteristic.
     */
    public DescriptorEventTask(Peripheral peripheral, BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        this.kind = 2;
        this.peripheral = peripheral;
        this.value = characteristic;
        this.status = status;
    }

    private final void invokeDescriptorWrite() {
        Peripheral peripheral = this.peripheral;
        int status = this.status;
        var descriptor = (BluetoothGattDescriptor) this.value;

        List callbacks;
        // Listeners are copied under the list's own lock so the calls below run without holding
        // it.
        synchronized (peripheral.callbacks) {
            callbacks = new LinkedList(peripheral.callbacks);
        }
        try {
            // An exception from one listener stops the loop for the rest and is logged rather than
            // rethrown.
            Iterator it = callbacks.iterator();
            while (it.hasNext()) {
                var listener = (PeripheralCallback) it.next();
                listener.onDescriptorWrite(descriptor, status);
            }
        } catch (Exception e) {
            LogUtils.logException(e, new StringBuilder("invokeDescriptorWrite failed: "), "Peripheral");
        }
    }

    private final void invokeDescriptorRead() {
        Peripheral peripheral = this.peripheral;

        List callbacks;
        synchronized (peripheral.callbacks) {
            callbacks = new LinkedList(peripheral.callbacks);
        }
        try {
            Iterator it = callbacks.iterator();
            while (it.hasNext()) {
                // PeripheralCallback has no descriptor-read hook
                var listener = (PeripheralCallback) it.next();
            }
        } catch (Exception e) {
            LogUtils.logException(e, new StringBuilder("invokeDescriptorRead failed: "), "Peripheral");
        }
    }

    @Override
    public final void run() {
        // Nested checks: kind 0 goes to the descriptor write path at the bottom, 1 to the
        // descriptor read path, and every other kind to the inline characteristic-write dispatch.
        int kind = this.kind;
        if (kind != 0) {
            if (kind != 1) {
                Peripheral peripheral = this.peripheral;
                var characteristic = (BluetoothGattCharacteristic) this.value;
                int status = this.status;

                List callbacks;
                synchronized (peripheral.callbacks) {
                    callbacks = new LinkedList(peripheral.callbacks);
                }
                try {
                    Iterator it = callbacks.iterator();
                    while (it.hasNext()) {
                        var listener = (PeripheralCallback) it.next();
                        listener.onCharacteristicWrite(characteristic, status);
                    }
                } catch (Exception e) {
                    LogUtils.logException(e, new StringBuilder("invokeDataWritten failed: "), "Peripheral");
                }
            } else {
                invokeDescriptorRead();
            }
        } else {
            invokeDescriptorWrite();
        }
    }
}
