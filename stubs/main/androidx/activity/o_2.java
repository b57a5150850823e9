// Stand-in for an obfuscated androidx.activity internal (d_2 case 2); fields and methods only, no logic.
package androidx.activity;

public class o_2 {
    public static void a(o_2 target) {
    }
}
