/*
 * Forwards transfer events from a peripheral to the device pages in its listener list. Each
 * handler copies the list under the list's lock and walks the copy, so pages can register or leave
 * in the meantime. An exception is logged and ends the walk.
 */
package app.setup;

import android.util.Log;

import app.ble.peripheral.TransferListener;

import java.util.LinkedList;
import java.util.List;

public final class PeripheralListener
implements TransferListener {
    @Override
    public final void onProgress(int from, int to) {
        FotaPeripheralImpl manager = this.manager;
        List list;
        synchronized (manager.listeners) {
            list = new LinkedList<>(manager.listeners);
        }
        try {
            // Each progress event posts DispatchTask mode 2 to that page's UI thread, which
            // refreshes the device info and the buttons there.
            for (BleDeviceRef bleDeviceRef : (List<BleDeviceRef>) list) {
                FotaPeripheralImpl.stateIndex(from);
                FotaPeripheralImpl.stateIndex(to);
                DispatchTask dispatchTask = new DispatchTask(2, bleDeviceRef);
                bleDeviceRef.activity.runOnUiThread(dispatchTask);
            }
        }
        catch (Exception exception) {
            Log.e("FotaPeripheralImpl", String.valueOf(exception.getMessage()));
        }
    }

    @Override
    public final void onFinished() {
        FotaPeripheralImpl manager = this.manager;
        List list;
        synchronized (manager.listeners) {
            list = new LinkedList<>(manager.listeners);
        }
        try {
            for (BleDeviceRef bleDeviceRef : (List<BleDeviceRef>) list) {
                bleDeviceRef.getClass();
            }
        }
        catch (Exception exception) {
            Log.e("FotaPeripheralImpl", String.valueOf(exception.getMessage()));
        }
    }

    @Override
    public final void onFailed() {
        FotaPeripheralImpl manager = this.manager;
        List list;
        synchronized (manager.listeners) {
            list = new LinkedList<>(manager.listeners);
        }
        try {
            for (BleDeviceRef bleDeviceRef : (List<BleDeviceRef>) list) {
                bleDeviceRef.getClass();
            }
        }
        catch (Exception exception) {
            Log.e("FotaPeripheralImpl", String.valueOf(exception.getMessage()));
        }
    }

    /**
     * The peripheral whose listeners are notified. Its listener list is shared with other threads
     * and is locked on itself.
     */
    public final FotaPeripheralImpl manager;

    public PeripheralListener(FotaPeripheralImpl fotaPeripheralImpl) {
        this.manager = fotaPeripheralImpl;
    }
}
