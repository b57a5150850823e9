/*
 * Runnable that chooses one of several jobs by the integer type given at construction and casts
 * its stored target to the class that job needs. Most cases act once on the target: they refresh
 * an options menu, run and clear a pending callback, recreate an activity, show the soft keyboard,
 * dispatch pause and stop lifecycle events, or refresh a popup state. Type 13 and the default case
 * loop without end, so they hold the running thread indefinitely. Type 13 starts queued BLE tasks
 * one at a time, and the default case batches queued bytes into COBS frames.
 */
package androidx.activity;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.lifecycle.E_2;
import androidx.lifecycle.Lifecycle;

import app.ble.peripheral.Task;
import app.ble.peripheral.TaskController;

import cobs.CobsSender;

import codec.FrameEncoder;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

import app.util.LogUtils;

public final class d_2 implements Runnable {
    /**
     * Selects the job in run(); any value without its own case, such as 3 or 7, falls through to
     * the byte-framing loop in the default branch.
     */
    public final int a;
    /**
     * Cast unchecked in run(), so a target of the wrong class for the chosen type throws
     * ClassCastException.
     */
    public final Object b;

    public d_2(int type, Object target) {
        this.a = type;
        this.b = target;
    }

    @Override
    public final void run() {
        switch (this.a) {
            case 0:
                ((n_2) this.b).invalidateOptionsMenu();
                return;
            case 1: {
                m_2 m_2Instance = (m_2) this.b;
                Runnable runnable = m_2Instance.b;
                // The callback is cleared only after it runs, so it fires once; if it throws, the
                // field still holds it.
                if (runnable != null) {
                    runnable.run();
                    m_2Instance.b = null;
                    return;
                }
                return;
            }
            case 2:
                o_2.a((o_2) this.b);
                return;
            case 4: {
                Activity activity = (Activity) this.b;
                int staticValue = z.e_2.b;
                // A finishing activity is left alone rather than recreated.
                if (activity.isFinishing()) {
                    return;
                }
                int sdkInt = Build.VERSION.SDK_INT;
                // From API 28 onward the platform recreate() is used directly.
                if (sdkInt >= 28) {
                    Class loadedClass = z.g_2.a;
                    activity.recreate();
                    return;
                }
                Class loadedClass = z.g_2.a;
                boolean isApi26Or27 = sdkInt == 26 || sdkInt == 27;
                Method method = z.g_2.f;
                // On API 26 or 27 the reflective path needs the method held in z.g_2.f; without
                // it, or when both z.g_2.e and z.g_2.d are null, plain recreate() is used instead.
                if ((isApi26Or27 && method == null) || (z.g_2.e == null && z.g_2.d == null)) {
                    activity.recreate();
                    return;
                }
                // Any failure of the reflective path falls back to a plain recreate()
                try {
                    Object token = z.g_2.c.get(activity);
                    // Both values read reflectively from the activity must be non-null; otherwise
                    // control drops out of the try block to the plain recreate() below.
                    if (token != null) {
                        Object activityThread = z.g_2.b.get(activity);
                        if (activityThread != null) {
                            Application application = activity.getApplication();
                            z.f_2 callbacks = new z.f_2(activity);
                            // The callbacks object is registered before recreation; the finally
                            // block posts its second handler job even when recreation throws.
                            application.registerActivityLifecycleCallbacks(callbacks);
                            Handler handler = z.g_2.g;
                            handler.post(new j.j_2(callbacks, token, 1));
                            try {
                                if (sdkInt != 26 && sdkInt != 27) {
                                    activity.recreate();
                                } else {
                                    // API 26 and 27 call the reflected method on the object read
                                    // from z.g_2.b, passing the token with fixed null, zero and
                                    // false arguments, instead of calling recreate().
                                    method.invoke(activityThread, token, null, null, 0, Boolean.FALSE, null, null, Boolean.FALSE, Boolean.FALSE);
                                }
                            } finally {
                                handler.post(new j.j_2(application, callbacks, 2));
                            }
                            // A successful pass returns here; if recreation throws, the outer
                            // catch swallows it and the fallback recreate() below runs.
                            return;
                        }
                    }
                } catch (Throwable ignored) {
                }
                activity.recreate();
                return;
            }
            case 5: {
                View view = (View) this.b;
                // Fetches the input method service from the view's own context and asks it to show
                // the keyboard for this view with no flags.
                Object systemService = view.getContext().getSystemService("input_method");
                ((InputMethodManager) systemService).showSoftInput(view, 0);
                return;
            }
            case 6: {
                E_2 owner = (E_2) this.b;
                E_2 instance = E_2.i;
                // Pause is dispatched only when field b is zero, and stop only when field a is
                // zero and c records that a pause was sent, so stop never comes before pause here;
                // d records that stop was sent.
                if (owner.b == 0) {
                    owner.c = true;
                    owner.f.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
                }
                if (owner.a == 0 && owner.c) {
                    owner.f.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
                    owner.d = true;
                }
                return;
            }
            case 10:
                ((G0.d_2) this.b).t(true);
                return;
            case 11: {
                G0.l_2 delegate = (G0.l_2) this.b;
                // The popup's current showing state is passed to t and also kept in m.
                boolean isPopupShowing = delegate.h.isPopupShowing();
                delegate.t(isPopupShowing);
                delegate.m = isPopupShowing;
                return;
            }
            case 13: {
                TaskController controller = (TaskController) this.b;
                // The loop has no exit; each permit taken from the wakeup semaphore gives it one
                // chance to start a task.
                while (true) {
                    try {
                        controller.taskThreadWakeupEvent.acquire();
                    } catch (InterruptedException exception) {
                        Log.w("TaskController", "taskThreadWakeupEvent interrupted");
                        continue;
                    }
                    // A new task is taken only when none is current, so tasks start strictly one
                    // at a time; a permit that arrives while a task is current does nothing.
                    if (controller.currentTask == null) {
                        // The size check and poll run under the controller's monitor, so other
                        // code synchronized on the same object cannot interleave with them.
                        synchronized (controller) {
                            if (controller.taskQueue.size() > 0) {
                                controller.currentTask = (Task) controller.taskQueue.poll();
                            }
                        }
                        Task task = controller.currentTask;
                        if (task != null) {
                            // prepareTask always runs before start; if start throws, the failure
                            // is logged and the task is completed with code 21.
                            controller.prepareTask(task);
                            try {
                                controller.currentTask.start(controller);
                            } catch (Exception exception) {
                                Log.e("TaskController", String.format("Starting task '%s' failed with exception: %s", controller.currentTask.toString(), exception));
                                controller.currentTask.complete(21);
                            }
                        }
                    }
                }
            }
            default: {
                CobsSender sender = (CobsSender) this.b;
                // The same list is reused for every frame and is cleared at the top of each pass.
                LinkedList<Byte> frameBytes = new LinkedList<>();
                // Collects bytes until a 20 ms gap or the maximum frame size is reached, then sends them as one frame
                outer:
                while (true) {
                    try {
                        frameBytes.clear();
                        LinkedBlockingDeque byteQueue = sender.byteQueue;
                        // Waiting up to one second for the first byte keeps the thread from
                        // spinning; a timeout just starts the wait again.
                        Byte firstByte = (Byte) byteQueue.poll(1000L, TimeUnit.MILLISECONDS);
                        if (firstByte == null) {
                            continue;
                        }
                        frameBytes.add(firstByte);
                        while (true) {
                            // Each later byte must arrive within 20 ms of the previous poll; a
                            // null here ends the frame.
                            Byte nextByte = (Byte) byteQueue.poll(20L, TimeUnit.MILLISECONDS);
                            FrameEncoder encoder = sender.encoder;
                            if (nextByte != null) {
                                frameBytes.add(nextByte);
                                // Example: with a maximum frame size of 4 and bytes arriving
                                // quickly, the fourth byte makes the size 4, the check fails and
                                // four bytes are sent; a fifth byte starts the next frame.
                                if (frameBytes.size() < encoder.maxFrameSize()) {
                                    continue;
                                }
                            }
                            // Copies the collected bytes, in order, into a fresh array for the
                            // encoder.
                            byte[] frame = new byte[frameBytes.size()];
                            Iterator<Byte> iterator = frameBytes.iterator();
                            int index = 0;
                            while (iterator.hasNext()) {
                                frame[index] = iterator.next();
                                index++;
                            }
                            encoder.sendFrame(frame);
                            continue outer;
                        }
                    } catch (Exception exception) {
                        // An exception from polling or sending is logged and the loop starts over,
                        // dropping any bytes gathered for the current frame.
                        LogUtils.logException(exception, new StringBuilder("Error while sending cobs frame: "), "Cobs");
                    }
                }
            }
        }
    }
}
