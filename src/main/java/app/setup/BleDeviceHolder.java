package app.setup;

import com.melnobex.fota.BleDeviceActivity;

/**
 * Added to the scanner's listener list only while an update is running.
 */
public final class BleDeviceHolder {
    public final BleDeviceActivity activity;

    public BleDeviceHolder(BleDeviceActivity bleDeviceActivity) {
        this.activity = bleDeviceActivity;
    }
}
