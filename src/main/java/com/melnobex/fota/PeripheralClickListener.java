package com.melnobex.fota;

import ble.BlePeripheral;

import app.setup.PeripheralDevice;
import app.setup.FotaPeripheralManager;
import app.setup.PeripheralTableRef;

import app.util.LogUtils;
import setup.PeripheralFilter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import java.util.LinkedList;
import java.util.List;

/**
 * PeripheralClickListener performs the following functions:
 * <ul>
 *   <li>Selects the clicked peripheral and opens BleDeviceActivity.
 *   <li>Opens the location settings.
 * </ul>
 */
public final class PeripheralClickListener implements View.OnClickListener {
    /**
     * <ol>
     *   <li>0: select the clicked peripheral and open its page
     *   <li>otherwise: open the location source settings
     * </ol>
     */
    public final int kind;

    /**
     * For kind 0 this must be a PeripheralAdapter.ViewHolder; for any other kind it must be an
     * Activity.
     */
    public final Object target;

    public PeripheralClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Click to choose peripheral.
     * @param view view
     */
    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                PeripheralAdapter.ViewHolder holder = (PeripheralAdapter.ViewHolder) target;
                PeripheralAdapter adapter = holder.adapter;
                PeripheralFilter listener = adapter.selectionListener;
                // Clicks are ignored until the adapter has a selection listener.
                if (listener != null) {
                    // -1 means the holder is not attached to a RecyclerView or its item was just
                    // removed; there is no device to open then.
                    int position = holder.getAdapterPosition();
                    if (position == -1) {
                        return;
                    }
                    PeripheralDevice device = (PeripheralDevice) adapter.devices.get(position);
                    // The selection listener is assumed to be the PeripheralTableActivity and is
                    // used as the context for the intent.
                    Context context = (PeripheralTableActivity) listener;
                    Intent intent = new Intent(context, BleDeviceActivity.class);
                    FotaPeripheralManager manager = PeripheralTableActivity.peripheralManager;
                    // Select the device only when it differs from the current one.
                    if (manager.currentDevice != device) {
                        List list;
                        synchronized (manager.devices) {
                            // The list is copied under its lock so the loop below does not hold
                            // the lock while iterating.
                            list = new LinkedList<>(manager.devices);
                        }
                        try {
                            for (Object item : list) {
                                // Each entry is cast to PeripheralTableRef; a failing cast is
                                // logged and the remaining entries are skipped.
                                PeripheralTableRef tableRef = (PeripheralTableRef) item;
                                tableRef.getClass();
                            }
                        } catch (Exception e1) {
                            Log.e("FotaPeripheralManager", String.valueOf(e1.getMessage()));
                        }
                        // The previous device is disconnected before the new one is assigned. A
                        // failed disconnect is logged and the selection still changes.
                        PeripheralDevice previous = manager.currentDevice;
                        if (previous != null) {
                            try {
                                ((BlePeripheral) previous).disconnect();
                            } catch (Exception e1) {
                                LogUtils.logException(e1, new StringBuilder("Unselect peripheral failed: "), "FotaPeripheralManager");
                            }
                        }
                        manager.currentDevice = device;
                        manager.snapshotDevices();
                    }
                    // The device page opens whether or not the selection changed.
                    context.startActivity(intent);
                }
                return;
            default:
                Activity activity = (Activity) target;
                activity.startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
        }

    }
}
