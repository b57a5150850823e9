/*
 * Handles the permission page's buttons. Mode 0 goes back; any other mode asks to enable Bluetooth
 * and requests the Android 12 Bluetooth permissions.
 */
package app.setup;

import android.content.Intent;
import android.view.View;

import androidx.core.content.ContextCompat;

public final class NavClickListener implements View.OnClickListener {
    public final int mode;

    public NavClickListener(PermissionSetupActivity owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        int mode = this.mode;
        PermissionSetupActivity owner = this.owner;
        switch (mode) {
            case 0: {
                owner.onBackPressed();
                return;
            }
            default:
        }
        // From Android 12 on, the enable request needs BLUETOOTH_CONNECT, so it is sent only
        // before Android 12 or once that permission is granted. It is started without waiting for
        // a result.
        if (!PermissionSetupActivity.isAndroid12OrLater() || ContextCompat.checkSelfPermission(owner, "android.permission.BLUETOOTH_CONNECT") == 0) {
            Intent bluetoothEnableIntent = new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE");
            owner.startActivity(bluetoothEnableIntent);
        }
        String[] nameArray = new String[2];
        nameArray[0] = "android.permission.BLUETOOTH_SCAN";
        nameArray[1] = "android.permission.BLUETOOTH_CONNECT";
        // Both permissions are requested together if either one is missing. On Android 12 with
        // CONNECT granted but SCAN missing, both the enable request and the permission dialog are
        // started.
        if (PermissionSetupActivity.isAndroid12OrLater()
                && (PermissionSetupActivity.isAndroid12OrLater() && ContextCompat.checkSelfPermission(owner, "android.permission.BLUETOOTH_CONNECT") != 0
                || PermissionSetupActivity.isAndroid12OrLater() && ContextCompat.checkSelfPermission(owner, "android.permission.BLUETOOTH_SCAN") != 0)) {
            owner.requestPermissions(nameArray, 1324);
        }
    }

    public final PermissionSetupActivity owner;
}
