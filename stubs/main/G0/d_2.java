// Stand-in for an obfuscated material internal (d_2 case 10); fields and methods only, no logic.
package G0;

public class d_2 {
    public void t(boolean value) {
    }
}
