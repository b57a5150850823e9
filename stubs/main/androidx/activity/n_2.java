// Stand-in for an obfuscated androidx.activity internal: the activity base that the copied d_2/e_2/f_2/j_2 cases cast to; fields and methods only, no logic.
package androidx.activity;

public class n_2 {
    public androidx.activity.result.g_2 k;

    public static void f(n_2 activity) {
    }

    public void reportFullyDrawn() {
    }

    public void invalidateOptionsMenu() {
    }
}
