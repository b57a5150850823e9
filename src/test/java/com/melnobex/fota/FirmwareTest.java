package com.melnobex.fota;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Random;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import util.Utils;

public class FirmwareTest extends AppTestBase {
    static byte[] image(int size) {
        byte[] image = new byte[size];
        new Random(size).nextBytes(image);
        return image;
    }

    static byte[] fotaFile(byte[] image) {
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        file.writeBytes("FOTA".getBytes());
        file.writeBytes(new byte[]{4, (byte) 0xFF, 0x59, 0x00, (byte) 0xAB, 10, 0x09});
        file.writeBytes("FOTA-Demo".getBytes());
        file.write(0);
        file.writeBytes(image);
        return file.toByteArray();
    }

    /** The secondary button opens the system picker, which answers with a file of these bytes. */
    static void choose(BleDeviceActivity page, byte[] bytes) {
        page.secondaryButton.performClick();
        Intent picker = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        Uri uri = Uri.parse("file:///sdcard/Download/fw.fota");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(bytes));
        shadowOf(page).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
    }

    @Test
    public void updateSendsTheImage() {
        BleDeviceActivity page = connect();
        byte[] image = image(3000);
        choose(page, fotaFile(image));
        page.tertiaryButton.performClick();
        // after a good image the device restarts: the link drops and the buttons come back
        waitFor(() -> device.image != null && page.primaryButton.isEnabled());
        assertArrayEquals(image, device.image);
        assertEquals(100, page.progressBar.getProgress());
        assertEquals("Finished", Utils.stateName(page.updater.state));
        assertEquals("Connect", page.primaryButton.getText().toString());
        assertEquals("fw.fota", page.deviceNameText.getText().toString());
        assertEquals("5900AB", page.manufacturerText.getText().toString());
        assertEquals("FOTA-Demo", page.localNameText.getText().toString());
    }

    @Test
    public void missingOrBadFileIsReported() {
        BleDeviceActivity page = openDevicePage();
        page.tertiaryButton.performClick();
        assertEquals("No file chosen", page.stateText.getText().toString());
        assertTrue(page.tertiaryButton.isEnabled());
        for (byte[] bad : new byte[][]{"NOPE".getBytes(), "FOTA\u0003\u0009AB".getBytes(), "FOTA\u0000".getBytes()}) {
            page.stateText.setText("");
            choose(page, bad);
            assertEquals("Failed to read the file", page.stateText.getText().toString());
        }
        assertEquals(null, page.advertisementData);
    }

    @Test
    public void deviceErrorAnswerFailsTheUpdate() {
        BleDeviceActivity page = connect();
        choose(page, fotaFile(image(200)));
        device.endError = 2;
        page.tertiaryButton.performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Update failed: Device refused command 3"));
        assertEquals(null, device.image);
        assertEquals("Idle", Utils.stateName(page.updater.state));
    }
}
