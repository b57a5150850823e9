/*
 * Implements ManagerConfig so that every createPeripheral call builds a new FotaPeripheralImpl
 * from the given context and Bluetooth device.
 */
package ui;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import app.setup.FotaPeripheralImpl;

import ble.BlePeripheral;

import config.ManagerConfig;

public final class IdSource implements ManagerConfig {
    @Override
    public BlePeripheral createPeripheral(Context context, BluetoothDevice device) {
        return new FotaPeripheralImpl(context, device);
    }
}
