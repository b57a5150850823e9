// Stand-in for an obfuscated androidx.lifecycle internal: the process lifecycle owner's counters (d_2 case 6); fields and methods only, no logic.
package androidx.lifecycle;

public class E_2 {
    public static E_2 i;
    public int a;
    public int b;
    public boolean c;
    public boolean d;
    public LifecycleRegistry f;
}
