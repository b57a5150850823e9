/*
 * Dispatches clicks on the device page's buttons by mode. Mode 0 disables the buttons and toggles
 * the connection on a new thread through ConnectionCheckTask. Mode 1 opens the file picker for any
 * file type, and any other mode starts a firmware update.
 */
package app.setup;

import android.view.View;

import com.melnobex.fota.BleDeviceActivity;
import com.melnobex.fota.R;

public final class BleDeviceClickListener implements View.OnClickListener {
    public final int mode;

    public BleDeviceClickListener(BleDeviceActivity bleDeviceActivity, int n) {
        this.mode = n;
        this.activity = bleDeviceActivity;
    }

    @Override
    public final void onClick(View view) {
        int n = this.mode;
        BleDeviceActivity bleDeviceActivity = this.activity;
        switch (n) {
            default: {
                this.onUpdateButtonClick(view);
                return;
            }
            case 1: {
                bleDeviceActivity.resultLauncher.launch("*/*");
                return;
            }
            case 0:
        }
        bleDeviceActivity.setButtonsEnabled(false);
        new Thread(new ConnectionCheckTask()).start();
    }

    /**
     * With no FOTA file loaded, the buttons are re-enabled at once. Otherwise they stay disabled
     * while UpdateTask mode 0 runs on its own thread.
     */
    private void onUpdateButtonClick(View view) {
        this.activity.setButtonsEnabled(false);
        if (this.activity.advertisementData == null) {
            this.activity.stateText.setText(this.activity.getResources().getString(R.string.no_fota_file));
            this.activity.setButtonsEnabled(true);
        } else {
            UpdateTask updateTask = new UpdateTask(this.activity, 0);
            new Thread(updateTask).start();
        }
    }

    public final BleDeviceActivity activity;
}
