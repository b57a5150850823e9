/*
 * Notifies each listener of a Peripheral that a PHY update happened, through the no-argument
 * onPhyUpdate.
 */
package app.ble.peripheral;

import app.util.LogUtils;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public final class PhyUpdateTask implements Runnable {
    public final Peripheral peripheral;

    public PhyUpdateTask(Peripheral peripheral, int txPhy, int rxPhy, int status) {
        this.peripheral = peripheral;
    }

    @Override
    public final void run() {
        Peripheral peripheral = this.peripheral;

        List callbacks;
        // The list is copied under its lock, then each listener is called outside it; an exception
        // ends the loop and is logged.
        synchronized (peripheral.callbacks) {
            callbacks = new LinkedList(peripheral.callbacks);
        }
        try {
            Iterator it = callbacks.iterator();
            while (it.hasNext()) {
                var listener = (PeripheralCallback) it.next();
                listener.onPhyUpdate();
            }
        } catch (Exception e) {
            LogUtils.logException(e, new StringBuilder("onPhyUpdate failed: "), "Peripheral");
        }
    }
}
