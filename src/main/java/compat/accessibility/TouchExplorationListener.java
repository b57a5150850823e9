/*
 * Adapts an AndroidX touch-exploration listener to the platform listener interface. Equality and
 * hashing delegate to the wrapped listener, so two adapters around the same listener compare
 * equal. On each state change it adjusts the accessibility importance of a drop-down field's end
 * icon.
 */
package compat.accessibility;

import android.text.InputType;
import android.view.accessibility.AccessibilityManager;
import android.widget.AutoCompleteTextView;

import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityManagerCompat;

import dropdown.DropdownIconDelegate;

import textinput.EndIconTouchListener;

import viewsupport.ViewRegistry;

import java.util.WeakHashMap;

public final class TouchExplorationListener implements AccessibilityManager.TouchExplorationStateChangeListener {
    public final AccessibilityManagerCompat.TouchExplorationStateChangeListener owner;

    public TouchExplorationListener(AccessibilityManagerCompat.TouchExplorationStateChangeListener callback) {
        this.owner = callback;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TouchExplorationListener)) {
            return false;
        }
        return this.owner.equals(((TouchExplorationListener) obj).owner);
    }

    public final int hashCode() {
        return this.owner.hashCode();
    }

    @Override
    public final void onTouchExplorationStateChanged(boolean enabled) {
        // The cast chain requires owner to be an EndIconTouchListener whose delegate is a
        // DropdownIconDelegate; any other owner throws ClassCastException here.
        DropdownIconDelegate delegate = (DropdownIconDelegate) ((EndIconTouchListener) this.owner).delegate;
        AutoCompleteTextView textView = delegate.autoCompleteTextView;
        // Only fields with input type TYPE_NULL are changed. With touch exploration on, the end
        // icon gets importance 2 (NO) and is skipped by screen readers; with it off, it gets 1
        // (YES).
        if (textView != null && textView.getInputType() == InputType.TYPE_NULL) {
            int importance = enabled ? 2 : 1;
            // reading the map makes sure the registry is initialised
            WeakHashMap viewMap = ViewRegistry.viewMap;
            ViewCompat.setImportantForAccessibility(delegate.endIconView, importance);
        }
    }
}
