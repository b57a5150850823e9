package app.ble.peripheral;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

/**
 * Channel for communication from the Peripheral class back to its listeners
 */
public abstract class PeripheralCallback {
    /**
     * Is called when a peripheral's connection state changes
     * @param gatt Android BluetoothGatt instance
     * @param state New connection state
     */
    public abstract void onConnectionStateChange(BluetoothGatt gatt, int state);

    /**
     * Is called when a peripheral provides new data for the provided characteristic
     * @param chr Characteristic the new data is for
     * @param data New data that was received
     * @param status Operation status
     */
    public void onCharacteristicRead(BluetoothGattCharacteristic chr, byte[] data, int status) {
    }

    /**
     * Is called when data has been written through the given characteristic
     * @param chr Characteristic data was written to
     * @param status Operation status
     */
    public void onCharacteristicWrite(BluetoothGattCharacteristic chr, int status) {
    }

    /**
     * Is called when a peripheral descriptor has been written
     * @param dsc Descriptor object that was written
     * @param status Operation status
     */
    public void onDescriptorWrite(BluetoothGattDescriptor dsc, int status) {
    }

    /**
     * Is called when a new service list has been retrieved
     * @param gatt Android BluetoothGatt instance
     */
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
    }

    /**
     * Is called when RSSI has been read
     * @param rssi The RSSI measurement
     */
    public void onReadRemoteRssi(int rssi) {
    }

    /**
     * Is called when the MTU has been changed
     */
    public void onMtuChanged() {
    }

    /**
     * Is called on a PHY update
     */
    public void onPhyUpdate() {
    }
}
