/*
 * Runnable that chooses one of several jobs by an integer type and applies it to a stored target,
 * mixing UI work with background loops. One-shot cases deliver a pending value, call n_2.f while
 * tolerating two known failures, rebuild a panel menu, refresh a drawable or view, and open a
 * toolbar overflow menu. Two cases repost themselves: the auto-scroll step on each animation frame
 * and the adapter refresh every 500 ms. The scan-result case and the default HDLC case loop
 * without end on whatever thread runs them.
 */
package androidx.activity;

import android.bluetooth.le.ScanResult;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;

import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.core.view.ViewCompat;
import androidx.core.widget.ListViewCompat;

import app.ble.peripheral.BleScanner;

import com.melnobex.fota.PeripheralAdapter;

import e.T_2;

import hdlc.HdlcFrame;
import hdlc.HdlcManager;

import j.A0_2;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public final class j_2 implements Runnable {
    public final int a;
    /**
     * Cast in run() to the class the chosen job expects.
     */
    public final Object b;

    public j_2(int type, Object target) {
        this.a = type;
        this.b = target;
    }

    /**
     * Takes the pending value under the lock on x_2.a and puts the sentinel x_2.k_3 back in its
     * place, then passes the value to g outside the lock so that g runs without holding it.
     */
    private final void a() {
        Object pendingValue;
        synchronized (((androidx.lifecycle.x_2) this.b).a) {
            pendingValue = ((androidx.lifecycle.x_2) this.b).f;
            ((androidx.lifecycle.x_2) this.b).f = androidx.lifecycle.x_2.k_3;
        }
        ((androidx.lifecycle.x_2) this.b).g(pendingValue);
    }

    @Override
    public final void run() {
        switch (this.a) {
            case 0:
                try {
                    n_2.f((n_2) this.b);
                    return;
                } catch (IllegalStateException exception) {
                    // Only these exact messages are swallowed; any other IllegalStateException or
                    // NullPointerException is rethrown.
                    if (TextUtils.equals(exception.getMessage(), "Can not perform this action after onSaveInstanceState")) {
                        return;
                    }
                    throw exception;
                } catch (NullPointerException exception) {
                    if (TextUtils.equals(exception.getMessage(), "Attempt to invoke virtual method 'android.os.Handler android.app.FragmentHostCallback.getHandler()' on a null object reference")) {
                        return;
                    }
                    throw exception;
                }
            case 1: {
                T_2 actionBar = (T_2) this.b;
                Window.Callback callback = actionBar.q;
                Menu menu = actionBar.a2();
                MenuBuilder menuBuilder = menu instanceof MenuBuilder ? (MenuBuilder) menu : null;
                if (menuBuilder != null) {
                    // stopDispatchingItemsChanged() here is paired with startDispatchingItemsChanged() in the
                    // finally block, so it still runs if menu
                    // creation or preparation throws.
                    menuBuilder.stopDispatchingItemsChanged();
                }
                try {
                    menu.clear();
                    // onPreparePanel runs only if onCreatePanelMenu returned true; if either
                    // returns false, the menu is cleared again so no partly built items remain.
                    if (!callback.onCreatePanelMenu(0, menu) || !callback.onPreparePanel(0, null, menu)) {
                        menu.clear();
                    }
                    return;
                } finally {
                    if (menuBuilder != null) {
                        menuBuilder.startDispatchingItemsChanged();
                    }
                }
            }
            case 2: {
                f.h_2 drawable = (f.h_2) this.b;
                // After a(true), invalidateSelf schedules a redraw of the drawable.
                drawable.a(true);
                drawable.invalidateSelf();
                return;
            }
            case 3: {
                A0_2 view = (A0_2) this.b;
                // Field l is cleared first, then drawableStateChanged refreshes the view's
                // drawable state.
                view.l = null;
                view.drawableStateChanged();
                return;
            }
            case 4:
                ((Toolbar) this.b).showOverflowMenu();
                return;
            case 5: {
                O.h_2 autoScroller = (O.h_2) this.b;
                // A step runs only while o is set; leaving with o false ends the repost cycle.
                if (autoScroller.o) {
                    // On the first step after m is set, the scroller's start time e and last-step
                    // time f are set to now, g is reset to -1 and h to 0.5.
                    if (autoScroller.m) {
                        autoScroller.m = false;
                        O.a_2 scroller = autoScroller.a;
                        long currentAnimationTimeMillis = AnimationUtils.currentAnimationTimeMillis();
                        scroller.e = currentAnimationTimeMillis;
                        scroller.g = -1L;
                        scroller.f = currentAnimationTimeMillis;
                        scroller.h = 0.5f;
                    }
                    O.a_2 scroller = autoScroller.a;
                    // Stepping continues while g is not positive or the current time is still
                    // within i milliseconds after g.
                    if (scroller.g <= 0 || AnimationUtils.currentAnimationTimeMillis() <= scroller.g + scroller.i) {
                        if (autoScroller.f()) {
                            // A cancel event (action 3, ACTION_CANCEL) is sent to the target only
                            // once, while n is set, so the target aborts the touch gesture it is
                            // handling.
                            if (autoScroller.n) {
                                autoScroller.n = false;
                                long uptimeMillis = SystemClock.uptimeMillis();
                                MotionEvent cancelEvent = MotionEvent.obtain(uptimeMillis, uptimeMillis, 3, 0.0f, 0.0f, 0);
                                autoScroller.c.onTouchEvent(cancelEvent);
                                cancelEvent.recycle();
                            }
                            // f is zero only if the start branch above never set it, so computing
                            // a delta without a start fails loudly.
                            if (scroller.f == 0) {
                                throw new RuntimeException("Cannot compute scroll delta before calling start()");
                            }
                            long currentAnimationTimeMillis = AnimationUtils.currentAnimationTimeMillis();
                            float value = scroller.a(currentAnimationTimeMillis);
                            // The multiplier is 4v(1-v) for scroller value v; for example v = 0.5
                            // gives 1.0, and with 16 ms elapsed and d = 2 the list scrolls by 32,
                            // with the int cast truncating toward zero.
                            float scaledValue = value * 4.0f;
                            float multiplier = scaledValue - (scaledValue * value);
                            long elapsed = currentAnimationTimeMillis - scroller.f;
                            // f moves to now so that the next frame counts only the time since
                            // this one.
                            scroller.f = currentAnimationTimeMillis;
                            ListViewCompat.scrollListBy(autoScroller.q, (int) (elapsed * multiplier * scroller.d));
                            View target = autoScroller.c;
                            // Runs this same runnable again on the target view's next animation frame.
                            ViewCompat.postOnAnimation(target, this);
                            return;
                        }
                        // f() returning false ends scrolling without a repost.
                        autoScroller.o = false;
                        return;
                    }
                    // The time window after g has run out, so scrolling ends.
                    autoScroller.o = false;
                    return;
                }
                return;
            }
            case 8:
                a();
                return;
            case 11: {
                BleScanner scanner = (BleScanner) this.b;
                while (true) {
                    try {
                        // The one-second timeout keeps the loop waiting for results; a timeout
                        // yields null and the loop simply polls again.
                        ScanResult scanResult = (ScanResult) scanner.scanResults.poll(1000L, TimeUnit.MILLISECONDS);
                        if (scanResult != null) {
                            scanner.handleScanResult(scanResult);
                        }
                    } catch (InterruptedException exception) {
                        exception.printStackTrace();
                    }
                }
            }
            case 12: {
                PeripheralAdapter peripheralAdapter = (PeripheralAdapter) this.b;
                peripheralAdapter.notifyDataSetChanged();
                // Reposting itself on the adapter's handler refreshes the list every 500 ms for as
                // long as the handler keeps running it.
                peripheralAdapter.handler.postDelayed(this, 500L);
                return;
            }
            // Any type without its own case, such as 6, 9 or 10, runs the HDLC loop below.
            default:
                // Waits until the oldest pending frame is one second old, then lets the manager handle it
                while (true) {
                    HdlcManager manager = (HdlcManager) this.b;
                    try {
                        HdlcFrame oldestFrame;
                        synchronized (manager.pendingFrames) {
                            // Only a peek under the queue's lock; the frame stays queued for
                            // processPendingFrames.
                            oldestFrame = (HdlcFrame) manager.pendingFrames.peek();
                        }
                        int timeout = 1000;
                        if (oldestFrame != null) {
                            // Example: a frame 300 ms old gives a 700 ms wait, one 1200 ms old
                            // gives -200, which is raised to 1, and with no frame the wait is a
                            // full second.
                            timeout = 1000 - (int) (new Date().getTime() - oldestFrame.timestamp.getTime());
                            if (timeout < 0) {
                                timeout = 1;
                            }
                        }
                        // A release of wakeupSemaphore ends the wait early; whether the wait times
                        // out or not, the pending frames are processed next.
                        manager.wakeupSemaphore.tryAcquire(timeout, TimeUnit.MILLISECONDS);
                        HdlcManager.processPendingFrames(manager);
                    } catch (InterruptedException exception) {
                        String message = exception.getMessage();
                        Log.e("HdlcManager", String.valueOf(message));
                        exception.printStackTrace();
                    } catch (Exception exception) {
                        String message = exception.getMessage();
                        Log.e("HdlcManager", String.valueOf(message));
                        exception.printStackTrace();
                    }
                }
        }
    }
}
