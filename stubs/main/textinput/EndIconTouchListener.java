// Stand-in for a material internal: the end icon's touch-exploration listener (TouchExplorationListener); fields and methods only, no logic.
package textinput;

import androidx.core.view.accessibility.AccessibilityManagerCompat;

public abstract class EndIconTouchListener implements AccessibilityManagerCompat.TouchExplorationStateChangeListener {
    public Object delegate;
}
