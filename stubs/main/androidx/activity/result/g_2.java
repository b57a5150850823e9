// Stand-in for an obfuscated androidx.activity.result internal: the result registry's saved maps (f_2); fields and methods only, no logic.
package androidx.activity.result;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;

public class g_2 {
    public HashMap b = new HashMap();
    public ArrayList d = new ArrayList();
    public Bundle g = new Bundle();
}
