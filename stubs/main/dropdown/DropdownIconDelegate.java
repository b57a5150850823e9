// Stand-in for a material internal: the dropdown end-icon delegate (TouchExplorationListener); fields and methods only, no logic.
package dropdown;

import android.view.View;
import android.widget.AutoCompleteTextView;

public class DropdownIconDelegate {
    public AutoCompleteTextView autoCompleteTextView;
    public View endIconView;
}
