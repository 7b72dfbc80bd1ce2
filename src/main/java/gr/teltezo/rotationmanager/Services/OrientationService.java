/*
 * Long-running service that adds a system overlay window, whose requested screen orientation is
 * changed by ForegroundMonitorTask to steer the display, and starts that task plus a
 * RotationSettingsTask. Static fields hold the application, system managers, the overlay and
 * foreground-package tracking, so the static helpers and the monitor task share one state.
 * onCreate must run before any helper, because every helper reads rotationManager.
 * updateForegroundApp reads the foreground package from running tasks before Lollipop or from
 * usage stats afterwards, and falls back to previousForegroundApp when it cannot tell. Static
 * setters apply brightness, media volume and screen timeout, and onTaskRemoved schedules a
 * restart.
 */
package gr.teltezo.rotationmanager.Services;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import gr.teltezo.rotationmanager.Receivers.ScreenOnOffReceiver;
import gr.teltezo.rotationmanager.RotationManager;
import gr.teltezo.rotationmanager.Utils.DummyActivity;
import gr.teltezo.rotationmanager.Utils.NotificationHelper;

import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class OrientationService extends Service {
    // This class is a service which handles foreground changes and
    // mass settings such as the screen time out, master volume and screen brightness

    static final String TAG = OrientationService.class.getSimpleName();
    /**
     * Set in onCreate and used as the Context by every static helper.
     */
    static RotationManager rotationManager;
    static AudioManager audioManager;
    static WindowManager windowManager;
    static WindowManager.LayoutParams overlayParams;
    static LinearLayout overlayView;
    static String packageName;
    /**
     * Copy of foregroundApp taken at the end of each updateForegroundApp.
     */
    static String currentForegroundApp;
    static String foregroundApp = "";
    /**
     * Set by the monitor on each change. resetPreviousForegroundApp clears it to "" so the next
     * poll counts as a change.
     */
    static String previousForegroundApp = "";
    private static String topActivityClass;
    private static ForegroundMonitorTask monitorTask;
    private ScreenOnOffReceiver screenReceiver;

    public static void updateForegroundApp() {
        KeyguardManager keyguardManager = ((KeyguardManager) rotationManager
                .getSystemService(Context.KEYGUARD_SERVICE));

        // Check if the device is locked, if true set current package name
        // to a fixed marker string
        if (keyguardManager.inKeyguardRestrictedInputMode()) {
            // A fixed marker instead of a package name while the keyguard restricts input.
            foregroundApp = "**LOCKED**";
        }
        // Else get the current foreground application
        else {
            // Get the activity manager and a list of the top level tasks
            ActivityManager taskManager = (ActivityManager) rotationManager
                    .getSystemService(Context.ACTIVITY_SERVICE);
            // Get foreground task info (includes top activity instance object)
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                // Before Lollipop, the first entry of getRunningTasks(1) is taken as the
                // foreground task.
                ActivityManager.RunningTaskInfo topTask = taskManager.getRunningTasks(1).get(0);
                if(topTask.topActivity != null){
                    // Runs a second query only to read the top activity's class name.
                    ActivityManager.RunningTaskInfo info = (((ActivityManager) rotationManager
                                               .getSystemService(Context.ACTIVITY_SERVICE))
                                                .getRunningTasks(1).get(0));
                    if (info.topActivity != null){
                        topActivityClass = info.topActivity.getClassName();
                    } else {
                        topActivityClass = "none";
                    }
                    // Check if the top activity instance is not the dummy one launched by this service.
                    // If it is, then set the package name to the previous one.
                    if (!topActivityClass.equals("gr.teltezo.rotationmanager.Utils.DummyActivity")) {
                        foregroundApp = topTask.topActivity.getPackageName();
                    } else {
                        foregroundApp = previousForegroundApp;
                    }
                } else {
                    foregroundApp = previousForegroundApp;
                }
            } else {
                UsageStatsManager usageStatsManager = (UsageStatsManager) rotationManager
                        .getSystemService(Context.USAGE_STATS_SERVICE);
                // Queries usage stats over the last 10000 ms, ending now.
                long time = System.currentTimeMillis();
                // We get usage stats for the last 10 seconds and sort and get the most recently used app
                List<UsageStats> stats = usageStatsManager.queryUsageStats(UsageStatsManager
                        .INTERVAL_DAILY, time - 10000, time);
                if (stats != null) {
                    // Keyed by last-used time, so lastKey is the most recent entry. For example,
                    // apps last used at 1000 and 4000 give the one at 4000. Entries with equal
                    // times overwrite each other, and the later one in the list is kept.
                    SortedMap<Long, UsageStats> statsByLastUse = new TreeMap<>();
                    for (UsageStats usageStats : stats) {
                        statsByLastUse.put(usageStats.getLastTimeUsed(), usageStats);
                    }
                    if (!statsByLastUse.isEmpty()) {
                        foregroundApp = (statsByLastUse.get(statsByLastUse.lastKey())).getPackageName();
                    } else {
                        // With no data, the previous app is kept, which the monitor then sees as
                        // no change.
                        foregroundApp = previousForegroundApp;
                    }
                } else {
                    foregroundApp = previousForegroundApp;
                }
            }
        }
        currentForegroundApp = foregroundApp;
    }

    public static void setScreenBrightness(int percentage) {
        // Manual brightness mode, so the value written next is not overridden by automatic
        // brightness.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            Settings.System.putInt(rotationManager.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        }
        // Scales 0–100 to the 0–255 system range with truncation. For example, 50 gives 127 and
        // 100 gives 255.
        int value = (int) (percentage * 2.55f);
        Settings.System.putInt(rotationManager.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS, value);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
            // On Jelly Bean and earlier, the dummy activity is also launched with the value.
            launchBrightnessActivity();
        }
    }

    public static String getForegroundApp() {
        return foregroundApp;
    }

    public static void setMediaVolume(int percentage) {
        // Converts the percentage to a fraction of the stream's maximum and truncates it. For
        // example, 50% of a maximum of 15 gives 7.5, which becomes 7.
        float setting = (float) percentage / 100;
        int maxMedia = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (setting * maxMedia), 0);
    }

    /**
     * Makes the monitor re-apply orientation on its next tick even if the app has not changed.
     */
    public static void resetPreviousForegroundApp() {
        previousForegroundApp = "";
    }

    public static void setScreenTimeout(int timeout) {
        // The timeout is written in milliseconds, the unit used by the preferences screen.
        Settings.System.putInt(rotationManager.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, timeout);
    }

    public static void launchBrightnessActivity() {
        Intent intent = new Intent(rotationManager.getBaseContext(), DummyActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Passes the stored percentage as a 0–1 float. getBrightnessValue returns -1 when the mode
        // is off, which gives -0.01.
        intent.putExtra("brightness_value", (float) RotationManager.getBrightnessValue(foregroundApp) / 100);
        rotationManager.startActivity(intent);
    }

    /**
     * true starts a fresh monitor task, and false cancels the current one without interrupting it.
     * The loop ends at its next isCancelled check.
     */
    public final void setForegroundMonitoring(boolean status) {
        if (status) {
            monitorTask = new ForegroundMonitorTask(this);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // Uses the thread pool so this long loop does not hold the serial executor.
                monitorTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
            } else {
                monitorTask.execute((Object[]) null);
            }
        } else {
            monitorTask.cancel(false);
        }

    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set before updateForegroundApp, which reads rotationManager.
        rotationManager = (RotationManager) getApplication();
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        updateForegroundApp();
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        overlayView = new LinearLayout(this);
        // A system overlay window with no flags. The monitor changes its screenOrientation and
        // visibility to force rotation.
        overlayParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                0,
                PixelFormat.RGBA_8888
        );
        windowManager.addView(overlayView, overlayParams);
        // Register the screen on/off receiver
        screenReceiver = new ScreenOnOffReceiver(this);
        // Registers the same receiver twice, once per screen action.
        registerReceiver(screenReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        registerReceiver(screenReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
        monitorTask = new ForegroundMonitorTask(this);

        // Check which API is running and start the asynchronous task
        // that monitors the foreground application.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Same pre- and post-Honeycomb split as setForegroundMonitoring.
            monitorTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
        } else {
            monitorTask.execute((Object[]) null);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Also on the thread pool, so it runs alongside the monitor loop instead of waiting
            // behind it.
            new RotationSettingsTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
        } else {
            new RotationSettingsTask(this).execute((Object[]) null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the service-running flag is cleared. The monitor loop checks the separate
        // user-running flag.
        RotationManager.setServiceRunning(false);
        unregisterReceiver(screenReceiver);
        // Hides the overlay view.
        overlayView.setVisibility(View.GONE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Uses notification id 1337, the same as the monitor, so both update one notification.
        RotationManager.setServiceRunning(true);
        if (RotationManager.isPermanentNotification()){
            startForeground(1337,
                    NotificationHelper.buildNotification(getApplicationContext()));
        } else {
            stopForeground(true);
        }
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent intent) {
        super.onTaskRemoved(intent);
        // Restarts this service 2000 ms after its task is removed, through a one-shot pending
        // intent with request code 1.
        Intent restartService = new Intent(getApplicationContext(), this.getClass());
        restartService.setPackage(getPackageName());
        PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 1, restartService, PendingIntent.FLAG_ONE_SHOT);
        AlarmManager alarmService = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        // ELAPSED_REALTIME does not wake the device, so the restart may wait until it is awake.
        alarmService.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 2000, pendingIntent);
    }
}
