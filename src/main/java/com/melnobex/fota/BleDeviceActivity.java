package com.melnobex.fota;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import ble.BlePeripheral;

import app.setup.BleDeviceRef;
import app.setup.BleDeviceHolder;
import app.setup.BleDeviceClickListener;
import app.setup.PeripheralDevice;
import app.setup.FotaPeripheralImpl;
import app.setup.ResultCallback;
import app.setup.PermissionSetupActivity;

import peripheral.AdvertisementPayload;
import update.BleScanner;
import firmware.FotaFile;
import util.StatusText;

import android.bluetooth.BluetoothAdapter;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Timer;

/**
 * BleDeviceActivity performs the following functions:
 * <ul>
 *   <li>Shows the status and advertisement data of the selected peripheral device.
 *   <li>Enables the buttons according to the connection state and the peripheral status.
 *   <li>Disconnects the peripheral when the page is destroyed.
 * </ul>
 */
public class BleDeviceActivity extends PermissionSetupActivity {
    /**
     * The same listener instance is added in onResume and removed in onDestroy. Removal only works
     * if it is this exact object, so keep it final.
     */
    public final BleDeviceRef connectionListener = new BleDeviceRef(this);
    public final BleDeviceHolder updateListener = new BleDeviceHolder(this);

    public TextView statusText;
    public TextView stateText;
    public TextView macText;
    public TextView addressText;
    public TextView txPowerText;
    public TextView rssiText;
    public TextView manufacturerText;
    public TextView localNameText;
    public TextView deviceNameText;
    public TextView serviceText;
    public ProgressBar progressBar;
    public Button primaryButton;
    public Button secondaryButton;
    public Button tertiaryButton;

    public String deviceName;
    public BleScanner updater;
    public FotaFile advertisementData;
    public int signalLevel;
    public Timer refreshTimer;
    public int lastSignalLevel;
    public final ActivityResultLauncher resultLauncher;

    public BleDeviceActivity() {
        // Result launchers must be registered before the activity reaches the STARTED state, so
        // this is done during construction rather than in a lifecycle callback.
        resultLauncher = registerForActivityResult(new ActivityResultContracts.GetContent(), new ResultCallback(this, 3));
    }

