package com.melnobex.fota;

import ble.BlePeripheral;

import app.setup.PeripheralDevice;
import setup.PeripheralFilter;

import ui.IdSource;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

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
public final class PeripheralAdapter extends RecyclerView.Adapter {
    /**
     * Static, so every adapter instance shares one IdSource.
     */
    public static final IdSource idSource = new IdSource();

    public PeripheralFilter selectionListener;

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
    public final void onBindViewHolder(RecyclerView.ViewHolder itemHolder, int position) {
        ViewHolder viewHolder = (ViewHolder) itemHolder;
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
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup recyclerView, int viewType) {
        int itemLayout = R.layout.listitem_device;
        // attachToRoot is false because RecyclerView attaches item views itself.
        View deviceView = LayoutInflater.from(context).inflate(itemLayout, recyclerView, false);
        return new ViewHolder(this, deviceView);
    }

    @Override
    public final int getItemCount() {
        return devices.size();
    }

    /**
     * One row of the list; a tap on it selects its peripheral.
     */
    public static final class ViewHolder extends RecyclerView.ViewHolder {
        public final PeripheralAdapter adapter;
        public final View rvDevice;
        public final TextView deviceName;
        public final TextView deviceAddress;
        public final TextView rssiValue;
        public final ImageView rssiImage;

        public ViewHolder(PeripheralAdapter adapter, View itemView) {
            super(itemView);
            this.adapter = adapter;
            rvDevice = itemView.findViewById(R.id.rv_device);
            deviceName = itemView.findViewById(R.id.device_name);
            deviceAddress = itemView.findViewById(R.id.device_address);
            rssiValue = itemView.findViewById(R.id.rssi_value);
            rssiImage = itemView.findViewById(R.id.rssi_image);
            itemView.setOnClickListener(new PeripheralClickListener(0, this));
        }
    }
}
