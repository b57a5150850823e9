/*
 * Extends the serial peripheral with what device pages show. setState forwards every transition,
 * with its previous state, to stateListener. Scan updates also record the address type and the
 * advertised TX power, and RSSI readings are kept in rssiInfo.
 */
package app.setup;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Build;

import ble.BlePeripheral;

import java.util.LinkedList;
import java.util.List;

/**
 * The app's peripheral: device pages listen to it (BleDeviceRef entries in listeners), and each
 * state change goes to its PeripheralListener.
 */
public final class FotaPeripheralImpl extends BlePeripheral implements PeripheralDevice {
    public final List listeners = new LinkedList();
    public final PeripheralListener stateListener = new PeripheralListener(this);
    public String addressInfo;
    public Integer txPowerInfo;
    public Integer rssiInfo;

    public FotaPeripheralImpl(Context context, BluetoothDevice device) {
        super(context, device);
    }

    /**
     * The status shown for a peripheral state; both use the same codes.
     */
    public static int statusOf(int state) {
        return state;
    }

    /**
     * 1 while the link is up (states 3 to 6), 0 otherwise.
     */
    public static int stateIndex(int state) {
        // For example, 2 (connecting) and 7 (disconnecting) both give 0, while 6 (ready) gives 1.
        return state >= 3 && state <= 6 ? 1 : 0;
    }

    public final int getConnectionState() {
        return getState();
    }

    @Override
    public final void setState(int state) {
        // The previous state is read before the change, so the listener gets both ends of the
        // transition.
        int previous = getState();
        super.setState(state);
        stateListener.onProgress(previous, state);
    }

    @Override
    public final void update(ScanResult result) {
        super.update(result);
        // getAddressType exists only from API level 35, so on older systems addressInfo stays
        // null.
        if (Build.VERSION.SDK_INT >= 35) {
            addressInfo = device.getAddressType() == BluetoothDevice.ADDRESS_TYPE_RANDOM ? "random" : "public";
        }
        ScanRecord record = result.getScanRecord();
        // ScanRecord gives Integer.MIN_VALUE when no TX power is advertised, so the last
        // advertised value is kept instead.
        if (record != null && record.getTxPowerLevel() != Integer.MIN_VALUE) {
            txPowerInfo = record.getTxPowerLevel();
        }
    }

    @Override
    public final void updateRssi(int rssi) {
        // Both fields take the reading; rssiInfo stays null until the first one arrives.
        this.rssi = rssi;
        rssiInfo = rssi;
    }
}
