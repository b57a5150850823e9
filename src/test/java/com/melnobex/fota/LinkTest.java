/*
 * Checks the layers below the updater: the FrameEncoder byte coding, HdlcManager framing with its
 * frame check and resending, and the TaskController queue. The link tests build a
 * FotaPeripheralImpl directly from the FotaDevice's Bluetooth device. They call BleScanner.update
 * or HdlcManager on the test thread, so their timings are real milliseconds. The task test uses
 * anonymous Task subclasses to cover a timeout, a start that throws, and a normal completion.
 */
package com.melnobex.fota;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.ble.peripheral.Task;
import app.ble.peripheral.TaskController;
import app.setup.FotaPeripheralImpl;

import codec.FrameEncoder;

import firmware.FotaFile;

import hdlc.HdlcManager;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import update.BleScanner;
import update.UpdateOptions;

public class LinkTest extends AppTestBase {
    @Test
    public void cobsRoundTrip() {
        // Zeros sit at indexes 0, 301 and 302. Indexes 1..300 form a zero-free run of values
        // 2..255, then 1, 2..46, longer than the 254 bytes one COBS block can hold.
        byte[] data = new byte[304];
        for (int i = 1; i <= 300; i++) {
            data[i] = (byte) (i % 255 + 1);
        }
        data[303] = 5;
        byte[] encoded = FrameEncoder.encode(data);
        // The encoder appends one zero delimiter and uses no other zero; the delimiter is cut off
        // again before decoding.
        assertEquals(0, encoded[encoded.length - 1]);
        for (int i = 0; i < encoded.length - 1; i++) {
            assertNotEquals(0, encoded[i]);
        }
        assertArrayEquals(data, FrameEncoder.decode(Arrays.copyOf(encoded, encoded.length - 1)));
        // Exactly 254 non-zero bytes, the boundary case of one full block.
        byte[] run = Arrays.copyOfRange(data, 1, 255);
        byte[] runEncoded = FrameEncoder.encode(run);
        assertArrayEquals(run, FrameEncoder.decode(Arrays.copyOf(runEncoded, runEncoded.length - 1)));
    }

    @Test
    public void hdlcEscapesAndRejectsABadFcs() throws Exception {
        HdlcManager link = new HdlcManager(new FotaPeripheralImpl(RuntimeEnvironment.getApplication(), device.device));
        byte[] payload = {0x7E, 0x01, 0x7D, 0x02};
        // The payload holds both 0x7E and 0x7D, so both must be escaped; only the first and last
        // bytes may be 0x7E.
        byte[] frame = HdlcManager.encode(0, payload);
        assertEquals(0x7E, frame[0]);
        assertEquals(0x7E, frame[frame.length - 1]);
        for (int i = 1; i < frame.length - 1; i++) {
            assertNotEquals(0x7E, frame[i]);
        }
        link.receive(frame);
        assertArrayEquals(payload, (byte[]) link.received.poll(1, TimeUnit.SECONDS));
        byte[] next = HdlcManager.encode(1 << 1, payload);
        byte[] corrupt = next.clone();
        // Flipping one bit in byte 3 must fail the frame check, so nothing is queued; the intact
        // copy sent next is accepted.
        corrupt[3] ^= 0x04;
        link.receive(corrupt);
        assertNull(link.received.poll(100, TimeUnit.MILLISECONDS));
        link.receive(next);
        assertArrayEquals(payload, (byte[]) link.received.poll(1, TimeUnit.SECONDS));
    }

    @Test
    public void lostFrameIsSentAgainAfterOneSecond() throws Exception {
        FotaPeripheralImpl peripheral = new FotaPeripheralImpl(RuntimeEnvironment.getApplication(), device.device);
        peripheral.connect();
        // Tells the FotaDevice to lose frame 3; the transfer must still deliver the exact image,
        // and must take at least one second.
        device.loseFrame = 3;
        byte[] image = FirmwareTest.image(1000);
        UpdateOptions options = new UpdateOptions();
        options.file = new FotaFile(new ByteArrayInputStream(FirmwareTest.fotaFile(image)));
        long start = System.currentTimeMillis();
        // update blocks until the END answer arrives, so the timing and image checks can follow it
        // directly.
        new BleScanner().update(peripheral, options);
        assertTrue(System.currentTimeMillis() - start >= 1000);
        assertArrayEquals(image, device.image);
        // out of turn: the 6 frames sent after the lost one, which all come again in order with it,
        // and room for one late frame
        assertTrue(device.outOfTurn <= HdlcManager.WINDOW);
    }

    @Test
    public void closedLinkSendsNothingAgain() throws Exception {
        FotaPeripheralImpl peripheral = new FotaPeripheralImpl(RuntimeEnvironment.getApplication(), device.device);
        peripheral.connect();
        HdlcManager link = new HdlcManager(peripheral);
        // A single DATA byte is enough to leave one frame waiting for its acknowledgement.
        link.send(new byte[]{BleScanner.DATA});
        link.close();
        // the acknowledgement no longer reaches the closed link: a frame still pending would come again each second
        Thread.sleep(2500);
        // No out-of-turn frame during the 2.5 s wait means close stopped every resend.
        assertEquals(0, device.outOfTurn);
    }

    @Test
    public void taskTimeoutAndFailedStart() throws Exception {
        TaskController controller = new TaskController();
        LinkedBlockingQueue<String> results = new LinkedBlockingQueue<>();
        Task silent = new Task() {
            @Override
            public void start(TaskController controller) {
            }
        };
        // silent never completes, so the controller must end it after 200 ms, and its listener
        // sees result 2.
        silent.timeout = 200;
        Task failing = new Task() {
            @Override
            public void start(TaskController controller) {
                // A start that throws must be reported with result 21 instead of stalling the
                // queue.
                throw new IllegalStateException("no gatt");
            }
        };
        Task next = new Task() {
            @Override
            public void start(TaskController controller) {
                complete(0);
            }
        };
        // The assertions rely on the tasks running one after another in the order they were added;
        // each listener records the task's name and result.
        for (Task task : new Task[]{silent, failing, next}) {
            String name = task == silent ? "silent" : task == failing ? "failing" : "next";
            task.addListener((operation, result) -> results.add(name + " " + result));
            controller.add(task);
        }
        // Each poll allows two seconds, well above the 200 ms timeout.
        assertEquals("silent 2", results.poll(2, TimeUnit.SECONDS));
        assertEquals("failing 21", results.poll(2, TimeUnit.SECONDS));
        assertEquals("next 0", results.poll(2, TimeUnit.SECONDS));
    }
}
