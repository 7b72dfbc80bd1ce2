/*
 * Robolectric tests of the per-app settings screen. open() starts the screen for one package
 * through the "packageName" extra. Each test taps the check boxes, the bar or the spinner, then
 * reads the stored values back through RotationManager or a reopened screen. The last test checks
 * that MainActivity's list picks up a change on resume.
 */
package gr.teltezo.rotationmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.spydiko.rotationmanagerpremium.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PremiumPreferencesTest {

    private static final String VIDEO = "com.example.video";

    private static PremiumPreferences open(String packageName) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PremiumPreferences.class)
                .putExtra("packageName", packageName);
        return Robolectric.buildActivity(PremiumPreferences.class, intent).setup().get();
    }

    /** A finger put down at the given fraction of the bar and lifted there. */
    private static void touch(SeekBar bar, float fraction) {
        long now = SystemClock.uptimeMillis();
        // x lies inside the track between the paddings: a 200 px bar with 10 px on each side at
        // 0.75 gives 10 + 180 × 0.75 = 145.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * fraction;
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        // The finger lifts at the same spot 50 ms later, so the bar sees a tap that moves the
        // thumb there and ends the drag.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
    }

    @Test
    public void eachCheckBoxSwitchesItsModeUnderTheAppsKey() {
        PremiumPreferences activity = open(VIDEO);
        activity.findViewById(R.id.brightness_check).performClick();
        activity.findViewById(R.id.timeout_check).performClick();
        activity.findViewById(R.id.mastervolume_check).performClick();
        // Checking a mode stores its starting value (brightness 0, timeout 15000 ms, volume 0) and
        // enables that mode's control.
        assertEquals(0, RotationManager.getBrightnessValue(VIDEO));
        assertEquals(15000, RotationManager.getTimeoutValue(VIDEO));
        assertEquals(0, RotationManager.getMasterVolumeValue(VIDEO));
        assertTrue(activity.findViewById(R.id.timeout_value).isEnabled());
        assertTrue(activity.findViewById(R.id.brightness_sum).isEnabled());

        activity.findViewById(R.id.timeout_check).performClick();
        // Unchecking stores -1 and disables the spinner; another package stays at -1, since each
        // value is keyed by package.
        assertEquals(-1, RotationManager.getTimeoutValue(VIDEO));
        assertFalse(activity.findViewById(R.id.timeout_value).isEnabled());
        assertEquals(-1, RotationManager.getTimeoutValue("com.example.notes"));
    }

    @Test
    public void aBarIgnoresTouchesWhileItsModeIsOffAndSavesWhenADragEnds() {
        PremiumPreferences activity = open(VIDEO);
        SeekBar volume = (SeekBar) activity.findViewById(R.id.mastervolume_value);
        touch(volume, 0.75f);
        // The mode is off, so the touch leaves the bar at 0.
        assertEquals(0, volume.getProgress());

        activity.findViewById(R.id.mastervolume_check).performClick();
        touch(volume, 0.75f);
        // About 75 on a 0 to 100 bar, within 2 to allow for rounding of the touch position; the
        // value is saved when the touch ends.
        assertEquals(75, volume.getProgress(), 2);
        assertEquals(volume.getProgress(), RotationManager.getMasterVolumeValue(VIDEO));

        activity.findViewById(R.id.mastervolume_check).performClick();
        touch(volume, 0.25f);
        // Once the mode is off again, the bar ignores the touch and keeps 75.
        assertEquals(75, volume.getProgress(), 2);
        // A reopened screen shows the saved value.
        assertEquals(volume.getProgress(), ((SeekBar) open(VIDEO).findViewById(R.id.mastervolume_value)).getProgress());
    }

    @Test
    public void theSpinnerSavesItsChoiceInMilliseconds() {
        PremiumPreferences activity = open(VIDEO);
        activity.findViewById(R.id.timeout_check).performClick();
        ((Spinner) activity.findViewById(R.id.timeout_value)).setSelection(4);
        // Position 4 stands for 600000 ms, ten minutes; the spinner reports a selection through a
        // posted callback, so the looper must run before the value is stored.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(600000, RotationManager.getTimeoutValue(VIDEO));
        // A reopened screen maps the stored 600000 back to position 4.
        assertEquals(4, ((Spinner) open(VIDEO).findViewById(R.id.timeout_value)).getSelectedItemPosition());
    }

    @Test
    public void theAppListShowsWhetherAnyModeIsOn() {
        MainActivityTest.installLauncherApp(VIDEO, "Video");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(R.drawable.ic_premium_settings,
                MainActivityTest.shownResource(MainActivityTest.row(main.get(), VIDEO), R.id.paid_list));

        // Pausing and resuming MainActivity around the change runs its onResume, which rebinds the
        // rows and switches Video's icon to the enabled one.
        main.pause();
        open(VIDEO).findViewById(R.id.brightness_check).performClick();
        main.resume();
        assertEquals(R.drawable.ic_premium_settings_enabled,
                MainActivityTest.shownResource(MainActivityTest.row(main.get(), VIDEO), R.id.paid_list));
    }
}
