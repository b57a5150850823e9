/*
 * Adds what a scanned device needs to Peripheral. update refreshes the RSSI, manufacturer data and
 * advertised name from each scan record. connect, write and disconnect drive the link through
 * blocking execute calls, each waiting for its GattOperation. connect must reach state 6 before
 * write, since writeCharacteristic is set only during connect. Any failed connect step closes the
 * gatt and returns to state 1 before throwing.
 */
package ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;

import advertising.AdvertisementData;

import app.ble.peripheral.GattOperation;
import app.ble.peripheral.Peripheral;
import app.ble.peripheral.PeripheralError;

import java.util.UUID;

/**
 * A scanned device with its latest advertisement, and the link to its serial service (one write
 * and one notify characteristic).
 */
public class BlePeripheral extends Peripheral {
    public static final UUID SERIAL_SERVICE = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID SERIAL_WRITE = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID SERIAL_NOTIFY = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");

    public int rssi;
    /**
     * The advertised manufacturer data as hex, or null when the device sends none.
     */
    public String manufacturerData;
    public String advertisedName;
    public BluetoothGattCharacteristic writeCharacteristic;

    public BlePeripheral(Context context, BluetoothDevice device) {
        super(context, device);
    }

    public void update(ScanResult result) {
        rssi = result.getRssi();
        ScanRecord record = result.getScanRecord();
        if (record != null) {
            // Parsing starts at offset 0 of the raw record. Both fields are replaced on every
            // record, so a field missing from the latest record is not carried over from earlier
            // ones.
            AdvertisementData advertisement = new AdvertisementData(record.getBytes(), 0);
            manufacturerData = advertisement.manufacturer.value;
            advertisedName = advertisement.localName.value;
        }
    }

    /**
     * The name the system knows the device by.
     */
    public String getName() {
        return device.getName();
    }

    /**
     * The name in the device's advertisement.
     */
    public String getDeviceName() {
        return advertisedName;
    }

    /**
     * Connects, discovers the services, asks for a larger MTU, turns the serial notifications on
     * and reads the RSSI. On a failed step the link is closed and PeripheralError is thrown.
     */
    public void connect() throws InterruptedException, PeripheralError {
        setState(2);
        // Each step blocks until its GattOperation finishes; a non-zero result closes the link and
        // throws through step.
        step(new GattOperation(this, GattOperation.CONNECT, null, null));
        setState(3);
        step(new GattOperation(this, GattOperation.DISCOVER, null, null));
        // Without the serial service the link is closed, and PeripheralError is thrown with code 0
        // since no GATT status caused it.
        BluetoothGattService service = gatt.getService(SERIAL_SERVICE);
        if (service == null) {
            close();
            throw new PeripheralError("No serial service", 0);
        }
        // Stored for write, which has no other way to reach the characteristic.
        writeCharacteristic = service.getCharacteristic(SERIAL_WRITE);
        setState(4);
        step(new GattOperation(this, GattOperation.MTU, null, null));
        setState(5);
        step(new GattOperation(this, GattOperation.NOTIFY, service.getCharacteristic(SERIAL_NOTIFY), null));
        // The RSSI is read while still in state 5; state 6 is set only after every step has
        // succeeded.
        step(new GattOperation(this, GattOperation.RSSI, null, null));
        setState(6);
    }

    public void disconnect() throws InterruptedException {
        // With no gatt there is nothing to disconnect, and the state is left as it is.
        if (gatt != null) {
            setState(7);
            execute(new GattOperation(this, GattOperation.DISCONNECT, null, null));
        }
    }

    /**
     * Writes to the serial service's write characteristic and waits for the write to complete.
     */
    public void write(byte[] data) throws InterruptedException, PeripheralError {
        // For example, status 257 when the stack refused the write, or 2 when the controller timed
        // it out.
        int status = execute(new GattOperation(this, GattOperation.WRITE, writeCharacteristic, data));
        if (status != 0) {
            throw new PeripheralError("Write failed: " + status, status);
        }
    }

    /**
     * Used only by connect. A failure closes the link before throwing, so a caller never holds a
     * half-open gatt after PeripheralError.
     */
    private void step(GattOperation operation) throws InterruptedException, PeripheralError {
        int status = execute(operation);
        if (status != 0) {
            close();
            throw new PeripheralError("Connect step " + operation.kind + " failed: " + status, status);
        }
    }

    /**
     * Releases the gatt and clears the field, so the next connect starts from a fresh connectGatt.
     * State 1 is set in either case.
     */
    private void close() {
        if (gatt != null) {
            gatt.close();
            gatt = null;
        }
        setState(1);
    }
}
