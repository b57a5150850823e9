// Stand-in for an obfuscated androidx.core internal: the auto-scroll helper's state (j_2 case 5); fields and methods only, no logic.
package O;

import android.view.View;
import android.widget.ListView;

public class h_2 {
    public boolean m;
    public boolean n;
    public boolean o;
    public a_2 a;
    public View c;
    public ListView q;

    public boolean f() {
        return false;
    }
}
