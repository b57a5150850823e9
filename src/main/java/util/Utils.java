/*
 * Turns a BleScanner state constant into the text that report passes to every listener.
 */
package util;

import update.BleScanner;

/**
 * Display names of the firmware updater's states (update.BleScanner.state).
 */
public final class Utils {
    public static String stateName(int state) {
        // Codes 5 to 9 match no constant and fall to "Unknown", like any other unlisted value.
        switch (state) {
            case BleScanner.STATE_IDLE:
                return "Idle";
            case BleScanner.STATE_STARTING:
                return "Starting";
            case BleScanner.STATE_SENDING:
                return "Sending";
            case BleScanner.STATE_VERIFYING:
                return "Verifying";
            case BleScanner.STATE_FINISHED:
                return "Finished";
            default:
                return "Unknown";
        }
    }
}
