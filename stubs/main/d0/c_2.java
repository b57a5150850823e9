// Stand-in for an obfuscated androidx.savedstate internal interface that f_2 implements; fields and methods only, no logic.
package d0;

import android.os.Bundle;

public interface c_2 {
    Bundle a();
}
