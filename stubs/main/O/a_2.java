// Stand-in for an obfuscated androidx.core internal: the auto-scroll helper's clamped scroller (j_2 case 5); fields and methods only, no logic.
package O;

public class a_2 {
    public float d;
    public long e;
    public long f;
    public long g;
    public float h;
    public long i;

    public float a(long time) {
        return 0f;
    }
}
