package gr.teltezo.rotationmanager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.ListView;

import com.spydiko.rotationmanagerpremium.R;

import gr.teltezo.rotationmanager.Utils.Tutorial;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static void installLauncherApp(String packageName, String label) {
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        packageManager.installPackage(info);
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        packageManager.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(main, filter);
    }

    static List<String> rowNames(MainActivity activity) {
        ListView list = (ListView) activity.findViewById(R.id.app_list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add((String) ((HashMap) list.getAdapter().getItem(i)).get("appname"));
        }
        return names;
    }

    @Test
    public void firstStartListsLauncherAppsThePhoneAndLockscreenAndOpensTheTutorial() {
        installLauncherApp("com.example.notes", "Notes");

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(List.of("Lockscreen", "Notes", "Phone", "Rotation Control"), rowNames(activity));
        assertEquals(Tutorial.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
