/*
 * Receives system broadcasts for the permission page and republishes them as LiveData values. Mode
 * 0 turns Bluetooth adapter state changes into bluetoothStateData, and any other mode posts
 * whether location is on into locationStateData. postValue lets the broadcast thread hand each
 * value to observers on the main thread.
 */
package app.setup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.melnobex.fota.PeripheralTableActivity;

public final class BluetoothStateReceiver
extends BroadcastReceiver {
    public final int mode;

    @Override
    public final void onReceive(Context context, Intent intent) {
        int mode = this.mode;
        PermissionSetupActivity owner = this.owner;
        switch (mode) {
            case 0:
                if (intent.getAction() != null) {
                    String action = intent.getAction();
                    // Other actions are ignored. The state extra is read as -1 when it is absent,
                    // which falls through to the branch that posts nothing.
                    if (action.equals("android.bluetooth.adapter.action.STATE_CHANGED")) {
                        int state = intent.getIntExtra("android.bluetooth.adapter.extra.STATE", -1);
                        Boolean enabled;
                        if (state == 10) {
                            owner.updateBluetoothBanner();
                            Log.d("t", "Bluetooth is OFF in fragment");
                            enabled = Boolean.FALSE;
                        } else {
                            // A turning-off state posts nothing, so observers keep the last value
                            // until the off broadcast arrives.
                            if (state == 13) {
                                Log.d("t", "Bluetooth is TURNING OFF");
                                return;
                            }
                            if (state == 12) {
                                Log.d("t", "Bluetooth is ON ");
                                // Stopping before starting gives the list page a fresh scan on the
                                // re-enabled adapter. With no holder registered, only the value is
                                // posted.
                                BluetoothStateListener stateHolder = owner.stateHolder;
                                if (stateHolder != null) {
                                    PeripheralTableActivity activity = (PeripheralTableActivity) stateHolder;
                                    activity.stopScan();
                                    activity.startScan();
                                }
                            } else {
                                // Every other state returns without posting anything.
                                if (state != 2) {
                                    return;
                                }
                                Log.d("t", "Bluetooth is Connected ");
                            }
                            enabled = Boolean.TRUE;
                        }
                        owner.bluetoothStateData.postValue(enabled);
                    }
                }
                return;
            default: {
                boolean locationEnabled = PermissionSetupActivity.isLocationEnabled(context);
                owner.locationStateData.postValue(locationEnabled);
                return;
            }
        }
    }

    public BluetoothStateReceiver(PermissionSetupActivity permissionSetupActivity, int n) {
        this.mode = n;
        this.owner = permissionSetupActivity;
    }

    public final PermissionSetupActivity owner;
}
