/*
 * Base for the Robolectric UI tests. Before each test it prepares the phone and a FotaDevice that
 * advertises with a fixed address, name, manufacturer bytes and signal strength. The helpers step
 * through the app in order: openDevicePage advertises, starts the list page, clicks the first row
 * and builds the device page from the intent that click started; connect goes on to press the
 * primary button until it reads Disconnect. The controllers are kept in fields, so tests can drive
 * the activity lifecycle afterwards.
 */
package com.melnobex.fota;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import standin.FotaDevice;
import standin.FotaGattShadow;

/**
 * The phone with Bluetooth on and the device stand-in advertising; helpers that walk the app's
 * pages as a user would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FotaGattShadow.class)
public abstract class AppTestBase {
    /**
     * Tests compare the address shown on the rows and on the device page against this value.
     */
    static final String ADDRESS = "C0:FF:EE:00:00:01";
    FotaDevice device;
    ActivityController<PeripheralTableActivity> list;
    ActivityController<BleDeviceActivity> devicePage;

    @Before
    public void phone() {
        FotaDevice.phone();
        device = new FotaDevice(ADDRESS, "FOTA-Demo", new byte[]{0x59, 0x00, 0x01, 0x02}, -58);
    }

    /** Runs the main looper (20 ms of simulated time a turn) until the condition holds. */
    static void waitFor(BooleanSupplier condition) {
        // Each wait is bounded by fifteen seconds of wall-clock time, not simulated time.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                // The short real sleep gives background threads a chance to run between looper
                // turns.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    PeripheralTableActivity startList() {
        list = Robolectric.buildActivity(PeripheralTableActivity.class).setup();
        return list.get();
    }

    RecyclerView rows() {
        RecyclerView rows = list.get().findViewById(R.id.peripheral_list);
        // Waits until at least one row is laid out; a list that never fills fails when the time
        // runs out.
        waitFor(() -> rows.getChildCount() > 0);
        return rows;
    }

    BleDeviceActivity openDevicePage() {
        device.advertise();
        startList();
        rows().getChildAt(0).performClick();
        // Building the device page from the intent the click started passes on whatever that
        // intent carries.
        Intent intent = shadowOf(list.get()).getNextStartedActivity();
        devicePage = Robolectric.buildActivity(BleDeviceActivity.class, intent).setup();
        return devicePage.get();
    }

    BleDeviceActivity connect() {
        BleDeviceActivity page = openDevicePage();
        page.primaryButton.performClick();
        waitFor(() -> page.primaryButton.isEnabled() && page.primaryButton.getText().toString().equals("Disconnect"));
        return page;
    }
}
