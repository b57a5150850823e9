/*
 * Runs page updates chosen by mode. Mode 0 stops the scan and posts true to the list's LiveData.
 * Mode 1 rebuilds the visible peripheral list from the manager and the saved filters, and any
 * other mode refreshes the device page. The target object must match the mode, since each path
 * casts it to a different type.
 */
package app.setup;

import android.bluetooth.BluetoothAdapter;

import ble.BlePeripheral;
import ble.BlePeripheralManager;

import com.melnobex.fota.BleDeviceActivity;
import com.melnobex.fota.PeripheralAdapter;
import com.melnobex.fota.PeripheralTableActivity;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public final class DispatchTask
implements Runnable {
    public final int mode;
    public final Object target;

    @Override
    public final void run() {
        switch (this.mode) {
            default: {
                this.dispatchDevice();
                return;
            }
            case 0: {
                this.scanStopped();
                return;
            }
            // Case 1 falls out of the switch into applyFilter.
            case 1:
        }
        this.applyFilter();
    }

    private void scanStopped() {
        PeripheralTableActivity peripheralTableActivity = (PeripheralTableActivity) this.target;
        peripheralTableActivity.stopScan();
        Boolean bl = Boolean.TRUE;
        peripheralTableActivity.peripheralLiveData.postValue(bl);
    }

    private void applyFilter() {
        PeripheralTableActivity peripheralTableActivity = (PeripheralTableActivity) this.target;
        // The preference defaults to true before Android 12. When it is set but location is off,
        // it is cleared to false.
        if (PermissionSetupActivity.prefs.getBoolean("location_is_not_required", !PermissionSetupActivity.isAndroid12OrLater())
                && !PermissionSetupActivity.isLocationEnabled(peripheralTableActivity.getApplication())) {
            PermissionSetupActivity.prefs.edit().putBoolean("location_is_not_required", false).apply();
        }
        // Nothing changes unless a scan is running and the adapter exists and is on.
        if (peripheralTableActivity.scanning) {
            BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
            if (defaultAdapter != null && defaultAdapter.isEnabled()) {
                PeripheralAdapter adapter = peripheralTableActivity.adapter;
                BlePeripheralManager peripheralManager = PeripheralTableActivity.peripheralManager;
                ArrayList arrayList = new ArrayList<>(peripheralManager.peripherals.values());
                boolean manufacturerDataOnly = PermissionSetupActivity.prefs.getBoolean("rsl_manufacturer_data", false);
                String nameFilter = PermissionSetupActivity.prefs.getString("rsl_device_name", "");
                LinkedList list = new LinkedList<>();
                // Peripherals the manager no longer holds are collected first and then removed in
                // one step, so the list is not changed while it is being iterated.
                List list2 = adapter.devices;
                for (PeripheralDevice peripheral : (List<PeripheralDevice>) list2) {
                    if (!arrayList.contains(peripheral)) {
                        list.add(peripheral);
                    }
                }
                list2.removeAll(list);
                for (PeripheralDevice peripheral : (ArrayList<PeripheralDevice>) arrayList) {
                    // A peripheral not yet shown is added if manufacturer-data-only is on and it
                    // has such data, if a non-empty name filter equals its name, or if neither
                    // filter is set. The conditions are ORed, so with both filters set, a
                    // peripheral matching only the name is still added. Peripherals already listed
                    // are not checked again.
                    if (!list2.contains(peripheral) && manufacturerDataOnly && ((BlePeripheral) peripheral).manufacturerData != null
                            || !list2.contains(peripheral) && !nameFilter.equals("") && nameFilter.equals(((BlePeripheral) peripheral).getDeviceName())
                            || !list2.contains(peripheral) && !manufacturerDataOnly && nameFilter.equals("")) {
                        list2.add(peripheral);
                    }
                }
                // list2 is the adapter's own list, changed in place, so the adapter only has to
                // redraw.
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void dispatchDevice() {
        BleDeviceRef bleDeviceRef = (BleDeviceRef) this.target;
        BleDeviceActivity bleDeviceActivity = bleDeviceRef.activity;
        bleDeviceActivity.refreshDeviceInfo();
        bleDeviceActivity.updateButtons();
    }

    public DispatchTask(int n, Object object) {
        this.mode = n;
        this.target = object;
    }
}
