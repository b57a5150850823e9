// Stand-in for the FOTA target device: it advertises through Robolectric's LE scanner shadow, accepts
// the GATT link, decodes the app's COBS and HDLC frames, acknowledges them, takes the image, checks
// its size and CRC-32, answers START and END, and restarts (drops the link) after a good image.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.UUID;
import java.util.zip.CRC32;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

public final class FotaDevice {
    static final UUID SERVICE = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    static final UUID WRITE = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    static final UUID NOTIFY = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final BluetoothDevice device;
    public final byte[] advertisement;
    public final int rssi;
    /** The image of the last update that passed the size and CRC checks. */
    public volatile byte[] image;
    /** A test sets it to ignore the data frame with this index (counted from 0) once. */
    public volatile int loseFrame = -1;
    /** Data frames dropped because they came out of turn. */
    public volatile int outOfTurn;
    /** A test sets it to a non-zero status that END is answered with. */
    public volatile int endError;
    public volatile BluetoothGatt gatt;

    private BluetoothGattCharacteristic notifyCharacteristic;
    private final ByteArrayOutputStream cobs = new ByteArrayOutputStream();
    private final ByteArrayOutputStream hdlc = new ByteArrayOutputStream();
    private boolean escape;
    private int expected;
    private int sequence;
    private int dataFrames;
    private ByteArrayOutputStream received;
    private int size;

