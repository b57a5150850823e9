/*
 * Maps a one-based status code to its display name by array index.
 */
package util;

/**
 * Display names of the peripheral status codes (FotaPeripheralImpl.statusOf).
 */
public final class StatusText {
    private static final String[] NAMES = {"Disconnected", "Connecting", "Discovering services", "Requesting MTU",
            "Enabling notifications", "Ready", "Disconnecting"};

    public static String statusName(int status) {
        // Codes 1..7 map to NAMES[0..6], so 6 gives "Ready"; zero, negatives and larger codes give
        // "Unknown".
        return status >= 1 && status <= NAMES.length ? NAMES[status - 1] : "Unknown";
    }
}
