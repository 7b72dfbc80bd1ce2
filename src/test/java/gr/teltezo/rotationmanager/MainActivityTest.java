/*
 * Robolectric tests of the launcher screen, driven through its views. Each test starts with the
 * Notes launcher app installed and with AsyncTasks running inline. Helpers read the list adapter,
 * find a visible row by the package tag on its icon, and click drawer rows by position. The tests
 * cover the list order, the service restart, the row icons, the drawer items and the
 * stored-version licence check.
 */
package gr.teltezo.rotationmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.spydiko.rotationmanagerpremium.R;

import gr.teltezo.rotationmanager.Services.OrientationService;
import gr.teltezo.rotationmanager.Utils.ObjectStorage;
import gr.teltezo.rotationmanager.Utils.Tutorial;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Package of the launcher app that every test installs; its row shows the label Notes.
     */
    private static final String NOTES = "com.example.notes";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The licence check runs within the start, so each test sees its result.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        installLauncherApp(NOTES, "Notes");
    }

    /**
     * Registers a package with the given label and one activity that answers MAIN with the
     * LAUNCHER category, so a launcher-intent query on the package manager finds it.
     * PremiumPreferencesTest also uses it to add its own app.
     */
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

    /**
     * Returns the resource id the shadow recorded when the ImageView's drawable was loaded, so a
     * test can tell which icon is shown; the view must be an ImageView that holds a drawable.
     */
    static int shownResource(View view, int id) {
        return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Reads labels from the adapter's items, each a HashMap with the label under "appname". Rows
     * off screen count too, and the order is the adapter's order.
     */
    private static List<String> rowNames(MainActivity activity) {
        ListView list = (ListView) activity.findViewById(R.id.app_list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add((String) ((HashMap) list.getAdapter().getItem(i)).get("appname"));
        }
        return names;
    }

    /**
     * Idles the main looper first so the list has bound its latest data. It then searches only the
     * attached child views, matching the package stored as the icon's tag. A missing or
     * scrolled-off row fails with AssertionError, and tests call this again after each change to
     * read the newly bound view.
     */
    static View row(MainActivity activity, String packageName) {
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) activity.findViewById(R.id.app_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (packageName.equals(list.getChildAt(i).findViewById(R.id.app_icon).getTag())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(packageName + " has no row");
    }

    /**
     * A fresh view from the adapter with no view to recycle, so it shows the drawer's current
     * state without waiting for layout.
     */
    private static View drawerRow(MainActivity activity, int position) {
        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        return drawer.getAdapter().getView(position, null, drawer);
    }

    private static void clickDrawer(MainActivity activity, int position) {
        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        // Passes the position as both position and id, which reaches the drawer's item click
        // listener as a tap would.
        drawer.performItemClick(drawerRow(activity, position), position, position);
    }

    static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void firstStartListsLauncherAppsThePhoneAndLockscreenAndOpensTheTutorial() {
        // With nothing set, the list is alphabetical, and Notes sits among the entries the screen
        // adds itself.
        MainActivity activity = start();

        assertEquals(List.of("Lockscreen", "Notes", "Phone", "Rotation Control"), rowNames(activity));
        assertEquals(Tutorial.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // No dialog appears, and no service starts because the user flag is off.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(shadowOf(activity).getAllStartedServices().isEmpty());
    }

    @Test
    public void appsWithFlagsComeFirstThenAppsWithAModeThenByName() {
        // false selects the landscape flag, as in LandscapeButtonListener, so Phone gets a flag.
        RotationManager.setAppOrientationFlag("com.android.phone", true, false);
        // Mode keys are the package name followed directly by the mode's suffix; this turns a
        // timeout mode on for com.spydiko.rotationmanagerpremium, which is the Rotation Control
        // row by the expected order.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("com.spydiko.rotationmanagerpremiumtimeout_mode_status", true).apply();

        // Flagged apps first (Phone), then apps with a mode (Rotation Control), then the rest by
        // name; both settings are made before start() so the first load sorts them.
        assertEquals(List.of("Phone", "Rotation Control", "Lockscreen", "Notes"), rowNames(start()));
    }

    @Test
    public void theServiceStartsWhenTheUserLeftItOn() {
        // Stored before start(), so onCreate restarts the service and hides the turned-off line.
        RotationManager.setServiceUserRunning(true);
        MainActivity activity = start();
        assertEquals(OrientationService.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());
        assertEquals(View.GONE, activity.findViewById(R.id.service_state).getVisibility());
    }

    @Test
    public void tappingAnOrientationIconTogglesThatFlagAndPulses() {
        MainActivity activity = start();
        // Each tap flips one flag, starts an animation on the tapped icon and swaps that icon to
        // its on or off drawable; row() is fetched again because the list rebinds.
        View portrait = row(activity, NOTES).findViewById(R.id.list_item_portrait);
        portrait.performClick();
        assertTrue(RotationManager.isAppOrientationAllowed(NOTES, true));
        assertNotNull(portrait.getAnimation());
        assertEquals(R.drawable.port_on, shownResource(row(activity, NOTES), R.id.list_item_portrait));

        row(activity, NOTES).findViewById(R.id.list_item_landscape).performClick();
        assertTrue(RotationManager.isAppOrientationAllowed(NOTES, false));
        assertEquals(R.drawable.land_on, shownResource(row(activity, NOTES), R.id.list_item_landscape));

        // Tapping portrait a second time turns it off, while landscape stays on.
        row(activity, NOTES).findViewById(R.id.list_item_portrait).performClick();
        assertFalse(RotationManager.isAppOrientationAllowed(NOTES, true));
        assertEquals(R.drawable.port_off, shownResource(row(activity, NOTES), R.id.list_item_portrait));
    }

    @Test
    public void longPressingAnOrientationIconTogglesInverse() {
        MainActivity activity = start();
        row(activity, NOTES).findViewById(R.id.list_item_landscape).performClick();
        // With landscape already on, a long press on either orientation icon flips the same
        // per-app inverse flag, and both icons switch to their _inv drawables.
        row(activity, NOTES).findViewById(R.id.list_item_portrait).performLongClick();
        assertTrue(RotationManager.isInversePerApp(NOTES));
        assertEquals(R.drawable.port_off_inv, shownResource(row(activity, NOTES), R.id.list_item_portrait));
        assertEquals(R.drawable.land_on_inv, shownResource(row(activity, NOTES), R.id.list_item_landscape));

        // Long-pressing the other icon clears the flag and restores the plain drawables.
        row(activity, NOTES).findViewById(R.id.list_item_landscape).performLongClick();
        assertFalse(RotationManager.isInversePerApp(NOTES));
        assertEquals(R.drawable.land_on, shownResource(row(activity, NOTES), R.id.list_item_landscape));
    }

    @Test
    public void longPressingTheAppIconDisablesTheAppAndGreysIt() {
        MainActivity activity = start();
        // No package "**LOCKED**" is installed, so this row is one the list adds itself.
        row(activity, "**LOCKED**").findViewById(R.id.app_icon).performLongClick();
        assertTrue(RotationManager.isAppDisabled("**LOCKED**"));
        View row = row(activity, "**LOCKED**");
        assertNotNull(((ImageView) row.findViewById(R.id.app_icon)).getDrawable().getColorFilter());
        // A disabled app shows a colour filter on its icon and semi-transparent grey text,
        // 0x88888888 in ARGB.
        assertEquals(0x88888888, ((TextView) row.findViewById(R.id.app_name)).getCurrentTextColor());

        // The previously fetched view still takes the second long press, which re-enables the app,
        // drops the filter and makes the text opaque black.
        row.findViewById(R.id.app_icon).performLongClick();
        assertFalse(RotationManager.isAppDisabled("**LOCKED**"));
        row = row(activity, "**LOCKED**");
        assertNull(((ImageView) row.findViewById(R.id.app_icon)).getDrawable().getColorFilter());
        assertEquals(0xFF000000, ((TextView) row.findViewById(R.id.app_name)).getCurrentTextColor());
    }

    @Test
    public void thePremiumIconOpensThatAppsSettings() {
        MainActivity activity = start();
        // Drains the Tutorial start from the first run, so the next started activity is the one
        // the tap opens.
        shadowOf(activity).getNextStartedActivity();
        row(activity, NOTES).findViewById(R.id.paid_list).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PremiumPreferences.class.getName(), intent.getComponent().getClassName());
        // The app's package goes along as the "packageName" extra, the same extra
        // PremiumPreferencesTest uses to open the screen.
        assertEquals(NOTES, intent.getStringExtra("packageName"));
    }

    @Test
    public void theDrawerOpensAboutTutorialAndLicense() {
        MainActivity activity = start();
        shadowOf(activity).getNextStartedActivity();
        // Drawer positions 0 to 2 open About, Tutorial and License in turn.
        clickDrawer(activity, 0);
        assertEquals(AboutActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        clickDrawer(activity, 1);
        assertEquals(Tutorial.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        clickDrawer(activity, 2);
        assertEquals(LicenseActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void thePermanentNotificationItemFlipsTheSettingAndRestartsARunningService() {
        MainActivity activity = start();
        // Position 3 is the permanent notification item; the setting starts on, so the first tap
        // turns it off, and with the user flag off no service is started.
        clickDrawer(activity, 3);
        assertFalse(RotationManager.isPermanentNotification());
        assertEquals(R.drawable.ic_perm_notif_off, shownResource(drawerRow(activity, 3), R.id.drawer_option_image));
        assertNull(shadowOf(activity).getNextStartedService());

        // With the user flag on, the second tap turns the setting back on and starts
        // OrientationService again.
        RotationManager.setServiceUserRunning(true);
        clickDrawer(activity, 3);
        assertTrue(RotationManager.isPermanentNotification());
        assertEquals(R.drawable.ic_perm_notif_on, shownResource(drawerRow(activity, 3), R.id.drawer_option_image));
        assertEquals(OrientationService.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void theServiceItemTurnsTheServiceOnAndOffAndAsksForMissingUsageAccess() {
        MainActivity activity = start();
        shadowOf(activity).getNextStartedActivity();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.service_state).getVisibility());

        // Position 4 switches the service on: it starts OrientationService, opens no settings
        // screen because nothing denies usage access yet, hides the turned-off line and shows the
        // on icon.
        clickDrawer(activity, 4);
        assertTrue(RotationManager.isServiceUserRunning());
        assertEquals(OrientationService.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(View.GONE, activity.findViewById(R.id.service_state).getVisibility());
        assertEquals(R.drawable.ic_on_button, shownResource(drawerRow(activity, 4), R.id.drawer_option_image));

        // A second tap stores the flag as off, stops the service and shows the line again.
        clickDrawer(activity, 4);
        assertFalse(RotationManager.isServiceUserRunning());
        assertEquals(OrientationService.class.getName(),
                shadowOf(activity).getNextStoppedService().getComponent().getClassName());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.service_state).getVisibility());

        // Denying usage stats to this app's uid makes the next tap open the system usage access
        // settings instead.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_IGNORED);
        clickDrawer(activity, 4);
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void aNewerValidVersionStopsTheServiceAndShowsTheLicenceErrorWhichClosesTheScreen() {
        RotationManager.setServiceUserRunning(true);
        // The download fails here, so the last stored code counts.
        ObjectStorage.saveObject(app, "validCode", 2);
        MainActivity activity = start();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(RotationManager.isServiceUserRunning());
        assertEquals(OrientationService.class.getName(),
                shadowOf(activity).getNextStoppedService().getComponent().getClassName());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.error_licencing_app), shadowOf(dialog).getMessage());
        // The negative button closes MainActivity, as LicenseErrorClickListener finishes the
        // Activity it holds.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aValidVersionAtOrBelowTheInstalledOneShowsNothing() {
        RotationManager.setServiceUserRunning(true);
        // A stored code of 1 is at or below the installed version, so no dialog appears and the
        // service flag stays on.
        ObjectStorage.saveObject(app, "validCode", 1);
        start();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(RotationManager.isServiceUserRunning());
    }
}
