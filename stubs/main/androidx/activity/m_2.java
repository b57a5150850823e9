// Stand-in for an obfuscated androidx.activity internal holding a pending runnable (d_2 case 1); fields and methods only, no logic.
package androidx.activity;

public class m_2 {
    public Runnable b;
}
