/*
 * Gives the update a reliable, ordered frame link over the COBS layer. The constructor builds the
 * FrameEncoder and CobsSender for the peripheral and starts a daemon thread with this manager.
 * send blocks on pendingFrames while the window is full; acknowledgements arriving through receive
 * and onFrame remove frames and wake it. Sequence numbers are 3 bits, so nextSequence and
 * expectedSequence wrap from 7 to 0. pendingFrames is the shared state, and every access locks on
 * it.
 */
package hdlc;

import android.util.Log;

import androidx.activity.j_2;

import ble.BlePeripheral;

import cobs.CobsSender;

import codec.FrameEncoder;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;

/**
 * HDLC framing over the COBS link: 0x7E, control, payload, FCS-16 (low byte first), 0x7E, with 0x7E
 * and 0x7D inside escaped as 0x7D, byte ^ 0x20. Control is N(S) << 1 for a data frame and
 * 1 | N(R) << 5 for an acknowledgement of the data frames up to N(R). At most 7 data frames wait
 * for their acknowledgement in pendingFrames; when the oldest has waited 1 s, its thread (j_2's
 * default case) sends all of them again, in order, as the device drops every frame after a lost one
 * (go-back-N). Incoming data frames are taken in sequence only, and their payloads queued in received.
 */
public final class HdlcManager {
    public static final int FLAG = 0x7E;
    public static final int ESCAPE = 0x7D;
    public static final int WINDOW = 7;

    /**
     * Raw list of HdlcFrame in send order, oldest first. Its monitor also serves the window's wait
     * and notifyAll.
     */
    public final LinkedList pendingFrames = new LinkedList();
    public final Semaphore wakeupSemaphore = new Semaphore(0);
    /**
     * Payloads in the order taken, with the control byte and FCS removed.
     */
    public final LinkedBlockingQueue received = new LinkedBlockingQueue();
    public final FrameEncoder encoder;
    public final CobsSender sender;
    /**
     * Changed only inside the pendingFrames lock.
     */
    private int nextSequence;
    /**
     * Receive-side state, changed only by receive and onFrame.
     */
    private int expectedSequence;
    private final ByteArrayOutputStream incoming = new ByteArrayOutputStream();
    private boolean escaped;

