/*
 * Covers the device page from opening to teardown. It checks the fields shown for an advertised
 * but unconnected device, connecting and disconnecting with the primary button, the disconnect
 * when the page is destroyed or when the device drops the link, and restoring the page from saved
 * state. Each test reads the connected peripheral from the list page's static manager.
 */
package com.melnobex.fota;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.setup.FotaPeripheralImpl;

import android.os.Bundle;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

public class DevicePageTest extends AppTestBase {
    @Test
    public void tappingTheRowOpensItsPage() {
        BleDeviceActivity page = openDevicePage();
        assertEquals(ADDRESS, page.macText.getText().toString());
        assertEquals("Disconnected", page.statusText.getText().toString());
        assertEquals("public", page.addressText.getText().toString());
        assertEquals("-4", page.txPowerText.getText().toString());
        assertTrue(page.primaryButton.isEnabled());
        assertEquals("Connect", page.primaryButton.getText().toString());
    }

    @Test
    public void primaryButtonConnectsAndDisconnects() {
        BleDeviceActivity page = connect();
        FotaPeripheralImpl peripheral = (FotaPeripheralImpl) PeripheralTableActivity.peripheralManager.currentDevice;
        // State 6 is the code that StatusText names "Ready"; the 1 after disconnecting is
        // "Disconnected".
        assertEquals(6, peripheral.getState());
        assertEquals("Ready", page.statusText.getText().toString());
        assertEquals("-58", page.rssiText.getText().toString());
        assertEquals(244, peripheral.maxPayloadSize);
        // Once connected, the file and update buttons are enabled alongside the primary button.
        assertTrue(page.secondaryButton.isEnabled() && page.tertiaryButton.isEnabled());

        page.primaryButton.performClick();
        waitFor(() -> page.primaryButton.isEnabled() && page.primaryButton.getText().toString().equals("Connect"));
        assertEquals(1, peripheral.getState());
        // A disconnect that the user asked for also releases the GATT handle.
        assertNull(peripheral.gatt);
        assertEquals("Disconnected", page.statusText.getText().toString());
    }

    @Test
    public void leavingThePageDisconnects() {
        connect();
        FotaPeripheralImpl peripheral = (FotaPeripheralImpl) PeripheralTableActivity.peripheralManager.currentDevice;
        // Destroying the page must end the connection on both sides and log nothing under
        // "Peripheral", because this disconnect was requested.
        devicePage.pause().stop().destroy();
        assertEquals(1, peripheral.getState());
        assertFalse(org.robolectric.shadow.api.Shadow.<standin.FotaGattShadow>extract(device.gatt).isConnected());
        assertTrue(ShadowLog.getLogsForTag("Peripheral").isEmpty());
    }

    @Test
    public void linkDroppedByTheDeviceIsUnexpected() {
        connect();
        FotaPeripheralImpl peripheral = (FotaPeripheralImpl) PeripheralTableActivity.peripheralManager.currentDevice;
        device.dropLink();
        assertEquals(1, peripheral.getState());
        // A drop the app did not ask for writes this warning as the first "Peripheral" log entry.
        assertEquals("Unexpected disconnect from " + ADDRESS, ShadowLog.getLogsForTag("Peripheral").get(0).msg);
    }

    @Test
    public void pageRestoredWithSavedState() {
        openDevicePage();
        // Recreating the page while the manager still exists keeps the page with its Connect
        // label.
        devicePage.recreate();
        assertEquals("Connect", devicePage.get().primaryButton.getText().toString());
        // a restarted process has no manager: the page goes back to the list
        Bundle state = new Bundle();
        devicePage.pause().stop().saveInstanceState(state);
        // Clearing the static manager imitates a new process; the page restored from the bundle
        // alone must finish itself at once.
        PeripheralTableActivity.peripheralManager = null;
        ActivityController<BleDeviceActivity> restored = Robolectric.buildActivity(BleDeviceActivity.class).create(state);
        assertTrue(restored.get().isFinishing());
        // Destroys the restored controller so that it does not outlive the test.
        restored.destroy();
    }
}
