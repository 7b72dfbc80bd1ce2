/*
 * Checks, under Robolectric, the rating prompt raised by AppDialogs.showRatingPrompt and the
 * RemoteDialog activity. The prompt appears only on some calls, so the ratingPrompt helper calls
 * it repeatedly against one blank activity and reads back the dialog ShadowAlertDialog recorded
 * last. The rating tests set RotationManager's static tutorial and rate flags, press a dialog
 * button and then inspect the activity the host was asked to start.
 */
package gr.teltezo.rotationmanager.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.spydiko.rotationmanagerpremium.R;

import gr.teltezo.rotationmanager.RotationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AppDialogsTest {

    /**
     * JUnit creates a new test instance per test, so each test gets its own created and resumed
     * activity, which hosts the prompt and records any started activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** The prompt shows at random; asks until it does, or gives up after many tries. */
    private AlertDialog ratingPrompt() {
        // Stops as soon as any dialog has been recorded, so at most one prompt is created; if none
        // shows within 200 calls the helper returns null, which the first test relies on.
        for (int i = 0; i < 200 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            AppDialogs.showRatingPrompt(activity);
        }
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void theRatingPromptWaitsForTheTutorialAndStopsOnceRated() {
        // Before the tutorial is marked shown, no call raises the prompt.
        assertNull(ratingPrompt());
        RotationManager.markTutorialShown();
        RotationManager.setPleaseRate(true);
        // Once the rate flag is set, the prompt stays away even with the tutorial shown.
        assertNull(ratingPrompt());
    }

    @Test
    public void rateOpensTheStorePageAndMarksTheAppRated() {
        RotationManager.markTutorialShown();
        AlertDialog prompt = ratingPrompt();
        assertEquals(activity.getString(R.string.please_rate), shadowOf(prompt).getTitle());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets work the click posted to the main looper run before the rate flag and started
        // activity are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(RotationManager.isPleaseRate());
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.spydiko.rotationmanagerpremium", store.getDataString());
    }

    @Test
    public void noLeavesTheAppUnrated() {
        RotationManager.markTutorialShown();
        ratingPrompt().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(RotationManager.isPleaseRate());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void remoteDialogShowsItsHtmlAndClosesOnItsButton() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RemoteDialog.class)
                .putExtra("remote_content", "<p>News: 100% done, #1</p>");
        // The HTML arrives only as the remote_content extra, and after setup the WebView must
        // already hold it.
        RemoteDialog dialog = Robolectric.buildActivity(RemoteDialog.class, intent).setup().get();
        WebView webView = (WebView) dialog.findViewById(R.id.remote_dialog_webview);
        // Handed on as plain HTML, not as a URL-encoded data: URL, so % and # show as written.
        assertEquals("<p>News: 100% done, #1</p>", shadowOf(webView).getLastLoadDataWithBaseURL().data);
        assertEquals("text/html", shadowOf(webView).getLastLoadDataWithBaseURL().mimeType);
        dialog.findViewById(R.id.remote_dialog_button).performClick();
        assertTrue(dialog.isFinishing());
    }
}
