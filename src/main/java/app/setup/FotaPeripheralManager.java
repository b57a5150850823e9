/*
 * Extends the BLE manager with a shared current device and a list of PeripheralTableRef observers.
 * snapshotDevices copies that list under its lock and calls each observer on the copy, outside the
 * lock. The first exception is logged and the remaining observers are skipped.
 */
package app.setup;

import android.content.Context;
import android.util.Log;

import ble.BlePeripheralManager;

import config.ManagerConfig;

import java.util.LinkedList;
import java.util.List;

public final class FotaPeripheralManager
extends BlePeripheralManager {
    public LinkedList devices = new LinkedList();
    public PeripheralDevice currentDevice;

    public final void snapshotDevices() {
        List list;
        synchronized (this.devices) {
            list = new LinkedList<>(this.devices);
        }
        try {
            for (PeripheralTableRef peripheralTableRef : (List<PeripheralTableRef>) list) {
                peripheralTableRef.onDevicesChanged();
            }
        }
        catch (Exception exception) {
            Log.e("FotaPeripheralManager", String.valueOf(exception.getMessage()));
        }
    }

    public FotaPeripheralManager(Context context, ManagerConfig managerConfig) {
        super(context, managerConfig);
    }
}
