package app.setup;

/**
 * A page that BluetoothStateReceiver restarts scanning on when Bluetooth comes back on.
 */
public interface BluetoothStateListener {
}
