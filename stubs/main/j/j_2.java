// Stand-in for an obfuscated androidx.core internal runnable (d_2 case 4); fields and methods only, no logic.
package j;

public class j_2 implements Runnable {
    public j_2(Object first, Object second, int kind) {
    }

    public void run() {
    }
}
