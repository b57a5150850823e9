package com.melnobex.fota;

import androidx.core.content.ContextCompat;
import androidx.core.splashscreen.SplashScreen;

import app.setup.FotaPeripheralManager;
import app.setup.PermissionSetupActivity;
import app.setup.ResultCallback;
import app.setup.StartWindowCondition;
import app.setup.PeripheralTableRef;
import setup.PeripheralFilter;
import app.setup.BluetoothStateListener;
import app.setup.DispatchTask;

import ble.ManagerTask;
import ble.BlePeripheralManager;

import ui.IdSource;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.Objects;

/**
 * PeripheralTableActivity performs the following functions:
 * <ul>
 *   <li>RecyclerView to display the scanned list of devices, refresh layout and interface to adapter.
 *   <li>Interface to Bluetooth device manager and startup scanner.
 * </ul>
 */

public class PeripheralTableActivity extends PermissionSetupActivity
        implements SwipeRefreshLayout.OnRefreshListener, BluetoothStateListener, PeripheralFilter {
    /**
     * Static, so BleDeviceActivity and PeripheralClickListener reach the same manager. It is
     * assigned only when onCreate runs without saved state, so a recreated activity reuses the
     * earlier manager.
     */
    public static FotaPeripheralManager peripheralManager;

    public final Handler handler = new Handler();
    public SwipeRefreshLayout refreshLayout;
    public ProgressBar progressBar;
    public View emptyView;
    public final MutableLiveData peripheralLiveData = new MutableLiveData();

    public PeripheralAdapter adapter;
    public boolean scanning = false;
    /**
     * A single runnable instance is posted as the scan timeout, so removeCallbacks in stopScan
     * cancels exactly that post.
     */
    public final DispatchTask scanTimeoutRunnable = new DispatchTask(0, this);
    /**
     * Static, so it keeps its value across activity recreation and the first-launch branch runs at
     * most once per process.
     */
    public static boolean firstLaunch = true;

    /**
     * Receive activity result.
     *
     * @param requestCode request code
     * @param resultCode  result code
     * @param returnIntent result data
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent returnIntent) {
        super.onActivityResult(requestCode, resultCode, returnIntent);
        // User chose not to enable Bluetooth
        if (requestCode == REQUEST_ENABLE_BT && resultCode == Activity.RESULT_CANCELED) {
            // Without Bluetooth the list cannot scan, so a cancelled enable request closes the
            // page.
            finish();
        } else if (requestCode == 11 && PermissionSetupActivity.isLocationEnabled(this)
                && !isAndroid12OrLater()) {
            // Request 11 restarts the scan only before Android 12 and only once location is on.
            // Request 1324 restarts it only from Android 12 on, and only when the adapter is
            // enabled.
            startScan();
        } else if (requestCode == 1324 && isAndroid12OrLater()) {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                startScan();
            }
        }
    }

    /**
     * Initializes PeripheralTableActivity, including ScanHelper call and RecyclerView Layout Manager.
     * Adapter interface is added to display the device list.
     *
     * @param savedInstanceState savedInstanceState
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate so it applies to the views created
        // afterwards.
        setTheme(R.style.AppTheme);

        super.onCreate(savedInstanceState);

        SplashScreen helper = SplashScreen.installSplashScreen(this);

        // Only on the first launch on Android 12 or later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && firstLaunch) {
            // Cleared before the helper call, so a later onCreate in the same process skips this
            // block.
            firstLaunch = false;

            long now = System.currentTimeMillis();
            helper.setKeepOnScreenCondition(new StartWindowCondition(now));
        }

        addOverlayLayout(R.layout.activity_fota);

        String nameText = getString(R.string.app_name);
        if (toolbar != null) {
            toolbar.setVisibility(View.VISIBLE);
        }
        if (bluetoothOffBanner != null) {
            bluetoothOffBanner.setVisibility(View.VISIBLE);
        }

        showLegacyLocationBanner();

        setToolbarTitle(nameText);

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

        // The manager is created on a fresh start, or when a restarted process has none; after
        // recreation the static manager is kept as it was. Each page adds its own listener.
        if (savedInstanceState == null || peripheralManager == null) {
            IdSource idSource = new IdSource();
            FotaPeripheralManager manager = new FotaPeripheralManager(this, idSource);

            // The list is replaced before anything is added to it. All later access locks on the
            // list itself, as PeripheralClickListener does when copying it.
            manager.devices = new LinkedList<>();
            manager.register(new ManagerTask(3, manager));
            peripheralManager = manager;
        }

        PeripheralTableRef listener = new PeripheralTableRef(this);
        synchronized (peripheralManager.devices) {
            peripheralManager.devices.add(listener);
        }

        RecyclerView lv = findViewById(R.id.peripheral_list);
        refreshLayout = findViewById(R.id.swiperefresh);
        refreshLayout.setOnRefreshListener(this);//实现 onrefresh方法

        progressBar = findViewById(R.id.peripheral_progress);
        emptyView = findViewById(R.id.peripheral_list_empty_view);
        // values => 平铺成一个list后 给到ArrayList
        BlePeripheralManager source = peripheralManager;
        Collection collection = source.peripherals.values();
        // The adapter gets a copy of the manager's peripherals. Later map changes do not reach it,
        // which is why clearDevices clears both.
        ArrayList list = new ArrayList<>(collection);

        adapter = new PeripheralAdapter(this, list);

        //设置recyclerView 一个单列list
        LinearLayoutManager mgr = new LinearLayoutManager(this);
        lv.setLayoutManager(mgr);

        //默认加入动画,不让其动画
        RecyclerView.ItemAnimator itemAnimator = lv.getItemAnimator();
        // Throws NullPointerException if the list has no item animator; the cast also assumes a
        // SimpleItemAnimator.
        Objects.requireNonNull(itemAnimator);
        ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);

        // 设置默认为 PeripheralAdapter
        PeripheralAdapter peripheralAdapter = adapter;
        // PeripheralClickListener casts this listener back to PeripheralTableActivity, so it must
        // be this activity.
        peripheralAdapter.selectionListener = this;
        lv.setAdapter(peripheralAdapter);
        stateHolder = this;

        // Subscribed to Bluetooth status change.
        IntentFilter bluetoothFilter = new IntentFilter();
        bluetoothFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(bluetoothReceiver, bluetoothFilter);
        updateBluetoothBanner();
        // Before Android 12, also watch location mode changes.
        if (!isAndroid12OrLater()) {
            IntentFilter locationFilter = new IntentFilter();
            locationFilter.addAction(LocationManager.MODE_CHANGED_ACTION);
            registerReceiver(locationReceiver, locationFilter);
        }

        // Observe state changes.
        peripheralLiveData.observe(this, new ResultCallback(this, 0));
        bluetoothStateData.observe(this, new ResultCallback(this, 1));
        locationStateData.observe(this, new ResultCallback(this, 2));

        // Scanning also starts again in onResume; the scanning flag turns the second call into a
        // no-op for the scanner.
        startScan();
    }

    /**
     * stop scan when destroy activity.
     * shut down locationReceiver
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        stopScan();

        if (!PermissionSetupActivity.isAndroid12OrLater()) {
            try {
                // unregisterReceiver throws when the receiver is not registered; the exception is
                // printed so teardown continues.
                unregisterReceiver(locationReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clear discovered device and update adapter data.
     */
    public final void clearDevices() {
        // The manager and the adapter hold separate collections, so both must be cleared.
        peripheralManager.clearPeripherals();
        adapter.devices.clear();
    }

    // Scanning management
    /**
     * Start scanning.
     * First determine LOCATION permissions are granted.
     * Then Start progress bar.
     */
    public final void startScan() {
        if (checkLocationPermissions(this)) {
            emptyView.setVisibility(View.GONE);
            if (locationOffBanner != null) {
                if (!PermissionSetupActivity.isAndroid12OrLater()) {
                    locationOffBanner.setVisibility(View.GONE);
                }
            }
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                emptyView.setVisibility(View.GONE);
                // 只有在scannning为false的时候
                if (!scanning) {
                    progressBar.setVisibility(View.VISIBLE);
                    peripheralManager.startScanning();
                    runOnUiThread(new DispatchTask(1, this));
                    scanning = true;
                    // The timeout runnable fires after 30000 ms, i.e. 30 s of scanning.
                    handler.postDelayed(scanTimeoutRunnable, 30000L);
                    if (bluetoothOffBanner != null) {
                        bluetoothOffBanner.setVisibility(View.GONE);
                    }
                }
            } else {
                emptyView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
                // With Bluetooth off, both the manager's peripherals and the adapter list are
                // emptied so no stale rows stay.
                peripheralManager.clearPeripherals();
                adapter.devices.clear();
                if (bluetoothOffBanner != null) {
                    bluetoothOffBanner.setVisibility(View.VISIBLE);
                }
            }
        } else {
            emptyView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
            peripheralManager.clearPeripherals();
            adapter.devices.clear();
            showLegacyLocationBanner();
        }
    }

    /**
     * Stop scanning.
     * Disable progress bar visible.
     * Remove the scan timeout callback.
     */
    public final void stopScan() {
        // Null-checked because the views are assigned only partway through onCreate.
        if (progressBar != null)
            progressBar.setVisibility(View.INVISIBLE);
        if (scanning) {
            // The timeout is removed first so it cannot fire after scanning has been stopped here.
            handler.removeCallbacks(scanTimeoutRunnable);
            try {
                // An IllegalStateException from the scanner is swallowed so the scanning flag is
                // still reset.
                peripheralManager.stopScanning();
            } catch (IllegalStateException e) {
                // Ignore some unspecified erroneous state.
            }
            scanning = false;
        }
    }

    /**
     * Add manu options.
     *
     * @param menu to access to the assigned menu.
     * @return ture to add items into menu.
     */
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_peripherals, menu);
        return true;
    }

    /**
     * Add setting to option menu.
     * When clicking the option, launch setting layout.
     *
     * @param item item
     * @return true.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            startActivity(new Intent(this, SettingActivity.class));
        }
        return true;
    }

    /**
     * Refresh scanning and empty discovered device.
     */
    @Override
    public void onRefresh() {
        // The pull-to-refresh spinner is dismissed at once; progressBar shows the scan instead.
        refreshLayout.setRefreshing(false);
        // Stopping first resets the scanning flag, so startScan really restarts the scan rather
        // than returning early.
        stopScan();
        clearDevices();
        startScan();
    }

    /**
     * Clear discovered devices when returning to the list.
     */
    @Override
    public final void onRestart() {
        super.onRestart();
        // The list is emptied on return to this page; onResume then starts a fresh scan.
        clearDevices();
    }

    /**
     * Re-start scanning when computer return to layout.
     */
    @Override
    public final void onResume() {
        super.onResume();
        // The result is not used here; startScan performs its own permission check.
        checkLocationPermissions(this);
        updateBluetoothBanner();
        startScan();
    }

    /**
     * Stop scanning when leaving layout.
     */
    @Override
    public final void onStop() {
        super.onStop();
        stopScan();
    }
}
