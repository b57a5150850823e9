// Stand-in for an obfuscated androidx.appcompat internal view (j_2 case 3); fields and methods only, no logic.
package j;

public class A0_2 {
    public Object l;

    public void drawableStateChanged() {
    }
}
