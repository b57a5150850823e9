/*
 * Wraps the device page so it can sit in listener lists and be passed to DispatchTask mode 2.
 */
package app.setup;

import com.melnobex.fota.BleDeviceActivity;

public final class BleDeviceRef {
    public final BleDeviceActivity activity;

    public BleDeviceRef(BleDeviceActivity bleDeviceActivity) {
        this.activity = bleDeviceActivity;
    }
}
