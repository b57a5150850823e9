/*
 * Holds the GATT state of one device. gattCallback receives every system GATT event and hands it
 * to a task object run at once on the callback thread. The exception is service discovery, which
 * it passes itself to a copy of the registered PeripheralCallbacks. Requests go through execute,
 * which queues a GattOperation on this peripheral's own TaskController and blocks the caller until
 * the result arrives. A CONNECT operation sets gatt and BlePeripheral clears it on close, so every
 * other kind needs a live gatt.
 */
package app.ble.peripheral;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Context;
import android.util.Log;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Semaphore;

/**
 * Wraps the BluetoothGatt of one device. Each GATT event goes to the task classes, which tell the
 * registered PeripheralCallbacks; GATT requests run one at a time through the TaskController.
 * States: 1 disconnected, 2 connecting, 3 discovering, 4 MTU, 5 notifications on, 6 ready,
 * 7 disconnecting.
 */
public class Peripheral {
    public final Object lock = new Object();
    /**
     * Raw list of PeripheralCallback. Every access locks on the list itself, and dispatch iterates
     * a copy.
     */
    public final List callbacks = new LinkedList();
    public final Context context;
    public final BluetoothDevice device;
    public final TaskController controller = new TaskController();
    /**
     * Volatile because a CONNECT writes it on the controller's thread, while callers and GATT
     * callbacks read it on others.
     */
    public volatile BluetoothGatt gatt;
    /**
     * FrameEncoder cuts every serial write into pieces of at most this many bytes.
     */
    public int maxPayloadSize = 20;
    /**
     * Starts at 1 (disconnected). Volatile so getState sees changes made on GATT and worker
     * threads.
     */
    private volatile int state = 1;

    public final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            new PeripheralTask(Peripheral.this, status, newState, gatt).run();
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            List list;
            synchronized (callbacks) {
                // The copy is taken under the lock and iterated outside it, so a callback that
                // removes itself, as GattOperation does on completion, does not break the loop.
                list = new LinkedList(callbacks);
            }
            for (Object callback : list) {
                ((PeripheralCallback) callback).onServicesDiscovered(gatt, status);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            new DataReadTask(Peripheral.this, gatt, characteristic, characteristic.getValue(), status).run();
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Reads and notifications both become DataReadTasks; a notification has no status and
            // is passed 0.
            new DataReadTask(Peripheral.this, gatt, characteristic, characteristic.getValue(), 0).run();
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Characteristic writes and both descriptor events share DescriptorEventTask. The
            // descriptor calls pass 0 for a write and 1 for a read.
            new DescriptorEventTask(Peripheral.this, gatt, characteristic, status).run();
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            new DescriptorEventTask(Peripheral.this, status, gatt, descriptor, 0).run();
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            new DescriptorEventTask(Peripheral.this, status, gatt, descriptor, 1).run();
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            new MtuChangedTask(Peripheral.this, status, mtu).run();
        }

        @Override
        public void onPhyUpdate(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
            new PhyUpdateTask(Peripheral.this, txPhy, rxPhy, status).run();
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            new PeripheralTask(Peripheral.this, gatt, status, rssi).run();
        }
    };

    public Peripheral(Context context, BluetoothDevice device) {
        this.context = context;
        this.device = device;
    }

    public int getState() {
        return state;
    }

    /**
     * Subclasses override this to report transitions; FotaPeripheralImpl reads the previous state
     * before calling it.
     */
    public void setState(int state) {
        this.state = state;
    }

    /**
     * Runs one GATT request through the controller and waits for its result.
     */
    public final int execute(GattOperation operation) throws InterruptedException {
        // A one-element array carries the result out of the listener. The semaphore starts at 0,
        // so acquire blocks until a permit is released. The listener is added before queuing, so a
        // quick result is not lost.
        int[] result = new int[1];
        Semaphore semaphore = new Semaphore(0);
        operation.addListener(new SemaphoreCallback(operation, result, semaphore, 0));
        controller.add(operation);
        // If interrupted here, InterruptedException is thrown while the operation stays queued in
        // the controller.
        semaphore.acquire();
        return result[0];
    }

    /**
     * Called once the gatt is closed after a disconnect; unexpected when nobody asked for it.
     */
    public void onDisconnected(boolean unexpected) {
        if (unexpected) {
            Log.w("Peripheral", "Unexpected disconnect from " + device.getAddress());
        }
    }

    /**
     * Empty here; FotaPeripheralImpl overrides it to keep the reading.
     */
    public void updateRssi(int rssi) {
    }
}
