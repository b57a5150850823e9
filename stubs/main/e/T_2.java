// Stand-in for an obfuscated androidx.appcompat internal: the toolbar action bar (j_2 case 1); fields and methods only, no logic.
package e;

import android.view.Menu;
import android.view.Window;

public class T_2 {
    public Window.Callback q;

    public Menu a2() {
        return null;
    }
}
