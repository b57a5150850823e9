/*
 * Wraps platform accessibility actions so they can be referred to as constants and compared. Each
 * instance holds an AccessibilityNodeInfo.AccessibilityAction, either one passed in or one built
 * from an id and a label, plus an optional command and argument class. The static block builds the
 * standard set once, at class load, and keeps some of them in named fields. Equality and hashing
 * go only through the wrapped platform action, so wrappers of equal platform actions behave as the
 * same key in hash-based collections.
 */
package compat.accessibility;

import android.os.Build;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.core.view.accessibility.AccessibilityViewCommand;

public final class AccessibilityActionCompat {
    public static final AccessibilityActionCompat ACTION_SCROLL_BACKWARD;
    public static final AccessibilityActionCompat ACTION_DISMISS;
    public static final AccessibilityActionCompat ACTION_FOCUS = new AccessibilityActionCompat(1);
    public static final AccessibilityActionCompat ACTION_SCROLL_FORWARD;
    public static final AccessibilityActionCompat ACTION_CLEAR_FOCUS = new AccessibilityActionCompat(2);
    public static final AccessibilityActionCompat ACTION_COLLAPSE;
    public static final AccessibilityActionCompat ACTION_EXPAND;
    public static final AccessibilityActionCompat ACTION_CLICK;
    public static final AccessibilityActionCompat SCROLL_DOWN_ACTION;
    public static final AccessibilityActionCompat SCROLL_UP_ACTION;
    /**
     * Id given at construction; getId does not read this field but asks platformAction instead.
     */
    public final int actionId;
    /**
     * Optional command stored as given; every instance built in the static block passes null.
     */
    public final AccessibilityViewCommand filter;
    /**
     * Typed as Object but holds an AccessibilityNodeInfo.AccessibilityAction. The constructor
     * builds one whenever none is passed, so after construction it is never null and the cast in
     * getId has an object to work on.
     */
    public final Object platformAction;
    /**
     * Class describing the arguments an action takes, such as granularity, HTML element, selection
     * or text; null for actions without arguments.
     */
    public final Class targetClass;

