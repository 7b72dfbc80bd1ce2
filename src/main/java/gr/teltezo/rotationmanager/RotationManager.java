package gr.teltezo.rotationmanager;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;

import gr.teltezo.rotationmanager.Services.OrientationService;

/**
 * Owns one SharedPreferences and editor shared by every static accessor below. Both are assigned
 * only in onCreate, so no accessor may run before the Application is created.
 */
public class RotationManager extends Application {

    /**
     *
     * Shared preferences object and editor for application wide preferences
     *
     */

    private static SharedPreferences.Editor prefsEditor;
    private static SharedPreferences prefs;

    /**
     *
     * Setter method for the disabled status of each application
     *
     * @param packageName - String: Package name of the application entry whose status we set
     * @param status - boolean: Disabled status value for the specific application. True if disabled, false otherwise
     */

    public static void setAppDisabled(String packageName, boolean status) {
        // This key puts the fixed text before the package name, while the per-app orientation and
        // mode keys append a suffix after it.
        prefsEditor.putBoolean("disabled_app*".concat(packageName), status);
        prefsEditor.apply();

    }

    /**
     *
     * Setter method for the the user running status of the orientation service
     *
     * @param status - boolean: User running status value. True if enabled, false otherwise
     */

    public static void setServiceUserRunning(boolean status) {
        prefsEditor.putBoolean("service_user_running_flag", status);
        prefsEditor.apply();

    }

    /**
     *
     * Setter method for the the running status of the orientation service
     *
     * @param status - boolean: Running status value. True if enabled, false otherwise
     */

    public static void setServiceRunning(boolean status) {
        prefsEditor.putBoolean("service_running_flag", status);
        prefsEditor.apply();

    }

    /**
     *
     * Boolean flag getter for the user running status of the orientation service
     *
     */

    public static boolean isServiceUserRunning() {
        /** Simple getter for the orientation service user running flag */
        return prefs.getBoolean("service_user_running_flag", false);

    }

    /**
     *
     * Boolean flag getter for the disabled status of an application
     *
     * @param packageName - String: Package name of application to check
     *
     */

    public static boolean isAppDisabled(String packageName){
        /** Simple getter for the disabled status of an application */
        return prefs.getBoolean("disabled_app*".concat(packageName), false);
    }

    /**
     *
     * Setter method for the per app enabled inverse mode flag. This flag signifies
     * whether inversed orientations are allowed for a specific application
     *
     * @param packageName - String: Package name of the application entry whose status we set
     * @param status - Boolean: Inverse mode status value for the specific application. True if enabled, false otherwise
     */

    public static void setInversePerApp(String packageName, Boolean status) {
        // Clearing the previous foreground app makes the monitor loop treat the current app as
        // newly in front. The changed flag then applies without switching apps.
        prefsEditor.putBoolean(packageName.concat("inverse-per-app"), status);
        prefsEditor.apply();
        OrientationService.resetPreviousForegroundApp();
    }

    /**
     *
     * Setter method for the portrait and landscape allow flags of an application
     *
     * @param packageName - String: Package name of the application entry whose status we set
     * @param state - Boolean: Enabled status value for the specific application. True if enabled, false otherwise
     * @param portrait - Boolean: Flag that signifies whether we want the setter to modify the portrait flag.
     *                    Setting to false will modify the landscape flag
     */

    public static void setAppOrientationFlag(String packageName, Boolean state, Boolean portrait) {
        if(portrait){
            prefsEditor.putBoolean(packageName.concat("portrait"), state);
        } else {
            prefsEditor.putBoolean(packageName.concat("landscape"), state);
        }
        prefsEditor.apply();
        // Same reset as in setInversePerApp, so a flag change reaches the app already on screen.
        OrientationService.resetPreviousForegroundApp();
    }

    /**
     *
     * Getter method for the per app inverse flag.
     *
     * @param packageName - String: Package name of the application entry whose status we get
     */

    public static boolean isInversePerApp(String packageName) {
        return prefs.getBoolean(packageName.concat("inverse-per-app"), false);
    }

    /**
     *
     * Getter method for the portrait/landscape allow flags of an application
     *
     * @param packageName - String: Package name of the application entry whose status we get
     * @param portrait    - Boolean: True for the status of the portrait allowed status
     *                                   False for the status of the landscape allowed status
     */

    public static boolean isAppOrientationAllowed(String packageName, Boolean portrait) {
        // Both flags default to false. An app with neither set is handled by the global state in
        // the monitor loop.
        return portrait ? prefs.getBoolean(packageName.concat("portrait"), false) :
                prefs.getBoolean(packageName.concat("landscape"), false);
    }