    /** The phone's side: Bluetooth on and its permissions granted. */
    public static BluetoothAdapter phone() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.BLUETOOTH_SCAN",
                "android.permission.BLUETOOTH_CONNECT", "android.permission.ACCESS_FINE_LOCATION");
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        return adapter;
    }

    /** name may be null; manufacturer data null for none. */
    public FotaDevice(String address, String name, byte[] manufacturerData, int rssi) {
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
        this.rssi = rssi;
        ByteArrayOutputStream record = new ByteArrayOutputStream();
        record.writeBytes(new byte[]{2, 0x01, 0x06, 2, 0x0A, -4});
        if (name != null) {
            record.write(name.length() + 1);
            record.write(0x09);
            record.writeBytes(name.getBytes());
        }
        if (manufacturerData != null) {
            record.write(manufacturerData.length + 1);
            record.write(0xFF);
            record.writeBytes(manufacturerData);
        }
        advertisement = record.toByteArray();
    }

    /** Sends one advertisement: found by the next scan, and by a scan running now. */
    public void advertise() {
        ShadowBluetoothLeScanner scanner = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
        ScanResult result = new ScanResult(device, 0, 1, 0, 255, 127, rssi, 0,
                ScanRecord.parseFromBytes(advertisement), System.nanoTime());
        scanner.addScanResult(result);
        // Unlike Android, which hands scan results to callbacks later, each running callback gets
        // this result at once, on the caller's thread.
        for (ScanCallback callback : scanner.getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    private void accept(BluetoothGatt newGatt) {
        gatt = newGatt;
        FotaGattShadow shadow = Shadow.extract(newGatt);
        shadow.device = this;
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_WRITE));
        notifyCharacteristic = new BluetoothGattCharacteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        notifyCharacteristic.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notifyCharacteristic);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notifyCharacteristic);
        shadow.setRssi(rssi);
        expected = 0;
        sequence = 0;
        shadow.notifyConnection(device.getAddress());
    }

    /** After a good image the device restarts into it: the link drops shortly after the answer. */
    private void restart() {
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            return;
        }
        dropLink();
    }

    /** The link drops on the device's side. */
    public void dropLink() {
        ((FotaGattShadow) Shadow.extract(gatt)).notifyDisconnection(device.getAddress());
    }

    /** COBS frames, each closed by 0x00, carry the HDLC byte stream. */
    synchronized void onWrite(byte[] value) {
        for (byte b : value) {
            if (b != 0) {
                cobs.write(b);
                continue;
            }
            byte[] block = cobs.toByteArray();
            cobs.reset();
            for (int i = 0; i < block.length; ) {
                int code = block[i++] & 0xFF;
                for (int end = i + code - 1; i < end; i++) {
                    hdlcByte(block[i]);
                }
                if (code < 0xFF && i < block.length) {
                    hdlcByte((byte) 0);
                }
            }
        }
    }

    private void hdlcByte(byte b) {
        if (b == 0x7E) {
            if (hdlc.size() > 0) {
                frame(hdlc.toByteArray());
            }
            hdlc.reset();
        } else if (b == 0x7D) {
            escape = true;
        } else {
            hdlc.write(escape ? b ^ 0x20 : b);
            escape = false;
        }
    }

    private void frame(byte[] body) {
        int n = body.length;
        if (n < 3 || crc16(body, n - 2) != ((body[n - 2] & 0xFF) | (body[n - 1] & 0xFF) << 8) || (body[0] & 1) != 0) {
            return;
        }
        if (dataFrames++ == loseFrame) {
            loseFrame = -1;
            return;
        }
        if (((body[0] >> 1) & 7) == expected) {
            expected = (expected + 1) & 7;
            command(Arrays.copyOfRange(body, 1, n - 2));
        } else {
            outOfTurn++;
        }
        send(1 | ((expected - 1) & 7) << 5, new byte[0]);
    }

    private void command(byte[] payload) {
        ByteBuffer in = ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN);
        byte kind = in.get();
        if (kind == 0x01) {
            size = in.getInt();
            received = new ByteArrayOutputStream();
            send(sequence++ << 1 & 0x0E, new byte[]{(byte) 0x81, 0});
        } else if (kind == 0x02 && received != null) {
            received.write(payload, 1, payload.length - 1);
        } else if (kind == 0x03) {
            byte[] data = received == null ? new byte[0] : received.toByteArray();
            CRC32 crc = new CRC32();
            crc.update(data);
            int status = endError != 0 ? endError : data.length != size ? 1 : (int) crc.getValue() != in.getInt() ? 2 : 0;
            if (status == 0) {
                image = data;
                new Thread(this::restart).start();
            }
            send(sequence++ << 1 & 0x0E, new byte[]{(byte) 0x83, (byte) status});
        }
    }

    /** One HDLC frame, COBS-encoded (its frames are short: no block reaches 254 bytes), in one notification. */
    private void send(int control, byte[] payload) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(control);
        body.writeBytes(payload);
        int crc = crc16(body.toByteArray(), body.size());
        body.write(crc);
        body.write(crc >> 8);
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        raw.write(0x7E);
        for (byte b : body.toByteArray()) {
            if (b == 0x7E || b == 0x7D) {
                raw.write(0x7D);
                raw.write(b ^ 0x20);
            } else {
                raw.write(b);
            }
        }
        raw.write(0x7E);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayOutputStream run = new ByteArrayOutputStream();
        for (byte b : raw.toByteArray()) {
            if (b == 0) {
                out.write(run.size() + 1);
                out.writeBytes(run.toByteArray());
                run.reset();
            }
            if (b != 0) {
                run.write(b);
            }
        }
        out.write(run.size() + 1);
        out.writeBytes(run.toByteArray());
        out.write(0);
        // The app's callback gets this notification synchronously, so an answer to a write runs
        // inside the app's own writeCharacteristic call; on Android, notifications arrive later on
        // a separate thread.
        notifyCharacteristic.setValue(out.toByteArray());
        ((FotaGattShadow) Shadow.extract(gatt)).getGattCallback().onCharacteristicChanged(gatt, notifyCharacteristic);
    }

    private static int crc16(byte[] data, int length) {
        int crc = 0xFFFF;
        for (int i = 0; i < length; i++) {
            crc ^= data[i] & 0xFF;
            for (int k = 0; k < 8; k++) {
                crc = (crc >>> 1) ^ ((crc & 1) * 0x8408);
            }
        }
        return ~crc & 0xFFFF;
    }
}
