/*
 * Keeps the splash screen shown for 200 ms after startTime. With a start of 1000, it is still
 * shown at 1150 and released at 1200.
 */
package app.setup;

import androidx.core.splashscreen.SplashScreen;

public final class StartWindowCondition
implements SplashScreen.KeepOnScreenCondition {
    public final long startTime;

    @Override
    public final boolean shouldKeepOnScreen() {
        long l = System.currentTimeMillis();
        if (l < this.startTime + 200L) {
            return true;
        }
        return false;
    }

    public StartWindowCondition(long l) {
        this.startTime = l;
    }
}
