/*
 * Exercises the list page: its launcher entry and layout, rows built from advertisements, the
 * saved filter preferences, the signal-strength image level, the 30-second scan limit,
 * pull-to-refresh, Bluetooth switched off and on, state restore, and a click on a row that has
 * lost its item. Filters are set in the "RSLControlPrefs" shared preferences. They are applied
 * again by clearing adapter.devices and running a DispatchTask on the page, which refills it from
 * the devices the manager has seen. Most checks wait for rows through the base class helpers,
 * because scan results arrive on the main looper.
 */
package com.melnobex.fota;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import app.setup.DispatchTask;
import app.setup.FotaPeripheralImpl;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.FotaDevice;

public class ListPageTest extends AppTestBase {
    @Test
    public void launcherShowsTheListPage() {
        // Resolves the launcher intent for the app package; the first match must be the list page.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.melnobex.fota");
        assertEquals(PeripheralTableActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo.name);
        PeripheralTableActivity page = startList();
        assertEquals("FOTA", ((Toolbar) page.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.peripheral_list).getVisibility());
        // The progress bar shows while the first scan runs.
        assertEquals(View.VISIBLE, page.progressBar.getVisibility());
    }

    @Test
    public void deviceFoundWhileScanningIsListed() {
        startList();
        // Advertising after the page is up shows that discovery works during an active scan; the
        // other tests advertise first.
        device.advertise();
        View row = rows().getChildAt(0);
        assertEquals("FOTA-Demo", ((TextView) row.findViewById(R.id.device_name)).getText().toString());
        assertEquals(ADDRESS, ((TextView) row.findViewById(R.id.device_address)).getText().toString());
        // Signal strength is shown as the raw RSSI followed by "dBm".
        assertEquals("-58dBm", ((TextView) row.findViewById(R.id.rssi_value)).getText().toString());
    }

    @Test
    public void deviceWithoutNameShowsUnknown() {
        // A device without a name or manufacturer data must still get a row, with "Unknown device"
        // as its name.
        new FotaDevice("C0:FF:EE:00:00:02", null, null, -70).advertise();
        startList();
        assertEquals("Unknown device", ((TextView) rows().getChildAt(0).findViewById(R.id.device_name)).getText().toString());
    }

    @Test
    public void savedNameFilterKeepsOtherDevicesOut() {
        // commit writes the name synchronously, so the filter is in place before the page starts.
        prefs().edit().putString("rsl_device_name", "Other").commit();
        device.advertise();
        new FotaDevice("C0:FF:EE:00:00:03", "Other", null, -60).advertise();
        PeripheralTableActivity page = startList();
        // Both devices reach the manager, but only the matching one reaches the adapter, so the
        // filter acts between the two.
        waitFor(() -> page.adapter.getItemCount() == 1 && PeripheralTableActivity.peripheralManager.peripherals.size() == 2);
        // The one row left belongs to the device named "Other", not to the base device.
        assertEquals("Other", ((FotaPeripheralImpl) page.adapter.devices.get(0)).getDeviceName());
    }

    @Test
    public void filterBranches() {
        new FotaDevice("C0:FF:EE:00:00:02", null, null, -70).advertise();
        device.advertise();
        PeripheralTableActivity page = startList();
        waitFor(() -> PeripheralTableActivity.peripheralManager.peripherals.size() == 2);
        // manufacturer data on: only the device with manufacturer data
        assertEquals(List.of(ADDRESS), filtered(page, true, ""));
        // a name: only the device with that name
        assertEquals(List.of(ADDRESS), filtered(page, false, "FOTA-Demo"));
        // A name nobody advertises gives an empty list, not every device.
        assertEquals(List.of(), filtered(page, false, "Nobody"));
        // neither: every device
        assertEquals(2, filtered(page, false, "").size());
    }

    private List<String> filtered(PeripheralTableActivity page, boolean manufacturerData, String name) {
        // Both filter keys are written together, so one case leaves no setting behind for the
        // next.
        prefs().edit().putBoolean("rsl_manufacturer_data", manufacturerData).putString("rsl_device_name", name).commit();
        // Cleared first, so the result holds only what this dispatch adds.
        page.adapter.devices.clear();
        new DispatchTask(1, page).run();
        // Sorting the addresses makes the comparison independent of discovery order.
        return page.adapter.devices.stream().map(d -> ((FotaPeripheralImpl) d).device.getAddress()).sorted().toList();
    }

