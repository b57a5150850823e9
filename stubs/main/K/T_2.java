// Stand-in for an obfuscated androidx.core internal: ViewCompat's view map (j_2 case 5); fields and methods only, no logic.
package K;

import java.util.WeakHashMap;

public class T_2 {
    public static WeakHashMap a = new WeakHashMap();
}
