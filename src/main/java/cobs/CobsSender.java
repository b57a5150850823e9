/*
 * Decouples senders from BLE writes. send pushes each byte, boxed, onto an unbounded byteQueue,
 * and a daemon thread is started in the constructor with this sender.
 */
package cobs;

import androidx.activity.d_2;

import codec.FrameEncoder;

import java.util.concurrent.LinkedBlockingDeque;

/**
 * Queues bytes to send; its thread (d_2's default case) cuts them into frames of at most
 * maxFrameSize bytes at 20 ms gaps and sends each through the FrameEncoder.
 */
public final class CobsSender {
    public final FrameEncoder encoder;
    public final LinkedBlockingDeque byteQueue = new LinkedBlockingDeque();

    public CobsSender(FrameEncoder encoder) {
        this.encoder = encoder;
        Thread thread = new Thread(new d_2(14, this), "CobsSender");
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Queues one call's bytes together; the updater, the resend thread and the acknowledgements call it.
     */
    public synchronized void send(byte[] bytes) {
        for (byte b : bytes) {
            byteQueue.add(b);
        }
    }
}
