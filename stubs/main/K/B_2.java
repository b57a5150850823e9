// Stand-in for an obfuscated androidx.core internal (j_2 case 5); fields and methods only, no logic.
package K;

import android.view.View;

public class B_2 {
    public static void m(View view, Runnable action) {
    }
}
