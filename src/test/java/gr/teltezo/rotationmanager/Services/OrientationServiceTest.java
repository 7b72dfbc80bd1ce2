/*
 * Runs OrientationService under Robolectric and checks what it applies as the front app and the
 * stored settings change. bringToFront adds usage statistics so that the newest call names the
 * front app, and start() creates and starts the service. await() lets the main looper run what the
 * background threads post, until a condition holds or about five seconds pass. Orientation is read
 * from the service's static overlay fields; other effects are read from system settings, audio,
 * the foreground notification and the alarm manager. The user running flag is set before each test
 * and cleared after it, which ends the polling threads.
 */
package gr.teltezo.rotationmanager.Services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.spydiko.rotationmanagerpremium.R;

import gr.teltezo.rotationmanager.RotationManager;
import gr.teltezo.rotationmanager.Utils.DummyActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The service as Android starts it: its two tasks poll on real background threads while the user
 * running flag is on; the test plays the system's part through Robolectric's shadows.
 */
@RunWith(RobolectricTestRunner.class)
public class OrientationServiceTest {

    /**
     * Increased on every bringToFront, across tests too, so each new entry's last-used time is
     * later than all earlier ones and that entry becomes the front app.
     */
    private static long lastUsed;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void turnOn() {
        RotationManager.setServiceUserRunning(true);
    }

    @After
    public void turnOff() throws InterruptedException {
        // Both tasks end on their next pass once the flag is off.
        RotationManager.setServiceUserRunning(false);
        // Gives both polling threads time to see the flag and stop before the next test begins.
        Thread.sleep(500);
    }

    private void bringToFront(String packageName) {
        // The entry spans 0 to Long.MAX_VALUE, so any query window the service uses includes it.
        shadowOf(app.getSystemService(UsageStatsManager.class)).addUsageStats(UsageStatsManager.INTERVAL_DAILY,
                UsageStatsBuilder.newBuilder().setPackageName(packageName).setFirstTimeStamp(0)
                        .setLastTimeStamp(Long.MAX_VALUE).setLastTimeUsed(++lastUsed).build());
    }

    private OrientationService start(String foregroundApp) {
        bringToFront(foregroundApp);
        // startCommand(0, 1) passes flags 0 and start id 1, as Android does after startService.
        return Robolectric.buildService(OrientationService.class).create().startCommand(0, 1).get();
    }

