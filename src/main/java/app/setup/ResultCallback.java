/*
 * Serves two pages by mode. As the file picker's result callback, it loads the chosen FOTA file
 * into the device page. As a LiveData observer, it reacts to Boolean states on the peripheral list
 * page. The owner is cast to whichever page each role needs, so an instance must be built with the
 * matching activity.
 */
package app.setup;

import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import androidx.activity.result.ActivityResultCallback;
import androidx.lifecycle.Observer;

import com.melnobex.fota.BleDeviceActivity;
import com.melnobex.fota.PeripheralTableActivity;
import com.melnobex.fota.R;

import firmware.FotaFile;

import update.FotaFileException;

import app.util.LogUtils;

import java.io.InputStream;

public final class ResultCallback
implements Observer,
ActivityResultCallback {
    public final int mode;

    @Override
    public final void onActivityResult(Object object) {
        BleDeviceActivity activity = (BleDeviceActivity) this.owner;
        Uri uri = (Uri) object;
        // A cancelled picker delivers null, which leaves the page unchanged.
        if (uri != null) {
            boolean isContent = uri.getScheme().equals("content");
            String fileName = null;
            if (isContent) {
                // Content URIs are queried for their display name, the name the provider shows the
                // user. The cursor is closed even if reading fails.
                Cursor cursor = activity.getContentResolver().query(uri, null, null, null, null);
                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
                            fileName = cursor.getString(cursor.getColumnIndex("_display_name"));
                        }
                    } finally {
                        cursor.close();
                    }
                }
            }
            // Other schemes, or a provider with no row, fall back to the path's last segment:
            // /sdcard/fw/app.bin becomes app.bin, and a path with no slash is kept whole.
            if (fileName == null) {
                fileName = uri.getPath();
                // 47 is '/': keep only the last path segment
                int lastIndexOf = fileName.lastIndexOf(47);
                if (lastIndexOf != -1) {
                    lastIndexOf++;
                    fileName = fileName.substring(lastIndexOf);
                }
            }
            activity.deviceName = fileName;
            try {
                InputStream stream = activity.getBaseContext().getContentResolver().openInputStream(uri);
                // On failure advertisementData keeps its previous value, and the error text is
                // shown.
                activity.advertisementData = new FotaFile(stream);
            }
            catch (FotaFileException fotaFileException) {
                Log.e("BleDeviceActivity", "Failed to read fota file: " + fotaFileException.getMessage());
                activity.stateText.setText(activity.getResources().getString(R.string.fota_file_read_failed));
            }
            catch (Exception exception) {
                LogUtils.logException(exception, new StringBuilder("Failed to open fota file: "), "BleDeviceActivity");
                activity.stateText.setText(activity.getResources().getString(R.string.fota_file_read_failed));
            }
            // The buttons are updated on success and on failure alike, so they reflect whether a
            // file is now loaded.
            activity.updateButtons();
        }
    }

    @Override
    public final void onChanged(Object object) {
        int mode = this.mode;
        PeripheralTableActivity peripheralTableActivity = (PeripheralTableActivity) this.owner;
        Boolean value = (Boolean) object;
        switch (mode) {
            default: {
                // Default mode: false stops scanning, shows the location banner and the empty
                // view, and clears the list. True hides the location-off banner before Android 12,
                // hides the empty view and starts scanning.
                if (!value) {
                    peripheralTableActivity.stopScan();
                    peripheralTableActivity.showLegacyLocationBanner();
                    peripheralTableActivity.emptyView.setVisibility(0);
                    peripheralTableActivity.clearDevices();
                } else {
                    if (peripheralTableActivity.locationOffBanner != null && !PermissionSetupActivity.isAndroid12OrLater()) {
                        peripheralTableActivity.locationOffBanner.setVisibility(8);
                    }
                    peripheralTableActivity.emptyView.setVisibility(8);
                    peripheralTableActivity.startScan();
                }
                return;
            }
            case 1: {
                // Mode 1 acts only on false, stopping the scan and emptying the list. True does
                // nothing here.
                if (!value) {
                    peripheralTableActivity.stopScan();
                    peripheralTableActivity.emptyView.setVisibility(0);
                    peripheralTableActivity.clearDevices();
                }
                return;
            }
            case 0: {
                if (!value) {
                    // Mode 0 makes the progress bar invisible while keeping its space in the
                    // layout.
                    peripheralTableActivity.progressBar.setVisibility(4);
                }
                return;
            }
        }
    }

    public final PermissionSetupActivity owner;

    public ResultCallback(PermissionSetupActivity permissionSetupActivity, int n) {
        this.mode = n;
        this.owner = permissionSetupActivity;
    }
}