    /**
     *
     * Setter for the global settings state. This flag signifies if:
     *
     * (0) Automatic mode is on
     * (1) All rotation is disabled
     * (2) Portrait only orientation
     * (3) Landscape only orientation
     * (4) Full sensor orientation
     * (7) Reverse portrait only orientation
     * (8) Reverse landscape only orientation
     *
     * @param state - int: New global state
     */

    public static void setGlobalState(int state) {
        prefsEditor.putInt("global_state_setting", state);
        prefsEditor.apply();
        // Reset so the new global state is applied to the current app at once.
        OrientationService.resetPreviousForegroundApp();
    }

    /**
     *
     *
     * Getter for the global settings state. This flag signifies if:
     *
     * (0) Automatic mode is on
     * (1) All rotation is disabled
     * (2) Portrait only orientation
     * (3) Landscape only orientation
     * (4) Full sensor orientation
     * (7) Reverse portrait only orientation
     * (8) Reverse landscape only orientation
     *
     * @return Current state of automatic rotation setting as an integer
     */


    public static int getGlobalState(){
        // Never set means 0, automatic mode.
        return prefs.getInt("global_state_setting", 0);
    }

    /**
     *
     * Getter method for the brightness setting of a specific application
     *
     * @param packageName - String:  Package name we want to get the brightness setting for
     *
     * @return Integer brightness value, or -1 if the brightness mode is off
     *
     */

    public static int getBrightnessValue(String packageName) {
        // The value defaults to 0 when the mode was switched on but no value was ever saved.
        return prefs.getBoolean(packageName.concat("brightness_mode_status"), false) ?
                prefs.getInt(packageName.concat("brightness_mode_value"), 0) : -1;
    }

    /**
     *
     * Getter method for the master volume setting of a specific application
     *
     * @param packageName - String:  Package name we want to get the master volume setting for
     *
     * @return Integer master volume value, or -1 if the master volume mode is off
     *
     */

    public static int getMasterVolumeValue(String packageName) {
        return prefs.getBoolean(packageName.concat("master_volume_mode_status"), false) ?
                prefs.getInt(packageName.concat("master_volume_mode_value"), 0) : -1;
    }

    /**
     *
     * Getter method for the screen time out setting of a specific application
     *
     * @param packageName - String:  Package name we want to get the time out setting for
     *
     * @return Integer screen time out value, or -1 if the time out mode is off
     *
     */

    public static int getTimeoutValue(String packageName) {
        // Defaults to 15000 ms, the same default the preferences screen selects.
        return prefs.getBoolean(packageName.concat("timeout_mode_status"), false) ?
                prefs.getInt(packageName.concat("timeout_mode_value"), 15000) : -1;
    }

    /**
     *
     * Setter for the global ongoing notification status choice made by the user.
     *
     */

    public static void setPermanentNotification(boolean status) {
        prefsEditor.putBoolean("permanent_notification_setting", status);
        prefsEditor.apply();
    }

    /**
     *
     * Getter for the global ongoing notification status choice made by the user.
     *
     */

    public static boolean isPermanentNotification() {
        // The ongoing notification stays on until the user turns it off.
        return prefs.getBoolean("permanent_notification_setting", true);
    }

    public static void setPleaseRate(boolean status) {
        prefsEditor.putBoolean("please_rate", status);
        prefsEditor.apply();
    }

    public static boolean isPleaseRate() {
        return prefs.getBoolean("please_rate", false);
    }

    public static boolean isFirstTimeTutorialShown() {
        // Reads true until markTutorialShown stores false.
        return prefs.getBoolean("first_time_tutorial_show", true);
    }

    public static void markTutorialShown() {
        prefsEditor.putBoolean("first_time_tutorial_show", false);
        prefsEditor.apply();
    }

    /**
     * True when at least one of the three per-app modes is on; these keys must match those built
     * in PremiumPreferences.
     */
    public static boolean hasAnyModeEnabled(String packageName) {
        return prefs.getBoolean(packageName.concat("brightness_mode_status"), false) ||
               prefs.getBoolean(packageName.concat("master_volume_mode_status"), false) ||
               prefs.getBoolean(packageName.concat("timeout_mode_status"), false);
    }

    /**
     *
     * On Lollipop and later returns true unless usage stats access has been granted to the application.
     * Always false on earlier versions.
     *
     */

    public static boolean hasUsageStatsAccess(Context context) {
        boolean status = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            status = true;
            try {
                ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
                AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, info.uid, info.packageName);
                // Any mode other than MODE_ALLOWED, including MODE_DEFAULT, yields true.
                status = (mode != AppOpsManager.MODE_ALLOWED);
                return status;
            } catch (PackageManager.NameNotFoundException e) {
                // If this app's own package can't be resolved, the initial true is returned.
                return status;
            }
        } else {
            return status;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must run before any static getter or setter, which all use these two fields.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = prefs.edit();
    }
}
