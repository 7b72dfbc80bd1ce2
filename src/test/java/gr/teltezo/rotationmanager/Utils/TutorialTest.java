/*
 * Drives the Tutorial activity under Robolectric and checks how the controls on its three pager
 * pages react to taps and long presses. Helpers read which drawable resource an ImageView was
 * built from, read a TextView's text, jump the ViewPager to a page and click a view found by its
 * visible label. Each test opens a fresh activity in open. It then asserts on the views, on
 * RotationManager's static settings, or on the activities and services the tutorial's shadow
 * recorded as started or stopped.
 */
package gr.teltezo.rotationmanager.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.spydiko.rotationmanagerpremium.R;

import gr.teltezo.rotationmanager.PremiumPreferences;
import gr.teltezo.rotationmanager.RotationManager;
import gr.teltezo.rotationmanager.Services.OrientationService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class TutorialTest {

    private Tutorial tutorial;

    @Before
    public void open() {
        tutorial = Robolectric.buildActivity(Tutorial.class).setup().get();
    }

    private int shown(int id) {
        // getCreatedFromResId gives the resource id the drawable came from, so it compares
        // directly with an R.drawable constant; the view must be an ImageView.
        return shadowOf(((ImageView) tutorial.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private String text(int id) {
        return ((TextView) tutorial.findViewById(id)).getText().toString();
    }

    private void toPage(int position) {
        ((ViewPager) tutorial.findViewById(R.id.pager)).setCurrentItem(position, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private void clickButton(String label) {
        ArrayList<View> found = new ArrayList<>();
        // This mode matches views whose text contains the label, ignoring case, anywhere in the
        // window; only the first match is clicked, and an absent label throws from get(0).
        tutorial.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    @Test
    public void openingTheTutorialMarksItShown() {
        // A freshly opened tutorial leaves isFirstTimeTutorialShown reporting false.
        assertFalse(RotationManager.isFirstTimeTutorialShown());
    }

    @Test
    public void theGlobalButtonStepsOnATapAndSwitchesInverseOnALongPress() {
        View global = tutorial.findViewById(R.id.global_orientation_button);
        assertEquals(R.drawable.notification_auto_rotate_on, shown(R.id.global_orientation_button));
        // Starting from state 0 with the auto-rotate drawable, each tap steps the state by one, so
        // five taps give 1, 2, 3, 4 and wrap to 0.
        int[] taps = {1, 2, 3, 4, 0};
        for (int state : taps) {
            global.performClick();
            assertEquals(state, RotationManager.getGlobalState());
        }
        // From state 0 a long press jumps to 7 and the next tap to 8, which shows the inverse
        // forced-landscape drawable and text; long presses then swap 8 to 3 and 3 back to 8.
        global.performLongClick();
        assertEquals(7, RotationManager.getGlobalState());
        global.performClick();
        assertEquals(8, RotationManager.getGlobalState());
        assertEquals(R.drawable.inverse_notification_forced_landscape, shown(R.id.global_orientation_button));
        assertEquals(tutorial.getString(R.string.tutorial_page_2_global_forced_landscape_inverse),
                text(R.id.global_orientation_button_text));
        global.performLongClick();
        assertEquals(3, RotationManager.getGlobalState());
        global.performLongClick();
        assertEquals(8, RotationManager.getGlobalState());
    }

    @Test
    public void thePortraitAndLandscapeButtonsToggleAndShowTheirInverseVariants() {
        tutorial.findViewById(R.id.tutorial_page2_list_item_portrait).performClick();
        assertEquals(R.drawable.port_on, shown(R.id.tutorial_page2_list_item_portrait));
        assertEquals(tutorial.getString(R.string.tutorial_page_2_per_app_portrait), text(R.id.per_app_tutorial));
        tutorial.findViewById(R.id.tutorial_page2_list_item_landscape).performClick();
        assertEquals(tutorial.getString(R.string.tutorial_page_2_per_app_both), text(R.id.per_app_tutorial));

        // A long press on either button switches both to their inverse drawables while keeping
        // which are on; the landscape long press later returns both to the normal set with only
        // landscape on.
        tutorial.findViewById(R.id.tutorial_page2_list_item_portrait).performLongClick();
        assertEquals(R.drawable.port_on_inv, shown(R.id.tutorial_page2_list_item_portrait));
        assertEquals(R.drawable.land_on_inv, shown(R.id.tutorial_page2_list_item_landscape));
        assertEquals(tutorial.getString(R.string.tutorial_page_2_per_app_both_inverse), text(R.id.per_app_tutorial));
        tutorial.findViewById(R.id.tutorial_page2_list_item_portrait).performClick();
        assertEquals(R.drawable.port_off_inv, shown(R.id.tutorial_page2_list_item_portrait));
        assertEquals(tutorial.getString(R.string.tutorial_page_2_per_app_landscape_inverse), text(R.id.per_app_tutorial));

        tutorial.findViewById(R.id.tutorial_page2_list_item_landscape).performLongClick();
        assertEquals(R.drawable.port_off, shown(R.id.tutorial_page2_list_item_portrait));
        assertEquals(R.drawable.land_on, shown(R.id.tutorial_page2_list_item_landscape));
        assertEquals(tutorial.getString(R.string.tutorial_page_2_per_app_landscape), text(R.id.per_app_tutorial));
        // The rehearsal changes no real app.
        assertFalse(RotationManager.isAppOrientationAllowed("tutorial_dummy_package", true));
    }

    @Test
    public void theAppIconHintsOnATapAndGreysOnALongPress() {
        ImageView icon = (ImageView) tutorial.findViewById(R.id.tutorial_page2_app_icon);
        icon.performClick();
        // A tap only shows a hint toast; each long press toggles a colour filter on the icon's
        // drawable together with the disable text.
        assertEquals(tutorial.getString(R.string.try_long_click), ShadowToast.getTextOfLatestToast());
        icon.performLongClick();
        assertNotNull(icon.getDrawable().getColorFilter());
        assertEquals(tutorial.getString(R.string.tutorial_page_2_disable_on), text(R.id.disable_app_tutorial));
        icon.performLongClick();
        assertNull(icon.getDrawable().getColorFilter());
        assertEquals(tutorial.getString(R.string.tutorial_page_2_disable_off), text(R.id.disable_app_tutorial));
    }

    @Test
    public void thePremiumIconOpensPremiumPreferences() {
        tutorial.findViewById(R.id.tutorial_page2_premiumSettings_icon).performClick();
        Intent intent = shadowOf(tutorial).getNextStartedActivity();
        assertEquals(PremiumPreferences.class.getName(), intent.getComponent().getClassName());
        // The premium screen gets the same dummy package name the rehearsal uses in place of a
        // real app.
        assertEquals("tutorial_dummy_package", intent.getStringExtra("packageName"));
    }

    @Test
    public void pageThreeSwitchesTheNotificationAndTheService() {
        toPage(2);
        tutorial.findViewById(R.id.permanent_notification_icon).performClick();
        // The notification starts enabled, so the first tap turns it off; with the service not
        // running, no service start is requested.
        assertFalse(RotationManager.isPermanentNotification());
        assertEquals(R.drawable.ic_perm_notif_off, shown(R.id.permanent_notification_icon));
        assertEquals(tutorial.getString(R.string.permanent_notification_instruction_off), text(R.id.permanent_notification_text));
        assertNull(shadowOf(tutorial).getNextStartedService());

        tutorial.findViewById(R.id.tutorial_page_3_enable_application_icon).performClick();
        assertTrue(RotationManager.isServiceUserRunning());
        assertEquals(R.drawable.ic_on_button, shown(R.id.tutorial_page_3_enable_application_icon));
        assertEquals(tutorial.getString(R.string.application_enable_instruction_on),
                text(R.id.tutorial_page_3_enable_application_text));
        assertEquals(OrientationService.class.getName(),
                shadowOf(tutorial).getNextStartedService().getComponent().getClassName());

        // While the service runs, turning the notification back on requests another start.
        tutorial.findViewById(R.id.permanent_notification_icon).performClick();
        assertTrue(RotationManager.isPermanentNotification());
        assertNotNull(shadowOf(tutorial).getNextStartedService());

        // Disabling records a stop of the same service instead of a start.
        tutorial.findViewById(R.id.tutorial_page_3_enable_application_icon).performClick();
        assertFalse(RotationManager.isServiceUserRunning());
        assertEquals(R.drawable.ic_off_button, shown(R.id.tutorial_page_3_enable_application_icon));
        assertEquals(OrientationService.class.getName(),
                shadowOf(tutorial).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void theButtonsOpenTheVendorsPagesAndTheStoreAndFinish() {
        // Each label is found as on-screen text by clickButton, and each button must fire
        // ACTION_VIEW with exactly the paired URI.
        String[][] links = {
                {"Website", "http://www.vendor.example"},
                {"Facebook", "https://www.facebook.com/example.vendor"},
                {"Google+", "https://plus.google.com/100000000000000000000"},
                {"LinkedIn", "https://linkedin.com/company/example-vendor"},
                {"Twitter", "https://twitter.com/intent/follow?user_id=1000000000"},
                {"Paid version", "market://details?id=com.example.rotationmanagerpremium"},
        };
        for (String[] link : links) {
            clickButton(link[0]);
            Intent intent = shadowOf(tutorial).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(link[1], intent.getDataString());
        }
        // Finish sits on the last page, so the pager moves there first.
        toPage(2);
        clickButton("Finish");
        assertTrue(tutorial.isFinishing());
    }

    @Test
    public void thePageIndicatorFollowsThePager() {
        View active = tutorial.findViewById(R.id.tutorial_page_active);
        // Looper time is advanced so the indicator takes its first position; its x must then lie
        // within half a pixel of the current page's dot, also when jumping back from the third
        // page to the first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(tutorial.findViewById(R.id.tutorial_page1).getLeft(), active.getX(), 0.5f);
        toPage(1);
        assertEquals(tutorial.findViewById(R.id.tutorial_page2).getLeft(), active.getX(), 0.5f);
        toPage(2);
        assertEquals(tutorial.findViewById(R.id.tutorial_page3).getLeft(), active.getX(), 0.5f);
        toPage(0);
        assertEquals(tutorial.findViewById(R.id.tutorial_page1).getLeft(), active.getX(), 0.5f);
    }
}
