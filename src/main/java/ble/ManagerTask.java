/*
 * A Runnable whose behaviour depends on kind. Only kind 3 does anything here, and target must then
 * be a FotaPeripheralManager, or run throws ClassCastException.
 */
package ble;

import app.setup.FotaPeripheralManager;

/**
 * A change listener of BlePeripheralManager. Kind 3 hands the change on to the
 * FotaPeripheralManager's entries.
 */
public final class ManagerTask implements Runnable {
    public final int kind;
    public final Object target;

    public ManagerTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        if (kind == 3) {
            ((FotaPeripheralManager) target).snapshotDevices();
        }
    }
}
