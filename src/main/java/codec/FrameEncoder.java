/*
 * Sits between HdlcManager and the BLE link in both directions. On the way out, sendFrame
 * COBS-encodes a frame and writes it in maxPayloadSize pieces, each a blocking peripheral write.
 * On the way in, the constructor registers it as a PeripheralCallback. It collects bytes from the
 * serial notify characteristic in incoming until a 0x00, then hands each decoded frame to receive.
 * close unregisters it.
 */
package codec;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import app.ble.peripheral.PeripheralCallback;
import app.ble.peripheral.PeripheralError;

import ble.BlePeripheral;

import hdlc.HdlcManager;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * COBS framing on the serial service: each frame is COBS-encoded and closed by a 0x00, then written
 * in pieces of the peripheral's payload size. Notified bytes are cut at 0x00, decoded and handed
 * to the HdlcManager.
 */
public final class FrameEncoder extends PeripheralCallback {
    public final BlePeripheral peripheral;
    public final HdlcManager receiver;
    /**
     * Holds a frame's bytes across notifications, since one frame may span several.
     */
    private final ByteArrayOutputStream incoming = new ByteArrayOutputStream();

    public FrameEncoder(BlePeripheral peripheral, HdlcManager receiver) {
        this.peripheral = peripheral;
        this.receiver = receiver;
        synchronized (peripheral.callbacks) {
            peripheral.callbacks.add(this);
        }
    }

    public int maxFrameSize() {
        // Fixed 64-byte limit for the frames the CobsSender cuts.
        return 64;
    }

    public void sendFrame(byte[] frame) throws InterruptedException, PeripheralError {
        byte[] encoded = encode(frame);
        // For example, a 45-byte encoded frame with a payload size of 20 goes out as writes of 20,
        // 20 and 5 bytes. A failed write throws, and the remaining pieces are not sent.
        for (int i = 0; i < encoded.length; i += peripheral.maxPayloadSize) {
            peripheral.write(Arrays.copyOfRange(encoded, i, Math.min(encoded.length, i + peripheral.maxPayloadSize)));
        }
    }

    /**
     * COBS: each block is a code byte n followed by n - 1 non-zero bytes; a block shorter than 255
     * stands for a zero after it. The 0x00 delimiter is appended.
     */
    public static byte[] encode(byte[] data) {
        // Worst case is one code byte per 254 data bytes, plus the first code byte and the
        // delimiter. For example, 254 non-zero bytes need 254 + 1 + 2 = 257.
        byte[] out = new byte[data.length + data.length / 254 + 2];
        int codeIndex = 0;
        int index = 1;
        int code = 1;
        for (byte b : data) {
            if (b != 0) {
                out[index++] = b;
                code++;
            }
            // A zero ends the current block, and so does reaching 254 data bytes (code 255), which
            // then implies no zero. Skipping index reserves the slot for the next code byte.
            if (b == 0 || code == 0xFF) {
                out[codeIndex] = (byte) code;
                codeIndex = index++;
                code = 1;
            }
        }
        // For example, {0x11, 0x00, 0x22} gives 02 11 02 22 00: the zero closes the first block
        // with code 2, and the last block gets code 2 for its one byte.
        out[codeIndex] = (byte) code;
        out[index++] = 0;
        return Arrays.copyOf(out, index);
    }

    /**
     * Decodes one COBS frame, given without its delimiter.
     */
    public static byte[] decode(byte[] encoded) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int index = 0;
        while (index < encoded.length) {
            int code = encoded[index++] & 0xFF;
            // A zero code, or a block running past the end, is not valid COBS and throws an
            // unchecked exception.
            if (code == 0 || index + code - 1 > encoded.length) {
                throw new IllegalArgumentException("Bad COBS frame");
            }
            out.write(encoded, index, code - 1);
            index += code - 1;
            // A zero follows every block shorter than 255 except the last, matching the encoder's
            // trailing block. For example, 02 11 02 22 decodes to 11 00 22.
            if (code < 0xFF && index < encoded.length) {
                out.write(0);
            }
        }
        return out.toByteArray();
    }

    public void close() {
        synchronized (peripheral.callbacks) {
            peripheral.callbacks.remove(this);
        }
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int state) {
    }

    @Override
    public void onCharacteristicRead(BluetoothGattCharacteristic chr, byte[] data, int status) {
        // Events from every other characteristic are ignored.
        if (!BlePeripheral.SERIAL_NOTIFY.equals(chr.getUuid())) {
            return;
        }
        for (byte b : data) {
            if (b != 0) {
                incoming.write(b);
            } else if (incoming.size() > 0) {
                byte[] frame = incoming.toByteArray();
                incoming.reset();
                receiver.receive(decode(frame));
            }
        }
    }
}
