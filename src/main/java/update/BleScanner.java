/*
 * Runs one firmware transfer over an HdlcManager link opened on the given peripheral. update
 * reports STARTING, then sends a five-byte START frame and waits for its answer. It streams the
 * image as DATA frames and reports progress after each one, then sends END with the CRC and waits
 * again. The state field and the listener list are shared with other threads: state is volatile so
 * readers such as the device page see each change, and the listeners are copied under their lock
 * before every notification. Any failure resets state to IDLE and rethrows, and the link is closed
 * on every path.
 */
package update;

import app.setup.BleDeviceHolder;

import ble.BlePeripheral;
import ble.UpdateException;

import hdlc.HdlcManager;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;

import util.Utils;

/**
 * Sends a firmware image over the serial link: START with the image size, DATA chunks, END with
 * the image's CRC-32 (little-endian). The device answers START and END with the command | 0x80
 * and a status, 0 for success. Listeners follow the progress.
 */
public final class BleScanner {
    public static final int STATE_IDLE = 1;
    public static final int STATE_STARTING = 2;
    public static final int STATE_SENDING = 3;
    public static final int STATE_VERIFYING = 4;
    public static final int STATE_FINISHED = 10;
    public static final byte START = 0x01;
    public static final byte DATA = 0x02;
    public static final byte END = 0x03;
    /**
     * Payload bytes per DATA frame; with the command byte a full frame is 49 bytes. A 3000-byte
     * image takes 63 frames: 62 of 48 bytes and a last one of 24.
     */
    public static final int CHUNK_SIZE = 48;

    public volatile int state = STATE_IDLE;
    public final List listeners = new LinkedList();

    public void update(BlePeripheral peripheral, UpdateOptions options) throws Exception {
        byte[] image = options.file.image;
        HdlcManager link = new HdlcManager(peripheral);
        try {
            report(STATE_STARTING, 0, image.length);
            link.send(command(START, image.length));
            expectAnswer(link, START);
            report(STATE_SENDING, 0, image.length);
            for (int sent = 0; sent < image.length; ) {
                int length = Math.min(CHUNK_SIZE, image.length - sent);
                byte[] frame = new byte[length + 1];
                frame[0] = DATA;
                System.arraycopy(image, sent, frame, 1, length);
                link.send(frame);
                sent += length;
                report(STATE_SENDING, sent, image.length);
            }
            CRC32 crc = new CRC32();
            crc.update(image);
            report(STATE_VERIFYING, image.length, image.length);
            // The cast keeps the low 32 bits of the unsigned CRC value, and putInt writes them
            // unchanged.
            link.send(command(END, (int) crc.getValue()));
            expectAnswer(link, END);
            report(STATE_FINISHED, image.length, image.length);
        } catch (Exception exception) {
            state = STATE_IDLE;
            throw exception;
        } finally {
            link.close();
        }
    }

    public void removeListener(BleDeviceHolder holder) {
        synchronized (listeners) {
            listeners.remove(holder);
        }
    }

    private static byte[] command(byte command, int value) {
        return ByteBuffer.allocate(5).order(ByteOrder.LITTLE_ENDIAN).put(command).putInt(value).array();
    }

    private static void expectAnswer(HdlcManager link, byte command) throws UpdateException, InterruptedException {
        // Takes the next received payload, waiting at most ten seconds; a null result means the
        // wait ran out.
        byte[] answer = (byte[]) link.received.poll(10, TimeUnit.SECONDS);
        if (answer == null) {
            throw new UpdateException("No answer from the device");
        }
        // The answer to END, for example, must be exactly {0x83, 0x00}; a status such as 2 fails,
        // with the raw bytes in the message.
        if (answer.length != 2 || answer[0] != (byte) (command | 0x80) || answer[1] != 0) {
            throw new UpdateException("Device refused command " + command + ": " + Arrays.toString(answer));
        }
    }

    private void report(int newState, int sent, int total) {
        state = newState;
        List list;
        synchronized (listeners) {
            // Notifying from a snapshot lets removeListener run during the loop without changing
            // the list being iterated.
            list = new LinkedList(listeners);
        }
        for (Object listener : list) {
            ((BleDeviceHolder) listener).onUpdateProgress(sent, Utils.stateName(newState), total);
        }
    }
}
