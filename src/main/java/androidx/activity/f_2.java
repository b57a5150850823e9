/*
 * Saves the activity's result-registry state into a Bundle when the saved-state registry asks for
 * it. The saved state holds the registered request codes and their keys, the launched keys, and a
 * copy of the pending results.
 */
package androidx.activity;

import android.os.Bundle;

import androidx.savedstate.SavedStateRegistry;

import java.util.ArrayList;
import java.util.HashMap;

public final class f_2 implements SavedStateRegistry.SavedStateProvider {
    public final n_2 a;

    public f_2(androidx.fragment.app.u_2 activity) {
        this.a = activity;
    }

    @Override
    public final Bundle saveState() {
        n_2 activity = this.a;
        Bundle bundle = new Bundle();
        androidx.activity.result.g_2 registry = activity.k;
        HashMap hashMap = registry.b;
        // Request codes and keys are saved as two separate lists, built from the values and the
        // keys of the same map.
        bundle.putIntegerArrayList("KEY_COMPONENT_ACTIVITY_REGISTERED_RCS", new ArrayList<>(hashMap.values()));
        bundle.putStringArrayList("KEY_COMPONENT_ACTIVITY_REGISTERED_KEYS", new ArrayList<>(hashMap.keySet()));
        bundle.putStringArrayList("KEY_COMPONENT_ACTIVITY_LAUNCHED_KEYS", new ArrayList<>(registry.d));
        // clone() makes a shallow copy, so later changes to the registry's pending bundle do not
        // alter the saved one.
        bundle.putBundle("KEY_COMPONENT_ACTIVITY_PENDING_RESULT", (Bundle) registry.g.clone());
        return bundle;
    }
}
