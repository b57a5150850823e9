// The start command: plays the phone under Robolectric with the FOTA device stand-in advertising,
// launches the manifest's launcher activity, runs the main looper for a few seconds of simulated
// time and prints the visible views with their texts.  mvn -q test -Dtest=RunApp
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FotaGattShadow.class)
public class RunApp {
    @Test
    public void run() throws Exception {
        FotaDevice.phone();
        new FotaDevice("C0:FF:EE:00:00:01", "FOTA-Demo", new byte[]{0x59, 0x00, 0x01, 0x02}, -58).advertise();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        Class<?> activity = Class.forName(launcher.activityInfo.name);
        android.app.Activity page = Robolectric.buildActivity(activity.asSubclass(android.app.Activity.class)).setup().get();
        // Thirty rounds of 100 ms advance the main looper by three simulated seconds, each after a
        // 20 ms real sleep.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        dump(page.getWindow().getDecorView(), "");
    }

    static void dump(View v, String indent) {
        // A hidden or gone view is skipped together with its whole subtree.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // A view whose id is not positive prints without an id name.
        String id = v.getId() > 0 ? " #" + v.getResources().getResourceEntryName(v.getId()) : "";
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        System.out.println(indent + v.getClass().getSimpleName() + id + text);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                dump(((ViewGroup) v).getChildAt(i), indent + "  ");
            }
        }
    }
}
