/*
 * Owns the peripheral map and the scanner for one application context. BleScanner fills the map
 * and calls notifyChanged, which runs every registered ManagerTask on the calling thread from a
 * copy of the list. The map is concurrent so it can be read while scan results are being added.
 */
package ble;

import android.content.Context;

import app.ble.peripheral.BleScanner;

import config.ManagerConfig;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the scanned peripherals by address and tells its listeners when they change.
 */
public class BlePeripheralManager {
    public final Context context;
    public final ManagerConfig config;
    public final Map<String, BlePeripheral> peripherals = new ConcurrentHashMap<>();
    public final List listeners = new LinkedList();
    public final BleScanner scanner;

    public BlePeripheralManager(Context context, ManagerConfig config) {
        // Keeping the application context means the manager does not hold an activity alive.
        this.context = context.getApplicationContext();
        this.config = config;
        this.scanner = new BleScanner(this);
    }

    public final void register(ManagerTask listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public final void startScanning() {
        scanner.start();
    }

    public final void stopScanning() {
        scanner.stop();
    }

    public final void clearPeripherals() {
        // Listeners are told after the clear, so they see the empty map.
        peripherals.clear();
        notifyChanged();
    }

    public final void notifyChanged() {
        List list;
        synchronized (listeners) {
            list = new LinkedList(listeners);
        }
        for (Object listener : list) {
            ((ManagerTask) listener).run();
        }
    }
}
