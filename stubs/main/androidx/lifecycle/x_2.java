// Stand-in for an obfuscated androidx.lifecycle internal: LiveData's pending value (j_2 case 8); fields and methods only, no logic.
package androidx.lifecycle;

public class x_2 {
    public static Object k_3;
    public final Object a = new Object();
    public Object f;

    public void g(Object value) {
    }
}
