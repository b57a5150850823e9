/*
 * Clears the device name field's hint while the field has focus and restores the hint string when
 * focus leaves, so the hint does not sit behind the user's typing.
 */
package app.setup;

import android.view.View;

import com.melnobex.fota.R;
import com.melnobex.fota.SettingActivity;

public final class HintFocusListener
implements View.OnFocusChangeListener {
    public final SettingActivity activity;

    @Override
    public final void onFocusChange(View view, boolean bl) {
        if (bl) {
            this.activity.deviceNameInput.setHint("");
        } else {
            String string = this.activity.getString(R.string.device_name_hint);
            this.activity.deviceNameInput.setHint(string);
        }
    }

    public HintFocusListener(SettingActivity settingActivity) {
        this.activity = settingActivity;
    }
}