    static {
        // Every integer id here is a single bit, doubling from 1 up to 2097152. For example, 16 is
        // the id stored in ACTION_CLICK.
        new AccessibilityActionCompat(4);
        new AccessibilityActionCompat(8);
        ACTION_CLICK = new AccessibilityActionCompat(16);
        new AccessibilityActionCompat(32);
        new AccessibilityActionCompat(64);
        new AccessibilityActionCompat(128);
        // Movement by granularity and by HTML element takes parameters, so the matching argument
        // class is recorded with these ids.
        new AccessibilityActionCompat(256, AccessibilityViewCommand.MoveAtGranularityArguments.class);
        new AccessibilityActionCompat(512, AccessibilityViewCommand.MoveAtGranularityArguments.class);
        new AccessibilityActionCompat(1024, AccessibilityViewCommand.MoveHtmlArguments.class);
        new AccessibilityActionCompat(2048, AccessibilityViewCommand.MoveHtmlArguments.class);
        ACTION_SCROLL_FORWARD = new AccessibilityActionCompat(4096);
        ACTION_SCROLL_BACKWARD = new AccessibilityActionCompat(8192);
        new AccessibilityActionCompat(16384);
        new AccessibilityActionCompat(32768);
        new AccessibilityActionCompat(65536);
        new AccessibilityActionCompat(131072, AccessibilityViewCommand.SetSelectionArguments.class);
        ACTION_EXPAND = new AccessibilityActionCompat(262144);
        ACTION_COLLAPSE = new AccessibilityActionCompat(524288);
        ACTION_DISMISS = new AccessibilityActionCompat(1048576);
        new AccessibilityActionCompat(2097152, AccessibilityViewCommand.SetTextArguments.class);
        int sdk = Build.VERSION.SDK_INT;
        // From here on, the platform's own action objects are wrapped, each paired with its
        // android.R.id resource id.
        new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_SHOW_ON_SCREEN, android.R.id.accessibilityActionShowOnScreen, null, null, null);
        // Scroll to position takes parameters, so ScrollToPositionArguments is kept as its
        // argument class.
        new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_TO_POSITION, android.R.id.accessibilityActionScrollToPosition, null, null, AccessibilityViewCommand.ScrollToPositionArguments.class);
        SCROLL_UP_ACTION = new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_UP, android.R.id.accessibilityActionScrollUp, null, null, null);
        new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_LEFT, android.R.id.accessibilityActionScrollLeft, null, null, null);
        SCROLL_DOWN_ACTION = new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_DOWN, android.R.id.accessibilityActionScrollDown, null, null, null);
        new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_RIGHT, android.R.id.accessibilityActionScrollRight, null, null, null);
        // When the device API level is below the one a platform constant needs, null is passed and
        // the constructor builds the action from the resource id instead. For example, on API 28
        // this page-up entry becomes new AccessibilityAction(accessibilityActionPageUp, null).
        new AccessibilityActionCompat(sdk >= 29 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_PAGE_UP : null, android.R.id.accessibilityActionPageUp, null, null, null);
        new AccessibilityActionCompat(sdk >= 29 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_PAGE_DOWN : null, android.R.id.accessibilityActionPageDown, null, null, null);
        new AccessibilityActionCompat(sdk >= 29 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_PAGE_LEFT : null, android.R.id.accessibilityActionPageLeft, null, null, null);
        new AccessibilityActionCompat(sdk >= 29 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_PAGE_RIGHT : null, android.R.id.accessibilityActionPageRight, null, null, null);
        new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_CONTEXT_CLICK, android.R.id.accessibilityActionContextClick, null, null, null);
        // Set progress and move window also take parameters, and each keeps its argument class
        // whichever branch of the check is taken.
        new AccessibilityActionCompat(sdk >= 24 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_SET_PROGRESS : null, android.R.id.accessibilityActionSetProgress, null, null, AccessibilityViewCommand.SetProgressArguments.class);
        new AccessibilityActionCompat(sdk >= 26 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_MOVE_WINDOW : null, android.R.id.accessibilityActionMoveWindow, null, null, AccessibilityViewCommand.MoveWindowArguments.class);
        new AccessibilityActionCompat(sdk >= 28 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_SHOW_TOOLTIP : null, android.R.id.accessibilityActionShowTooltip, null, null, null);
        new AccessibilityActionCompat(sdk >= 28 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_HIDE_TOOLTIP : null, android.R.id.accessibilityActionHideTooltip, null, null, null);
        new AccessibilityActionCompat(sdk >= 30 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_PRESS_AND_HOLD : null, android.R.id.accessibilityActionPressAndHold, null, null, null);
        new AccessibilityActionCompat(sdk >= 30 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_IME_ENTER : null, android.R.id.accessibilityActionImeEnter, null, null, null);
        new AccessibilityActionCompat(sdk >= 32 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_DRAG_START : null, android.R.id.accessibilityActionDragStart, null, null, null);
        new AccessibilityActionCompat(sdk >= 32 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_DRAG_DROP : null, android.R.id.accessibilityActionDragDrop, null, null, null);
        new AccessibilityActionCompat(sdk >= 32 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_DRAG_CANCEL : null, android.R.id.accessibilityActionDragCancel, null, null, null);
        new AccessibilityActionCompat(sdk >= 33 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_SHOW_TEXT_SUGGESTIONS : null, android.R.id.accessibilityActionShowTextSuggestions, null, null, null);
    }

    /**
     * Plain action with no label, no command and no argument class; the platform action is built
     * from actionId.
     */
    public AccessibilityActionCompat(int actionId) {
        this(null, actionId, null, null, null);
    }

    /**
     * Reads the id from the wrapped platform action, not from actionId.
     */
    public final int getId() {
        return ((AccessibilityNodeInfo.AccessibilityAction) this.platformAction).getId();
    }

    /**
     * Equal when the platform actions are equal, whatever the actionId, filter or targetClass
     * values are. The null branches treat two null platform actions as equal.
     */
    public final boolean equals(Object obj) {
        if (obj == null || !(obj instanceof AccessibilityActionCompat)) {
            return false;
        }
        Object otherAction = ((AccessibilityActionCompat) obj).platformAction;
        Object action = this.platformAction;
        if (action == null) {
            if (otherAction != null) {
                return false;
            }
        } else if (!action.equals(otherAction)) {
            return false;
        }
        return true;
    }

    /**
     * Consistent with equals: hashes the platform action, or returns 0 when it is null.
     */
    public final int hashCode() {
        Object action = this.platformAction;
        if (action != null) {
            return action.hashCode();
        }
        return 0;
    }

    /**
     * For actions that take arguments but need no label or command.
     */
    public AccessibilityActionCompat(int actionId, Class argumentsClass) {
        this(null, actionId, null, null, argumentsClass);
    }

    /**
     * A null action causes a new platform action to be built from actionId and label. A non-null
     * action is stored as is, and actionId is then kept alongside it unchanged.
     */
    public AccessibilityActionCompat(Object action, int actionId, String label, AccessibilityViewCommand filter, Class argumentsClass) {
        this.actionId = actionId;
        this.filter = filter;
        if (action == null) {
            this.platformAction = new AccessibilityNodeInfo.AccessibilityAction(actionId, label);
        } else {
            this.platformAction = action;
        }
        this.targetClass = argumentsClass;
    }
}
