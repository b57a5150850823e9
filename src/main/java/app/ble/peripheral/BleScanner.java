/*
 * Turns LE scan callbacks into updates of the manager's peripheral map. The callback only enqueues
 * ScanResults, and a daemon thread is started in the constructor with this scanner.
 * handleScanResult creates or refreshes the BlePeripheral keyed by device address and then
 * notifies the manager's listeners. start and stop look up the default adapter's scanner each time
 * and pass the same scanCallback instance, which is what stopScan matches on.
 */
package app.ble.peripheral;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;

import androidx.activity.j_2;

import ble.BlePeripheral;
import ble.BlePeripheralManager;

import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * LE scanner of a BlePeripheralManager. Results are queued and worked off on its own thread
 * (j_2 case 11), which keeps the scan callback short.
 */
public final class BleScanner {
    public final BlePeripheralManager manager;
    /**
     * Raw unbounded queue; it holds ScanResult objects from both single and batch callbacks.
     */
    public final LinkedBlockingQueue scanResults = new LinkedBlockingQueue();

    public final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            scanResults.add(result);
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            scanResults.addAll(results);
        }
    };

    public BleScanner(BlePeripheralManager manager) {
        this.manager = manager;
        // A daemon thread does not keep the process alive; exactly one is started per scanner.
        Thread thread = new Thread(new j_2(11, this), "BleScanner");
        thread.setDaemon(true);
        thread.start();
    }

    public final void start() {
        BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
        // A null filter list scans for every device, and low-latency mode trades power for faster
        // results.
        scanner.startScan(null, settings, scanCallback);
    }

    public final void stop() {
        BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        // getBluetoothLeScanner gives null while Bluetooth is off, which stop reports as
        // IllegalStateException.
        if (scanner == null) {
            throw new IllegalStateException("Bluetooth is off");
        }
        scanner.stopScan(scanCallback);
    }

    /**
     * Creates the peripheral of a newly seen device, updates it from the result and tells the
     * manager's listeners.
     */
    public final void handleScanResult(ScanResult result) {
        BluetoothDevice device = result.getDevice();
        // The address is the map key, so one device keeps one peripheral object across all its
        // results, and the config decides which subclass is created.
        BlePeripheral peripheral = manager.peripherals.get(device.getAddress());
        if (peripheral == null) {
            peripheral = manager.config.createPeripheral(manager.context, device);
            manager.peripherals.put(device.getAddress(), peripheral);
        }
        peripheral.update(result);
        // Listeners are told after every result, even when nothing they show has changed.
        manager.notifyChanged();
    }
}
