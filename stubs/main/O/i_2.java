// Stand-in for an obfuscated androidx.core internal: the list auto-scroll helper (j_2 case 5); fields and methods only, no logic.
package O;

public class i_2 {
    public static void b(Object target, int delta) {
    }
}
