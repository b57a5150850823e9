/*
 * Runnable that carries a device page, a kind code and an exception; when run, it shows a long
 * toast for kind 4 and does nothing for any other kind.
 */
package tasks;

import android.widget.Toast;

import com.melnobex.fota.BleDeviceActivity;

/**
 * Posted to the UI thread of a device page. Kind 4 shows a failed update.
 */
public final class ActivityTask implements Runnable {
    public final BleDeviceActivity activity;
    public final int kind;
    public final Exception exception;

    public ActivityTask(BleDeviceActivity activity, int kind, Exception exception) {
        this.activity = activity;
        this.kind = kind;
        this.exception = exception;
    }

    @Override
    public final void run() {
        if (kind == 4) {
            // Kind 4 needs a non-null exception, because its message is read here.
            Toast.makeText(activity, "Update failed: " + exception.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
