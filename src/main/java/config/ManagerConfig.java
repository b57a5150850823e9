/*
 * Factory hook; BleScanner calls it once per new address, with the manager's application context.
 */
package config;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import ble.BlePeripheral;

/**
 * Tells BlePeripheralManager what peripheral to create for a newly seen device.
 */
public interface ManagerConfig {
    BlePeripheral createPeripheral(Context context, BluetoothDevice device);
}
