// Stand-in for an obfuscated androidx.appcompat internal drawable (j_2 case 2); fields and methods only, no logic.
package f;

public class h_2 {
    public void a(boolean value) {
    }

    public void invalidateSelf() {
    }
}
