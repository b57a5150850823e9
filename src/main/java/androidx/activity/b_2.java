/*
 * Immutable snapshot of a platform BackEvent: the constructor copies touch X, touch Y, progress
 * and swipe edge through the a_2 singleton into four final fields, and toString prints them under
 * those names.
 */
package androidx.activity;

import android.window.BackEvent;

public final class b_2 {
    public final float a;
    public final float b;
    public final float c;
    public final int d;

    public b_2(BackEvent backEvent) {
        a_2 backEventApi = a_2.a;
        float touchX = backEventApi.d(backEvent);
        float touchY = backEventApi.e(backEvent);
        float progress = backEventApi.b(backEvent);
        int swipeEdge = backEventApi.c(backEvent);
        this.a = touchX;
        this.b = touchY;
        this.c = progress;
        this.d = swipeEdge;
    }

    @Override
    public final String toString() {
        return "BackEventCompat{touchX=" + this.a + ", touchY=" + this.b + ", progress=" + this.c + ", swipeEdge=" + this.d + '}';
    }
}
