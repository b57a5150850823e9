// Stand-in for an obfuscated material internal: the dropdown end-icon delegate (d_2 case 11); fields and methods only, no logic.
package G0;

import android.widget.AutoCompleteTextView;

public class l_2 {
    public AutoCompleteTextView h;
    public boolean m;

    public void t(boolean value) {
    }
}
