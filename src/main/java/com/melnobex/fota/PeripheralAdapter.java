package com.melnobex.fota;

import ble.BlePeripheral;

import app.setup.PeripheralDevice;
import app.setup.PeripheralTableRef;

import recycler.ItemAdapter;
import recycler.ItemHolder;

import ui.IdSource;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import androidx.activity.j_2;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * PeripheralAdapter performs the following functions:
 * <ul>
 *   <li>Creates the view holders and binds the peripheral devices to them.
 *   <li>Initializes the adapter instance.
 * </ul>
 */
public final class PeripheralAdapter extends ItemAdapter {
    /**
     * Static, so every adapter instance shares one IdSource.
     */
    public static final IdSource idSource = new IdSource();

    public PeripheralTableRef selectionListener;

    public final Context context;

    public final List devices;
    public final Handler handler = new Handler();

    /**
     * Constructor of PeripheralAdapter.
     * Keeps the application context and the device list and posts a task to the handler.
     *
     * @param activity PeripheralTableActivity
     * @param devices device list
     */
    public PeripheralAdapter(PeripheralTableActivity activity, ArrayList devices) {
        j_2 task = new j_2(12, this);

        // The application context is kept instead of the activity, so the adapter does not keep
        // the activity alive.
        Context ctx = activity.getApplicationContext();
        this.context = ctx;
        // The list is not copied, so clearing adapter.devices clears the caller's list too.
        this.devices = devices;
        // The task runs later on the handler's thread, after construction has finished.
        this.handler.post(task);
    }

    /**
     * find the corresponding peripheralDevice and assign its value to the viewholder.
     *
     * @param itemHolder viewHolder
     * @param position position
     */
    @Override
    public final void onBindViewHolder(ItemHolder itemHolder, int position) {
        PeripheralAdapter$ViewHolder viewHolder = (PeripheralAdapter$ViewHolder) itemHolder;
        BlePeripheral peripheral = (BlePeripheral) (PeripheralDevice) devices.get(position);

        String name = peripheral.getName();

        // Worked values: -100 dBm or lower gives 0, -75 gives 50, -60 gives 80, and -50 or higher
        // gives 100.
        int signalLevel = peripheral.rssi;
        // Map -100..-50 dBm to an image level of 0..100.
        int level = 0;
        if (signalLevel > -100) {
            if (signalLevel < -50) {
                level = (signalLevel + 100) * 2;
            } else {
                level = 100;
            }
        }
        // A null or empty name shows the unknown-device text.
        if (!TextUtils.isEmpty(name)) {
            viewHolder.deviceName.setText(name);
        } else {
            viewHolder.deviceName.setText(R.string.ble_device_unknown);
        }
        viewHolder.deviceAddress.setText(peripheral.device.getAddress());
        viewHolder.rssiImage.setImageLevel(level);

        // Display RSSI values.
        String rssiText = signalLevel + "dBm";
        viewHolder.rssiValue.setText(rssiText);
        Drawable d = context.getDrawable(R.drawable.round_corner);
        //@drawable/round_corner
        viewHolder.rvDevice.setBackground(d);

    }

    /**
     * Create and Initialize a new View with R.layout.listitem_device
     * @param recyclerView recyclerView
     * @return viewHolder receive the View R.layout.listitem_device
     */
    @Override
    public final ItemHolder onCreateViewHolder(RecyclerView recyclerView) {
        int itemLayout = R.layout.listitem_device;
        // attachToRoot is false because RecyclerView attaches item views itself.
        View deviceView = LayoutInflater.from(context).inflate(itemLayout, recyclerView, false);
        return new PeripheralAdapter$ViewHolder(this, deviceView);
    }
}
