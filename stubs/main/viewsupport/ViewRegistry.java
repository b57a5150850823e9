// Stand-in for an androidx.core internal: ViewCompat's view map (TouchExplorationListener); fields and methods only, no logic.
package viewsupport;

import java.util.WeakHashMap;

public class ViewRegistry {
    public static WeakHashMap viewMap = new WeakHashMap();
}
