/*
 * Base activity that sets up a shared layout: a toolbar, a drawer locked closed, a content area
 * and banners for Bluetooth and location being off. It keeps those banners in step with the
 * Bluetooth adapter and the system location setting. onCreate binds every view field, so each
 * other method that touches them needs onCreate to have run first. checkLocationPermissions and
 * updateBluetoothBanner share the banner and button fields, and the permissionRequested flag
 * limits the runtime permission prompt to one per activity instance. On API 31 and above every
 * location check here is skipped and treated as passing.
 */
package app.setup;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.MutableLiveData;

import com.melnobex.fota.PeripheralClickListener;
import com.melnobex.fota.R;

/**
 * Abstract, so concrete screens extend it and inherit the layout, the banners and the back and
 * destroy handling below.
 */
public abstract class PermissionSetupActivity extends AppCompatActivity {
    public static final int REQUEST_ENABLE_BT = 1;
    public LinearLayout bluetoothOffBanner;
    public RelativeLayout contentLayout;
    public Button enableBluetoothButton;
    public Button enableLocationButton;
    /**
     * Set to true the first time checkLocationPermissions asks for permissions and never reset in
     * this class, so the prompt is not shown again for the life of this instance.
     */
    public boolean permissionRequested;
    /**
     * Static, so every instance shares it; it is null until the first onCreate and is assigned
     * again on each later onCreate.
     */
    public static SharedPreferences prefs;
    public DrawerLayout drawerLayout;
    public RelativeLayout overlayLayout;
    public LinearLayout locationOffBanner;
    public Toolbar toolbar;
    public BluetoothStateListener stateHolder;
    public final BluetoothStateReceiver bluetoothReceiver;
    public final BluetoothStateReceiver locationReceiver;
    /**
     * Requested together in one prompt, which happens only when neither coarse nor fine location
     * is granted.
     */
    public static final String[] requiredPermissions = {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION", "android.permission.BLUETOOTH"};
    /**
     * Request code for the location prompt; the result comes back to onRequestPermissionsResult
     * carrying this value.
     */
    public final int requestCode = 11;
    public final MutableLiveData bluetoothStateData = new MutableLiveData();
    public final MutableLiveData locationStateData = new MutableLiveData();

    public PermissionSetupActivity() {
        int i = 0;
        this.bluetoothReceiver = new BluetoothStateReceiver(this, i);
        this.locationReceiver = new BluetoothStateReceiver(this, 1);
    }

    /**
     * Inflates with no parent, so the layout's own root params are ignored and replaced by
     * MATCH_PARENT in both directions plus RelativeLayout's BELOW rule against the toolbar.
     * Insertion at index 0 puts it first in drawing order, behind the other children of
     * contentLayout. contentLayout must be bound by onCreate, or this throws NullPointerException.
     */
    public final void addOverlayLayout(int layoutId) {
        View inflate = LayoutInflater.from(this).inflate(layoutId, null, false);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -1);
        layoutParams.addRule(3, R.id.toolbar);
        this.contentLayout.addView(inflate, 0, layoutParams);
    }

    /**
     * Returns true when work may go on: always on API 31+, otherwise only when location services
     * are on and at least one location permission is granted. With location off it attaches a
     * listener to enableLocationButton and returns false. With both permissions missing it may
     * prompt and then returns false. Both false paths call updateBluetoothBanner first.
     */
    public final boolean checkLocationPermissions(Activity activity) {
        boolean isAndroid12OrLater = isAndroid12OrLater();
        int locationMode = 0;
        if (!isAndroid12OrLater) {
            try {
                // A missing setting leaves locationMode at 0, which is then handled exactly like
                // location switched off.
                locationMode = Settings.Secure.getInt(activity.getContentResolver(), "location_mode");
            } catch (Settings.SettingNotFoundException ignored) {
            }
            if (locationMode == 0) {
                this.enableLocationButton.setOnClickListener(new PeripheralClickListener(1, activity));
                updateBluetoothBanner();
                return false;
            }
            // checkSelfPermission returns 0 (PERMISSION_GRANTED) when granted; both must be denied
            // to enter this branch, so coarse location alone is enough to pass.
            if (ContextCompat.checkSelfPermission(activity, "android.permission.ACCESS_COARSE_LOCATION") != 0 && ContextCompat.checkSelfPermission(activity, "android.permission.ACCESS_FINE_LOCATION") != 0) {
                // Later calls skip the prompt but still return false until the user grants a
                // permission some other way.
                if (!this.permissionRequested) {
                    this.permissionRequested = true;
                    requestPermissions(requiredPermissions, this.requestCode);
                }
                updateBluetoothBanner();
                return false;
            }
        }
        return true;
    }

    /**
     * Same location_mode test as checkLocationPermissions but with no side effects. Returns true
     * on API 31+, and false when the setting is missing or equals 0.
     */
    public static boolean isLocationEnabled(Context context) {
        int locationMode = 0;
        if (isAndroid12OrLater()) {
            return true;
        }
        try {
            locationMode = Settings.Secure.getInt(context.getContentResolver(), "location_mode");
        } catch (Settings.SettingNotFoundException ignored) {
        }
        return locationMode != 0;
    }