    /** Lets the main looper run what the background threads post until the condition holds. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // 250 passes with 20 ms sleeps give the background threads about five seconds.
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not reached");
    }

    private static void awaitOverlay(int orientation, int visibility) throws InterruptedException {
        // The requested orientation and the overlay's visibility must both match in the same pass.
        await(() -> OrientationService.overlayParams.screenOrientation == orientation
                && OrientationService.overlayView.getVisibility() == visibility);
    }

    private int accelerometerRotation() {
        // -1 means the setting was never written.
        return Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, -1);
    }

    @Test
    public void appFlagsForceTheirOrientation() throws InterruptedException {
        // Notes is in front with no flags until the lines below set them; each setter makes the
        // monitor reapply.
        start("com.example.notes");
        RotationManager.setAppOrientationFlag("com.example.notes", true, true);
        awaitOverlay(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, View.VISIBLE);
        RotationManager.setAppOrientationFlag("com.example.notes", true, false);
        // Portrait plus landscape gives USER and turns accelerometer rotation on (1); landscape
        // alone gives LANDSCAPE.
        awaitOverlay(ActivityInfo.SCREEN_ORIENTATION_USER, View.VISIBLE);
        assertEquals(1, accelerometerRotation());
        RotationManager.setAppOrientationFlag("com.example.notes", false, true);
        awaitOverlay(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, View.VISIBLE);

        // With per-app inverse on, landscape only gives REVERSE_LANDSCAPE, both flags give
        // FULL_SENSOR, and portrait only (after landscape is cleared) gives REVERSE_PORTRAIT.
        RotationManager.setInversePerApp("com.example.notes", true);
        awaitOverlay(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, View.VISIBLE);
        RotationManager.setAppOrientationFlag("com.example.notes", true, true);
        awaitOverlay(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR, View.VISIBLE);
        RotationManager.setAppOrientationFlag("com.example.notes", false, false);
        awaitOverlay(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT, View.VISIBLE);
    }

    @Test
    public void disabledAppsAndThePackageInstallerAreLeftAlone() throws InterruptedException {
        RotationManager.setAppOrientationFlag("com.example.notes", true, true);
        start("com.example.notes");
        awaitOverlay(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, View.VISIBLE);
        // A disabled app gets no overlay (GONE, USER); a global-state write follows each enable
        // change before the overlay is awaited.
        RotationManager.setAppDisabled("com.example.notes", true);
        RotationManager.setGlobalState(2);
        awaitOverlay(ActivityInfo.SCREEN_ORIENTATION_USER, View.GONE);

        RotationManager.setAppDisabled("com.example.notes", false);
        RotationManager.setGlobalState(2);
        awaitOverlay(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, View.VISIBLE);
        // With the package installer in front there is also no overlay, although Notes still has
        // its portrait flag.
        bringToFront("com.android.packageinstaller");
        awaitOverlay(ActivityInfo.SCREEN_ORIENTATION_USER, View.GONE);
    }

    @Test
    public void appsWithoutFlagsFollowTheGlobalState() throws InterruptedException {
        start("com.example.notes");
        // Default state 0 with no app flags gives SENSOR, no overlay and accelerometer rotation 1.
        // The other states map as 1 NOSENSOR with rotation 0, 2 PORTRAIT, 3 LANDSCAPE, 4
        // FULL_SENSOR, 7 REVERSE_PORTRAIT and 8 REVERSE_LANDSCAPE; only 0 and 1 leave the overlay
        // hidden.
        awaitOverlay(ActivityInfo.SCREEN_ORIENTATION_SENSOR, View.GONE);
        assertEquals(1, accelerometerRotation());
        RotationManager.setGlobalState(1);
        awaitOverlay(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR, View.GONE);
        assertEquals(0, accelerometerRotation());
        RotationManager.setGlobalState(2);
        awaitOverlay(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, View.VISIBLE);
        RotationManager.setGlobalState(3);
        awaitOverlay(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, View.VISIBLE);
        RotationManager.setGlobalState(4);
        awaitOverlay(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR, View.VISIBLE);
        RotationManager.setGlobalState(7);
        awaitOverlay(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT, View.VISIBLE);
        RotationManager.setGlobalState(8);
        awaitOverlay(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, View.VISIBLE);
    }

    @Test
    public void perAppSettingsApplyWhileTheAppIsInFrontAndAreRestoredAfter() throws InterruptedException {
        // Keys are the package followed directly by the mode name and _status or _value; Video
        // gets brightness 80, volume 100 and a ten-minute timeout.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("com.example.videobrightness_mode_status", true)
                .putInt("com.example.videobrightness_mode_value", 80)
                .putBoolean("com.example.videomaster_volume_mode_status", true)
                .putInt("com.example.videomaster_volume_mode_value", 100)
                .putBoolean("com.example.videotimeout_mode_status", true)
                .putInt("com.example.videotimeout_mode_value", 600000)
                .apply();
        // A device always has these; automatic brightness is on.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, 1);
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 100);
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 30000);
        AudioManager audio = app.getSystemService(AudioManager.class);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);

        start("com.example.notes");
        // Video comes to the front after Notes, so its settings apply on one switch and are undone
        // on the switch back.
        bringToFront("com.example.video");
        // Brightness 80 becomes 204 on the 0 to 255 scale (255 × 0.8 = 204), and the mode is set
        // to manual (0); volume 100 means the stream maximum.
        await(() -> brightness() == 204 && brightnessMode() == 0 && timeout() == 600000
                && audio.getStreamVolume(AudioManager.STREAM_MUSIC) == audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC));

        bringToFront("com.example.notes");
        // Back on Notes, the values set before the start return: 100, automatic mode 1, 30000 ms
        // and volume 3.
        await(() -> brightness() == 100 && brightnessMode() == 1 && timeout() == 30000 && audio.getStreamVolume(AudioManager.STREAM_MUSIC) == 3);
    }

    private int brightness() {
        return Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1);
    }

    private int brightnessMode() {
        return Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, -1);
    }

    private int timeout() {
        return Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, -1);
    }

    /**
     * Inflates the notification's RemoteViews into a throwaway FrameLayout parent and returns the
     * resource id behind one ImageView's drawable.
     */
    private static int shownResource(Notification notification, int viewId) {
        View view = notification.contentView.apply(RuntimeEnvironment.getApplication(),
                new FrameLayout(RuntimeEnvironment.getApplication()));
        return shadowOf(((ImageView) view.findViewById(viewId)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theOngoingNotificationShowsTheFrontAppAndTheGlobalState() throws InterruptedException {
        RotationManager.setAppOrientationFlag("com.example.notes", true, true);
        RotationManager.setInversePerApp("com.example.notes", true);
        RotationManager.setGlobalState(3);
        OrientationService service = start("com.example.notes");
        // A background pass posts the notification, so the test awaits it rather than reading it
        // at once.
        await(() -> shadowOf(service).getLastForegroundNotification() != null);

        Notification notification = shadowOf(service).getLastForegroundNotification();
        // Id 1337; Notes' portrait flag gives port_on, the missing landscape flag gives land_off,
        // inverse on shows pressed_red, and global state 3 shows the forced landscape icon.
        assertEquals(1337, shadowOf(service).getLastForegroundNotificationId());
        assertEquals(R.drawable.port_on, shownResource(notification, R.id.forced_port));
        assertEquals(R.drawable.land_off, shownResource(notification, R.id.forced_land));
        assertEquals(R.color.pressed_red, shownResource(notification, R.id.notif_per_app_inverse));
        assertEquals(R.drawable.notification_forced_landscape, shownResource(notification, R.id.global_notification));
    }

    @Test
    public void withTheSettingOffThereIsNoNotification() throws InterruptedException {
        RotationManager.setPermanentNotification(false);
        OrientationService service = start("com.example.notes");
        // Waiting for the overlay shows that the service has run a pass before the checks.
        awaitOverlay(ActivityInfo.SCREEN_ORIENTATION_SENSOR, View.GONE);
        // With the setting off, the service leaves the foreground and never posts a notification.
        assertTrue(shadowOf(service).isForegroundStopped());
        assertNull(shadowOf(service).getLastForegroundNotification());
    }

    @Test
    public void theNotificationButtonsChangeTheStateTheyName() throws InterruptedException {
        OrientationService service = start("com.example.notes");
        awaitOverlay(ActivityInfo.SCREEN_ORIENTATION_SENSOR, View.GONE);

        // Each action string reaches its receiver: portrait and landscape flip Notes' flags, the
        // inverse one sets per-app inverse, and the global one steps the state from 0 to 1.
        app.sendBroadcast(new Intent("gr.teltezo.PORTRAIT_BUTTON"));
        await(() -> RotationManager.isAppOrientationAllowed("com.example.notes", true));
        app.sendBroadcast(new Intent("gr.teltezo.LANDSCAPE_BUTTON"));
        await(() -> RotationManager.isAppOrientationAllowed("com.example.notes", false));
        app.sendBroadcast(new Intent("gr.teltezo.PERAPP_INVERSE_BUTTON"));
        await(() -> RotationManager.isInversePerApp("com.example.notes"));
        app.sendBroadcast(new Intent("gr.teltezo.GLOBAL_BUTTON"));
        await(() -> RotationManager.getGlobalState() == 1);
        // The monitor republishes, which rebuilds the notification with the new state.
        await(() -> shownResource(shadowOf(service).getLastForegroundNotification(), R.id.global_notification)
                == R.drawable.notification_auto_rotate_off);
        // land_on shows that the rebuilt notification also reflects the landscape tap.
        assertEquals(R.drawable.land_on,
                shownResource(shadowOf(service).getLastForegroundNotification(), R.id.forced_land));
    }

    @Test
    public void screenOffPausesTheMonitoringAndScreenOnResumesIt() throws InterruptedException {
        start("com.example.notes");
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Delivers the screen-off broadcast so polling pauses; the sleeps give the paused thread
        // time to miss Video coming to the front.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(300);
        bringToFront("com.example.video");
        Thread.sleep(300);
        assertEquals("com.example.notes", OrientationService.getForegroundApp());

        // Screen on resumes polling, which then finds Video.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        await(() -> OrientationService.getForegroundApp().equals("com.example.video"));
    }

    @Test
    public void removingTheTaskSchedulesARestart() {
        OrientationService service = start("com.example.notes");
        // Removing the task schedules an ELAPSED_REALTIME alarm whose PendingIntent starts
        // OrientationService.
        service.onTaskRemoved(new Intent());
        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME, alarm.getType());
        assertEquals(OrientationService.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void onOldSystemsDummyActivityAppliesTheBrightnessAndCloses() {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("com.example.videobrightness_mode_status", true)
                .putInt("com.example.videobrightness_mode_value", 80)
                .apply();
        start("com.example.video");
        // Video's brightness mode is on with value 80, so the started activity, built with the
        // same intent, sets its window brightness to 0.8.
        OrientationService.launchBrightnessActivity();
        Intent intent = shadowOf(app).getNextStartedActivity();

        DummyActivity activity = Robolectric.buildActivity(DummyActivity.class, intent).setup().get();
        assertEquals(0.8f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
        assertFalse(activity.isFinishing());
        // The activity stays open until 100 ms of main-looper time pass, then finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(activity.isFinishing());
    }
}