    public HdlcManager(BlePeripheral peripheral) {
        encoder = new FrameEncoder(peripheral, this);
        sender = new CobsSender(encoder);
        Thread thread = new Thread(new j_2(13, this), "HdlcManager");
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Sends a payload in a data frame; waits while 7 frames are unacknowledged.
     */
    public void send(byte[] payload) throws InterruptedException {
        HdlcFrame frame;
        synchronized (pendingFrames) {
            // A loop, since acknowledge wakes waiters even when it removed nothing. Seven is the
            // most frames a 3-bit sequence can leave unacknowledged without ambiguity.
            while (pendingFrames.size() >= WINDOW) {
                pendingFrames.wait();
            }
            // Data control is N(S) << 1 with bit 0 clear; for example, sequence 5 gives 0x0A.
            frame = new HdlcFrame(nextSequence, encode(nextSequence << 1, payload));
            nextSequence = (nextSequence + 1) & 7;
            pendingFrames.add(frame);
        }
        // Sent outside the pendingFrames lock, so waiting on the sender's lock does not hold up
        // acknowledgements. The frame is already pending, so an early acknowledgement finds it.
        sender.send(frame.bytes);
        wakeupSemaphore.release();
    }

    public static void processPendingFrames(HdlcManager manager) {
        long now = new Date().getTime();
        synchronized (manager.pendingFrames) {
            HdlcFrame oldest = (HdlcFrame) manager.pendingFrames.peek();
            // Only the oldest frame's age decides. For example, with frames sent at 0 and 600 ms,
            // a check at 1000 ms resends both and resets both timestamps.
            if (oldest == null || now - oldest.timestamp.getTime() < 1000) {
                return;
            }
            for (Object item : manager.pendingFrames) {
                HdlcFrame frame = (HdlcFrame) item;
                frame.timestamp = new Date();
                // Sending under the lock keeps acknowledgements from removing frames mid-loop and
                // keeps the frames in sequence order, as go-back-N needs.
                manager.sender.send(frame.bytes);
            }
        }
    }

    public static byte[] encode(int control, byte[] payload) {
        // body is the control byte, the payload, then two FCS slots; copyOf pads the control byte
        // with zeros to payload.length + 3.
        byte[] body = Arrays.copyOf(new byte[]{(byte) control}, payload.length + 3);
        System.arraycopy(payload, 0, body, 1, payload.length);
        // The FCS covers the control byte and payload only, the length - 2 bytes before its slots,
        // and is stored low byte first.
        int fcs = fcs16(body, body.length - 2);
        body[body.length - 2] = (byte) fcs;
        body[body.length - 1] = (byte) (fcs >> 8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(FLAG);
        for (byte b : body) {
            // Escaping comes after the FCS, so the FCS is over unescaped bytes, and receive undoes
            // the escaping before checking it.
            if ((b & 0xFF) == FLAG || (b & 0xFF) == ESCAPE) {
                out.write(ESCAPE);
                out.write(b ^ 0x20);
            } else {
                out.write(b);
            }
        }
        out.write(FLAG);
        return out.toByteArray();
    }

    /**
     * FCS-16 of HDLC (CRC-16/X.25) over the first length bytes.
     */
    public static int fcs16(byte[] data, int length) {
        // Reflected CRC with polynomial 0x8408, initial value 0xFFFF and a final inversion. For
        // example, an empty input gives ~0xFFFF & 0xFFFF = 0x0000.
        int fcs = 0xFFFF;
        for (int i = 0; i < length; i++) {
            fcs ^= data[i] & 0xFF;
            for (int bit = 0; bit < 8; bit++) {
                fcs = (fcs & 1) != 0 ? (fcs >>> 1) ^ 0x8408 : fcs >>> 1;
            }
        }
        return ~fcs & 0xFFFF;
    }

    /**
     * Takes bytes from the device as they come; each complete frame is handled.
     */
    public void receive(byte[] bytes) {
        for (byte b : bytes) {
            // A flag both ends and starts frames, so a leading flag or back-to-back flags leave
            // the buffer empty and give no frame.
            if ((b & 0xFF) == FLAG) {
                if (incoming.size() > 0) {
                    onFrame(incoming.toByteArray());
                }
                incoming.reset();
                // Escape state is reset at a flag, so a stray escape just before a flag does not
                // affect the next frame.
                escaped = false;
            } else if ((b & 0xFF) == ESCAPE) {
                escaped = true;
            } else {
                // For example, 7D 5E gives 0x7E and 7D 5D gives 0x7D.
                incoming.write(escaped ? b ^ 0x20 : b);
                escaped = false;
            }
        }
    }

    private void onFrame(byte[] body) {
        int length = body.length;
        // Fewer than 3 bytes cannot hold a control byte and an FCS. A frame with a bad FCS is
        // dropped, and no acknowledgement is sent for it.
        if (length < 3 || fcs16(body, length - 2) != ((body[length - 2] & 0xFF) | (body[length - 1] & 0xFF) << 8)) {
            Log.w("HdlcManager", "Dropped a frame with a bad FCS");
            return;
        }
        int control = body[0] & 0xFF;
        // Bit 0 set marks an acknowledgement, and N(R) sits in bits 5 to 7.
        if ((control & 1) != 0) {
            acknowledge((control >> 5) & 7);
            return;
        }
        // Out-of-turn data frames are dropped, not buffered.
        if (((control >> 1) & 7) == expectedSequence) {
            // For example, a frame with N(S) 7 taken while expecting 7 moves expectedSequence to
            // 0, and the acknowledgement then carries (0 - 1) & 7 = 7.
            expectedSequence = (expectedSequence + 1) & 7;
            received.add(Arrays.copyOfRange(body, 1, length - 2));
        }
        // Acknowledges the last frame taken in sequence, also when this one was out of turn.
        sender.send(encode(1 | ((expectedSequence - 1) & 7) << 5, new byte[0]));
    }

    private void acknowledge(int sequence) {
        synchronized (pendingFrames) {
            boolean pending = false;
            // First checks that the acknowledged sequence is pending at all, so a stale or
            // repeated acknowledgement removes nothing.
            for (Object item : pendingFrames) {
                pending |= ((HdlcFrame) item).sequence == sequence;
            }
            Iterator iterator = pendingFrames.iterator();
            // Then removes frames from the oldest up to and including the acknowledged one. For
            // example, pending 3, 4, 5 with N(R) 4 leaves only 5.
            while (pending && iterator.hasNext()) {
                pending = ((HdlcFrame) iterator.next()).sequence != sequence;
                iterator.remove();
            }
            // Waiters in send are woken in every case and recheck the window themselves.
            pendingFrames.notifyAll();
        }
    }

    /**
     * Nothing is sent again once the update is over: the frames still pending are dropped.
     */
    public void close() {
        // The encoder is unregistered first, so no further notifications reach receive.
        encoder.close();
        synchronized (pendingFrames) {
            pendingFrames.clear();
        }
    }
}
