package com.melnobex.fota;

import androidx.core.content.ContextCompat;

import app.setup.PermissionSetupActivity;
import app.setup.HintFocusListener;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

/**
 * SettingActivity performs the following functions:
 * <ul>
 *   <li>Set the saved device name.
 *   <li>Set using manufacturer data.
 *   <li>Show app version.
 * </ul>
 */
public class SettingActivity extends PermissionSetupActivity {

    // View objects
    public ToggleButton manufacturerToggle;
    public EditText deviceNameInput;

    /**
     * Called when the activity is first created.
     * Assigned device specific view and set the inputs to the saved values.
     *
     * @param savedInstanceState If the activity is being re-initialized after previously
     *                           being shut down then this Bundle contains the data it most
     *                           recently supplied in onSaveInstanceState(Bundle).
     *                           Note: Otherwise it is null.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Add to the layout
        addOverlayLayout(R.layout.activity_settings);

        // Define toolbar text and make visible.
        String nameText = getString(R.string.settings_page_title);
        if (toolbar != null) {
            toolbar.setVisibility(View.VISIBLE);
        }

        setToolbarTitle(nameText);
        setupToolbar();

        // Apply new toolbar colors.
        int backgroundColor = ContextCompat.getColor(getApplicationContext(), R.color.color_background_toolbar);
        if (toolbar != null) {
            toolbar.setBackgroundColor(backgroundColor);
        }
        int foregroundColor = ContextCompat.getColor(getApplicationContext(), R.color.color_foreground_toolbar);
        if (toolbar != null) {
            toolbar.setTitleTextColor(foregroundColor);
            toolbar.setSubtitleTextColor(foregroundColor);
        }

        // Assign device specific view.
        View advertisingFilterGroup = findViewById(R.id.advertising_filter_group);
        manufacturerToggle = advertisingFilterGroup.findViewById(R.id.manufacturer_filter_toggle);
        deviceNameInput = advertisingFilterGroup.findViewById(R.id.device_name_input);

        // Restore toggle state.
        manufacturerToggle.setChecked(prefs.getBoolean("rsl_manufacturer_data", false));
        // The keys "rsl_manufacturer_data" and "rsl_device_name" must match the ones written in
        // onOptionsItemSelected. Without saved values the defaults are false and an empty name.
        deviceNameInput.setText(prefs.getString("rsl_device_name", ""));
        deviceNameInput.setOnFocusChangeListener(new HintFocusListener(this));

        View footerView = findViewById(R.id.footer_layout);
        TextView versionText = footerView.findViewById(R.id.version_text);
        TextView osVersionText = footerView.findViewById(R.id.os_version_text);

        // Display app version.
        versionText.setText("V1.4.0");
        // The app version is a fixed literal; the OS version is the device's own.
        osVersionText.setText(Build.VERSION.RELEASE);
    }

    /**
     * Initialize the contents of the Activity's standard options menu.
     * Add save button to set new setting and back to peripheralTable Activity.
     */
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_settings, menu);

        String saveText = getString(R.string.save_button);
        SpannableString menuText = new SpannableString(saveText);

        int color = ContextCompat.getColor(this, R.color.color_action_bar_text);
        // The span covers the whole title, from index 0 to its length, with no span flags.
        menuText.setSpan(new ForegroundColorSpan(color), 0, menuText.length(), 0);
        menu.findItem(R.id.menu_save_settings).setTitle(menuText);

        return true;
    }

    /**
     * After set value to sharedPrefs object, close this activity.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_save_settings) {
            // Preferences are written only when Save is chosen; leaving any other way discards
            // edits.
            boolean advUseMfr = manufacturerToggle.isChecked();

            // Save value to SharedPreferences object.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("rsl_manufacturer_data", advUseMfr);
            editor.putString("rsl_device_name", deviceNameInput.getText().toString());
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so the list page reads the new values on start.
            editor.apply();

            // Returns by starting PeripheralTableActivity anew rather than only finishing this
            // page.
            Intent returnIntent = new Intent(this, PeripheralTableActivity.class);
            startActivity(returnIntent);
            finish();
            finish();
            // Takes effect only after startActivity or finish.
            overridePendingTransition(R.anim.close_activity, R.anim.close_next_activity);
        }
        return true;
    }

    /**
     * Hide the soft keyboard when the user pauses the current activity.
     */
    @Override
    public final void onPause() {
        View focus = getCurrentFocus();
        // getCurrentFocus returns null when no view has focus, and then there is no keyboard
        // window to hide.
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
        // The keyboard is hidden before super.onPause while the focused view's window token is
        // still valid.
        super.onPause();
    }
}
