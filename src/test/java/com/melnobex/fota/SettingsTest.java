/*
 * Exercises the settings screen reached from the list page's settings menu: saving through its
 * menu writes the manufacturer-data toggle and the device name to the "RSLControlPrefs"
 * preferences, returns to the list and finishes, and a fresh opening shows both values again,
 * while back finishes without writing either.
 */
package com.melnobex.fota;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class SettingsTest extends AppTestBase {
    /**
     * Going through the real menu item, and building the activity from the intent it fired, makes
     * the test fail here if that item starts anything else.
     */
    private SettingActivity openSettings() {
        PeripheralTableActivity page = startList();
        shadowOf(page).clickMenuItem(R.id.action_settings);
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class, intent).setup();
        return settings.get();
    }

    @Test
    public void saveWritesBothValuesAndReturnsToTheList() {
        SettingActivity settings = openSettings();
        settings.manufacturerToggle.setChecked(true);
        settings.deviceNameInput.setText("FOTA-Demo");
        shadowOf(settings).clickMenuItem(R.id.menu_save_settings);
        assertTrue(prefs().getBoolean("rsl_manufacturer_data", false));
        assertEquals("FOTA-Demo", prefs().getString("rsl_device_name", ""));
        assertEquals(PeripheralTableActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertTrue(settings.isFinishing());

        // A second, new activity shows that the values are read back from preferences, not left
        // over in the first instance's views.
        SettingActivity again = openSettings();
        assertTrue(again.manufacturerToggle.isChecked());
        assertEquals("FOTA-Demo", again.deviceNameInput.getText().toString());
        // the hint is cleared while the name field has focus and comes back after
        again.deviceNameInput.getOnFocusChangeListener().onFocusChange(again.deviceNameInput, true);
        assertEquals("", again.deviceNameInput.getHint().toString());
        again.deviceNameInput.getOnFocusChangeListener().onFocusChange(again.deviceNameInput, false);
        assertEquals("Device name", again.deviceNameInput.getHint().toString());
    }

    @Test
    public void backDoesNotSave() {
        SettingActivity settings = openSettings();
        settings.manufacturerToggle.setChecked(true);
        settings.deviceNameInput.setText("Changed");
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
        // Robolectric gives each test a fresh application, so these defaults show that nothing was
        // written.
        assertFalse(prefs().getBoolean("rsl_manufacturer_data", false));
        assertEquals("", prefs().getString("rsl_device_name", ""));
    }

    private static SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE; the name and keys must match what the screen writes, or the
        // asserts only see defaults.
        return RuntimeEnvironment.getApplication().getSharedPreferences("RSLControlPrefs", 0);
    }
}
