/*
 * Holds a platform accessibility object in impl. It is either passed in directly or chosen by API
 * level in the no-argument constructor.
 */
package compat.accessibility;

import android.os.Build;
import android.os.Bundle;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

public class CollectionInfoCompat {
    public final Object impl;

    public CollectionInfoCompat() {
        this.impl = Build.VERSION.SDK_INT >= 26 ? new PlatformProviderApi26(this) : new PlatformProvider(this);
    }

    /**
     * Wraps a platform CollectionItemInfo with the heading flag fixed to false; the indices, spans
     * and selected flag pass straight through.
     */
    public static CollectionInfoCompat obtain(int rowIndex, int rowSpan, int columnIndex, int columnSpan, boolean selected) {
        return new CollectionInfoCompat(AccessibilityNodeInfo.CollectionItemInfo.obtain(rowIndex, rowSpan, columnIndex, columnSpan, false, selected));
    }

    /**
     * Base behaviour: no action is handled, and the two range lookups below return no node.
     */
    public boolean performAction(int virtualViewId, int action, Bundle arguments) {
        return false;
    }

    public AccessibilityNodeInfoCompat getColumnRange(int index) {
        return null;
    }

    public AccessibilityNodeInfoCompat getRowRange(int index) {
        return null;
    }

    public CollectionInfoCompat(Object impl) {
        this.impl = impl;
    }
}
