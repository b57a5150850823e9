/*
 * Turns one GATT request into a Task whose result comes from the matching PeripheralCallback
 * event. start registers the private answer callback on the peripheral and issues the request;
 * complete removes the callback again before passing the result to listeners. The kind field picks
 * both the request issued and the event that finishes it, and answer ignores events meant for
 * other kinds. The TaskController runs such tasks one at a time, so only one answer callback per
 * peripheral is waiting.
 */
package app.ble.peripheral;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;

import java.util.UUID;

/**
 * One GATT request. It completes with the status of the callback that answers it, with 257
 * (GATT_FAILURE) when the request is refused, and with 133 (GATT_ERROR) when the link drops first.
 */
public final class GattOperation extends Task {
    public static final int CONNECT = 0;
    public static final int DISCOVER = 1;
    public static final int MTU = 2;
    public static final int NOTIFY = 3;
    public static final int WRITE = 4;
    public static final int RSSI = 5;
    public static final int DISCONNECT = 6;
    public static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final Peripheral peripheral;
    public final int kind;
    public final BluetoothGattCharacteristic characteristic;
    public final byte[] value;

    /**
     * Registered only while the request is pending. A drop to disconnected ends any kind, giving 0
     * for DISCONNECT and 133 for the rest, so a waiter does not sit until the timeout.
     */
    private final PeripheralCallback answer = new PeripheralCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int state) {
            // STATE_CONNECTED only finishes a CONNECT; other kinds ignore it.
            if (state == BluetoothProfile.STATE_CONNECTED && kind == CONNECT) {
                complete(0);
            } else if (state == BluetoothProfile.STATE_DISCONNECTED) {
                complete(kind == DISCONNECT ? 0 : 133);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            answer(DISCOVER, status);
        }

        @Override
        public void onMtuChanged() {
            // This event carries no status, so an MTU answer always completes with 0.
            answer(MTU, 0);
        }

        @Override
        public void onDescriptorWrite(BluetoothGattDescriptor dsc, int status) {
            answer(NOTIFY, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGattCharacteristic chr, int status) {
            answer(WRITE, status);
        }

        @Override
        public void onReadRemoteRssi(int rssi) {
            // No status is passed here either, so any RSSI answer completes with 0.
            answer(RSSI, 0);
        }
    };

    public GattOperation(Peripheral peripheral, int kind, BluetoothGattCharacteristic characteristic, byte[] value) {
        this.peripheral = peripheral;
        this.kind = kind;
        this.characteristic = characteristic;
        this.value = value;
    }

    /**
     * Filters by kind. For example, an onCharacteristicWrite with status 0 completes a WRITE but
     * leaves a NOTIFY waiting.
     */
    private void answer(int answeredKind, int status) {
        if (kind == answeredKind) {
            complete(status);
        }
    }

    @Override
    public void complete(int result) {
        // The callback is removed under the same lock that dispatch uses to copy the list.
        // super.complete ignores a second call, so a late event after a timeout changes nothing.
        synchronized (peripheral.callbacks) {
            peripheral.callbacks.remove(answer);
        }
        super.complete(result);
    }

    @Override
    public void start(TaskController controller) {
        synchronized (peripheral.callbacks) {
            // The callback is added before the request is sent, so an answer that arrives at once
            // on a GATT thread is not missed.
            peripheral.callbacks.add(answer);
        }
        BluetoothGatt gatt = peripheral.gatt;
        boolean sent = true;
        switch (kind) {
            case CONNECT:
                // connectGatt returns at once, and the gatt it gives is stored for the later
                // kinds. The result arrives as a connection-state event; autoConnect false asks
                // for a direct connection.
                peripheral.gatt = peripheral.device.connectGatt(peripheral.context, false, peripheral.gattCallback);
                break;
            case DISCOVER:
                sent = gatt.discoverServices();
                break;
            case MTU:
                // Requests an MTU of 247; only the arrival of the answer is checked here.
                sent = gatt.requestMtu(247);
                break;
            case NOTIFY:
                BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIG);
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                // Notifications need both the local registration and a write of
                // ENABLE_NOTIFICATION_VALUE to the CLIENT_CONFIG descriptor on the device. The &&
                // skips the write when registration fails, and otherwise the onDescriptorWrite
                // status completes the task.
                sent = gatt.setCharacteristicNotification(characteristic, true) && gatt.writeDescriptor(descriptor);
                break;
            case WRITE:
                characteristic.setValue(value);
                // The default write type asks for a write response, which is the
                // onCharacteristicWrite event that completes the task.
                characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                sent = gatt.writeCharacteristic(characteristic);
                break;
            case RSSI:
                sent = gatt.readRemoteRssi();
                break;
            default:
                // DISCONNECT and any unknown kind disconnect; the result then comes from the
                // disconnected state event.
                gatt.disconnect();
        }
        // A request the stack refused produces no event, so it is completed here with GATT_FAILURE
        // (257).
        if (!sent) {
            complete(BluetoothGatt.GATT_FAILURE);
        }
    }

    @Override
    public String toString() {
        return "GattOperation " + kind;
    }
}
