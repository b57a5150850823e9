// Stand-in for an obfuscated androidx.core internal: the reflective recreate helper's fields (d_2 case 4); fields and methods only, no logic.
package z;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class g_2 {
    public static Class a;
    public static Field b;
    public static Field c;
    public static Method d;
    public static Method e;
    public static Method f;
    public static Handler g = new Handler(Looper.getMainLooper());
}