    /**
     * The up arrow and its listener are set only when a support action bar exists, which onCreate
     * provides. The inset calls run in every case and need toolbar to be bound.
     */
    public final void setupToolbar() {
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayShowHomeEnabled(true);
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            this.toolbar.setNavigationOnClickListener(new NavClickListener(this, 0));
        }
        // Together with the next two calls this removes the default gaps beside the action views,
        // at both edges, and after the navigation icon.
        this.toolbar.setContentInsetEndWithActions(0);
        Toolbar toolbar = this.toolbar;
        // clear the toolbar's absolute content insets
        toolbar.setContentInsetsAbsolute(0, 0);
        this.toolbar.setContentInsetStartWithNavigation(0);
    }

    /**
     * Does nothing when called before onCreate binds the toolbar or when no support action bar is
     * installed.
     */
    public final void setToolbarTitle(String title) {
        if (this.toolbar != null) {
            ActionBar supportActionBar = getSupportActionBar();
            if (supportActionBar != null) {
                supportActionBar.setTitle(title);
            }
        }
    }

    /**
     * Only ever shows the banner, never hides it. On API 31+, or when the layout has no such
     * banner, it returns with nothing changed.
     */
    public final void showLegacyLocationBanner() {
        LinearLayout linearLayout = this.locationOffBanner;
        if (linearLayout == null || isAndroid12OrLater()) {
            return;
        }
        this.locationOffBanner.setVisibility(0);
    }

    /**
     * Hides the banner when the adapter is on. When it is off, it shows the banner and attaches a
     * listener to enableBluetoothButton. With no Bluetooth service or no adapter, nothing changes.
     */
    public final void updateBluetoothBanner() {
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService("bluetooth");
        if (bluetoothManager != null) {
            BluetoothAdapter adapter = bluetoothManager.getAdapter();
            if (adapter != null) {
                adapter.isEnabled();
                if (adapter.isEnabled()) {
                    LinearLayout linearLayout = this.bluetoothOffBanner;
                    if (linearLayout != null) {
                        linearLayout.setVisibility(8);
                        return;
                    }
                    return;
                }
                // Unlike the banner, the button is not null-checked, so it must already be bound
                // by onCreate.
                this.enableBluetoothButton.setOnClickListener(new NavClickListener(this, 1));
                LinearLayout banner = this.bluetoothOffBanner;
                if (banner != null) {
                    banner.setVisibility(0);
                }
            }
        }
    }

    /**
     * Paints the toolbar with the theme's colorPrimary. Passing true follows attribute references,
     * so data holds the final colour value rather than a reference id.
     */
    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = getTheme();
        theme.resolveAttribute(R.attr.colorPrimary, typedValue, true);
        int color = typedValue.data;
        Toolbar toolbar = this.toolbar;
        if (toolbar != null) {
            toolbar.setBackgroundColor(color);
        }
        TypedValue secondaryValue = new TypedValue();
        theme.resolveAttribute(R.attr.colorPrimaryDark, secondaryValue, true);
        TypedValue textValue = new TypedValue();
        theme.resolveAttribute(android.R.attr.textColorPrimary, textValue, true);
    }

    /**
     * A visible overlay absorbs the first back press by being hidden (GONE). Only a press made
     * while the overlay is not visible reaches the default handling, which may finish the
     * activity.
     */
    @Override
    public final void onBackPressed() {
        if (this.overlayLayout.getVisibility() == 0) {
            this.overlayLayout.setVisibility(8);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Binds every view field the other methods use, so subclasses must call super.onCreate before
     * touching any of them.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_base);
        getWindow().setSoftInputMode(18);
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.overlayLayout = (RelativeLayout) findViewById(R.id.overlayLayout);
        this.bluetoothOffBanner = (LinearLayout) findViewById(R.id.bluetoothOffBanner);
        this.locationOffBanner = (LinearLayout) findViewById(R.id.locationOffBanner);
        this.enableLocationButton = (Button) findViewById(R.id.enableLocationButton);
        this.enableBluetoothButton = (Button) findViewById(R.id.enableBluetoothButton);
        Toolbar toolbar = this.toolbar;
        // Installs the toolbar as the support action bar. This fails if the window decor already
        // provides one.
        setSupportActionBar(toolbar);
        this.drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        this.contentLayout = (RelativeLayout) findViewById(R.id.contentLayout);
        // LOCK_MODE_LOCKED_CLOSED: the user cannot swipe the drawer open, but code can still open
        // it.
        this.drawerLayout.setDrawerLockMode(1);
        // Mode 0 is MODE_PRIVATE. Each create reassigns the shared static field.
        prefs = getSharedPreferences("RSLControlPrefs", 0);
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered;
     * catching it lets destruction still reach super.onDestroy.
     */
    @Override
    public void onDestroy() {
        try {
            unregisterReceiver(this.bluetoothReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * API level 31 is Android 12. From that level on, the location setting and location permission
     * checks in this class are bypassed.
     */
    public static boolean isAndroid12OrLater() {
        return Build.VERSION.SDK_INT >= 31;
    }
}