    @Test
    public void rssiMapsToImageLevel() {
        PeripheralTableActivity page = startList();
        RecyclerView rows = page.findViewById(R.id.peripheral_list);
        // Pairs of RSSI and expected drawable level: -100 gives 0, -75 gives 50, -60 gives 80, and
        // both -50 and -30 give 100.
        int[][] cases = {{-100, 0}, {-75, 50}, {-60, 80}, {-50, 100}, {-30, 100}};
        for (int[] c : cases) {
            // A fresh peripheral for each case, so no RSSI from the previous case carries over.
            FotaPeripheralImpl peripheral = new FotaPeripheralImpl(page, BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS));
            peripheral.rssi = c[0];
            page.adapter.devices.clear();
            page.adapter.devices.add(peripheral);
            // Creating and binding the holder by hand skips layout and checks the bound image
            // level directly.
            RecyclerView.ViewHolder holder = page.adapter.onCreateViewHolder(rows, 0);
            page.adapter.onBindViewHolder(holder, 0);
            Drawable image = ((ImageView) holder.itemView.findViewById(R.id.rssi_image)).getDrawable();
            assertEquals("rssi " + c[0], c[1], image.getLevel());
        }
    }

    @Test
    public void scanStopsAfterThirtySeconds() {
        PeripheralTableActivity page = startList();
        assertTrue(page.scanning);
        // Advancing simulated time by 30 s must stop the scan, hide the progress bar and
        // unregister every scan callback.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertFalse(page.scanning);
        assertEquals(View.INVISIBLE, page.progressBar.getVisibility());
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty());
    }

    @Test
    public void pullToRefreshEmptiesAndRescans() {
        device.advertise();
        PeripheralTableActivity page = startList();
        waitFor(() -> page.adapter.getItemCount() == 1);
        // onRefresh empties the adapter at once; the same device comes back from the new scan.
        page.onRefresh();
        assertEquals(0, page.adapter.getItemCount());
        waitFor(() -> page.adapter.getItemCount() == 1);
        assertTrue(page.scanning);
    }

    @Test
    public void bluetoothOffEmptiesTheListAndShowsTheBanner() {
        device.advertise();
        PeripheralTableActivity page = startList();
        waitFor(() -> page.adapter.getItemCount() == 1);
        // The shadow adapter is switched off before the broadcast, so the page finds Bluetooth off
        // when it handles the state change.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        page.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        waitFor(() -> page.adapter.getItemCount() == 0);
        assertEquals(View.VISIBLE, page.bluetoothOffBanner.getVisibility());
        // With Bluetooth off, the empty view shows alongside the banner, and the scan has stopped.
        assertEquals(View.VISIBLE, page.emptyView.getVisibility());
        assertFalse(page.scanning);
        // the banner's button asks to enable Bluetooth
        page.enableBluetoothButton.performClick();
        // The click only starts the system request to enable Bluetooth; it does not change the
        // adapter.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(page).getNextStartedActivity().getAction());
        // back on: scanning again
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Turning Bluetooth back on must restart the scan without any user action; the row returns
        // and the banner is hidden.
        page.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        waitFor(() -> page.adapter.getItemCount() == 1);
        assertEquals(View.GONE, page.bluetoothOffBanner.getVisibility());
    }

    @Test
    public void restoredPageListsDevicesAfterRotationAndProcessDeath() {
        startList();
        // Recreating before the device advertises checks that the new page instance still receives
        // scan results.
        list.recreate();
        device.advertise();
        rows();
        // a restarted process has no manager left, only the saved state
        Bundle state = new Bundle();
        list.pause().stop().saveInstanceState(state);
        // Clearing the static manager imitates a new process; setup with the saved bundle must
        // rebuild the list so that one row shows.
        PeripheralTableActivity.peripheralManager = null;
        list = Robolectric.buildActivity(PeripheralTableActivity.class).setup(state);
        assertEquals(1, rows().getChildCount());
    }

    @Test
    public void clickOnARowWithNoPositionIsIgnored() {
        device.advertise();
        PeripheralTableActivity page = startList();
        View row = rows().getChildAt(0);
        // The row keeps its view but loses its item, so the click finds no adapter position and
        // must not start the device page.
        page.adapter.devices.clear();
        page.adapter.notifyDataSetChanged();
        row.performClick();
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    private static SharedPreferences prefs() {
        // Mode 0 is a private preference file; the filter keys used in these tests are read from
        // it.
        return RuntimeEnvironment.getApplication().getSharedPreferences("RSLControlPrefs", 0);
    }
}
