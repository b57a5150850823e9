// Stand-in for an obfuscated androidx.fragment internal: the fragment activity handed to e_2 and f_2; fields and methods only, no logic.
package androidx.fragment.app;

public class u_2 extends androidx.activity.n_2 {
}
