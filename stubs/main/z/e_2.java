// Stand-in for an obfuscated androidx.core internal (d_2 case 4); fields and methods only, no logic.
package z;

public class e_2 {
    public static int b;
}