    /**
     * Goes to back PeripheralTableActivity.
     */
    @Override
    public final boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /**
     * Sets up the layout, the toolbar, the Bluetooth state receiver and the views.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created with or without saved state: updateButtons reads its state field from onStart,
        // so it must be non-null by then.
        updater = new BleScanner();
        // A restarted process has no manager and so no selected device: back to the list page.
        if (PeripheralTableActivity.peripheralManager == null) {
            finish();
        }

        // Add new layout content.
        addOverlayLayout(R.layout.activity_device);

        // Subscribed to Bluetooth status change.
        stateHolder = null;
        IntentFilter bluetoothFilter = new IntentFilter();
        bluetoothFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(bluetoothReceiver, bluetoothFilter);
        // Called once right away so the banner matches the current adapter state without waiting
        // for the first state-change broadcast.
        updateBluetoothBanner();

        String nameText = getString(R.string.device_toolbar_default_title);
        if (toolbar != null) {
            toolbar.setVisibility(View.VISIBLE);
        }

        setToolbarTitle(nameText);
        setupToolbar();

        // Apply new toolbar colors.
        int backgroundColor = ContextCompat.getColor(getApplicationContext(), R.color.color_background_toolbar);
        // The toolbar may be absent from the layout, so every use of it is null-checked.
        if (toolbar != null) {
            toolbar.setBackgroundColor(backgroundColor);
        }
        int foregroundColor = ContextCompat.getColor(getApplicationContext(), R.color.color_foreground_toolbar);
        if (toolbar != null) {
            toolbar.setTitleTextColor(foregroundColor);
            toolbar.setSubtitleTextColor(foregroundColor);
        }

        statusText = findViewById(R.id.current_status_text);
        stateText = findViewById(R.id.gatt_status_text);
        macText = findViewById(R.id.mac_text);
        addressText = findViewById(R.id.address_text);
        txPowerText = findViewById(R.id.txPower_text);
        rssiText = findViewById(R.id.rssi_text);
        manufacturerText = findViewById(R.id.manufacturer_text);
        localNameText = findViewById(R.id.localName_text);
        deviceNameText = findViewById(R.id.deviceName_text);
        serviceText = findViewById(R.id.service_text);
        progressBar = findViewById(R.id.peripheral_device_progress);
        primaryButton = findViewById(R.id.primary_button);
        secondaryButton = findViewById(R.id.secondary_button);
        tertiaryButton = findViewById(R.id.tertiary_button);
        LinearLayout serviceButton = findViewById(R.id.serviceDataButton);

        // Assign onClick listeners to the buttons.
        primaryButton.setOnClickListener(new BleDeviceClickListener(this, 0));
        // One listener type serves all three buttons. The index passed with this activity (0, 1,
        // 2) selects which button's action runs.
        secondaryButton.setOnClickListener(new BleDeviceClickListener(this, 1));
        tertiaryButton.setOnClickListener(new BleDeviceClickListener(this, 2));
    }

    /**
     * Unregisters the connection listener and disconnects the selected peripheral.
     */
    @Override
    public final void onDestroy() {
        // Without a selected device (or without a manager, in a restarted process) there is
        // nothing to unregister or disconnect, and only super.onDestroy runs.
        PeripheralDevice device = PeripheralTableActivity.peripheralManager == null ? null
                : PeripheralTableActivity.peripheralManager.currentDevice;
        if (device != null) {
            // The selected device is assumed to be a FotaPeripheralImpl; any other type throws
            // ClassCastException here.
            FotaPeripheralImpl peripheral = (FotaPeripheralImpl) device;
            // The listener list is locked here and in onResume, so adding and removing never
            // interleave on it.
            synchronized (peripheral.listeners) {
                peripheral.listeners.remove(connectionListener);
            }
            // Disconnect failures are only printed, so super.onDestroy always runs.
            try {
                ((BlePeripheral) device).disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }

    /**
     * Registers the connection listener for the selected peripheral.
     */
    @Override
    public final void onResume() {
        super.onResume();

        PeripheralDevice device = PeripheralTableActivity.peripheralManager.currentDevice;
        if (device != null) {
            FotaPeripheralImpl peripheral = (FotaPeripheralImpl) device;
            synchronized (peripheral.listeners) {
                peripheral.listeners.add(connectionListener);
            }
        }
    }

    /**
     * Manage button states.
     *
     * @param isEnabled states.
     */
    public final void setButtonsEnabled(final boolean isEnabled) {
        primaryButton.setEnabled(isEnabled);
        secondaryButton.setEnabled(isEnabled);
        tertiaryButton.setEnabled(isEnabled);
    }

    /**
     * Enables the buttons and sets the primary button text according to the connection state
     * and the peripheral status.
     */
    public final void updateButtons() {
        // With no selected device, all three buttons are disabled.
        PeripheralDevice device = PeripheralTableActivity.peripheralManager.currentDevice;
        if (device == null) {
            setButtonsEnabled(false);
            return;
        }

        // Only the updater states idle and finished enable buttons; every other state disables all
        // three.
        int state = updater.state;
        if (state != BleScanner.STATE_IDLE && state != BleScanner.STATE_FINISHED) {
            setButtonsEnabled(false);
            return;
        }

        FotaPeripheralImpl peripheral = (FotaPeripheralImpl) device;
        boolean enabled = false;
        // Status 1 and status 6 each set their own primary label and enable the buttons. Any other
        // status keeps the previous label and disables all three.
        if (FotaPeripheralImpl.statusOf(peripheral.getState()) == 1) {
            primaryButton.setText(getResources().getString(R.string.enable_remote_ctrl));
            enabled = true;
        }
        if (FotaPeripheralImpl.statusOf(peripheral.getState()) == 6) {
            primaryButton.setText(getResources().getString(R.string.disable_remote_ctrl));
            enabled = true;
        }
        setButtonsEnabled(enabled);
    }

    /**
     * Shows the latest name, advertisement data and status of the selected peripheral.
     */
    public final void refreshDeviceInfo() {
        PeripheralDevice device = PeripheralTableActivity.peripheralManager.currentDevice;
        // A null name leaves whatever text the view already shows.
        if (deviceName != null) {
            deviceNameText.setText(deviceName);
        }
        // With advertisement data present, a field is overwritten only when its value is non-null.
        // Without it, both fields are cleared.
        if (advertisementData != null) {
            if (((AdvertisementPayload) advertisementData.manufacturer).value != null) {
                manufacturerText.setText(((AdvertisementPayload) advertisementData.manufacturer).value.toString());
            }
            if (((AdvertisementPayload) advertisementData.localName).value != null) {
                localNameText.setText(((AdvertisementPayload) advertisementData.localName).value.toString());
            }
        } else {
            manufacturerText.setText("");
            localNameText.setText("");
        }

        // With no device, only the status text changes; the MAC, address, TX power and RSSI views
        // keep their earlier text.
        if (device == null) {
            statusText.setText(getResources().getString(R.string.device_status_unknown));
            return;
        }
        FotaPeripheralImpl peripheral = (FotaPeripheralImpl) device;

        statusText.setText(StatusText.statusName(FotaPeripheralImpl.statusOf(peripheral.getState())));

        stateText.setText(peripheral.getName());

        macText.setText(peripheral.device.getAddress());

        // These three fields are written only when non-null, so missing values keep the previous
        // text.
        if (peripheral.addressInfo != null) {
            addressText.setText(peripheral.addressInfo.toString());
        }
        if (peripheral.txPowerInfo != null) {
            txPowerText.setText(peripheral.txPowerInfo.toString());
        }
        if (peripheral.rssiInfo != null) {
            rssiText.setText(peripheral.rssiInfo.toString());
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Runs each time the page becomes visible, including on return from another page. It
        // relies on updater already being set in onCreate.
        updateButtons();
        refreshDeviceInfo();
    }
}
