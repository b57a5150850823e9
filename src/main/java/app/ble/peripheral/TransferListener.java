/*
 * Listener reporting transfer progress out of max, plus finish and failure events.
 */
package app.ble.peripheral;

public interface TransferListener {
    void onProgress(int progress, int max);

    void onFinished();

    void onFailed();
}
