/*
 * Shows the app's modal dialogs and starts the background version check, all as static methods
 * that need a live Activity. verifyVersion runs VersionCheckTask, whose result handler may call
 * showLicenseError. That method stops OrientationService, clears RotationManager's user-running
 * flag and shows a dialog that cannot be cancelled. showRatingPrompt reads two RotationManager
 * flags and a random draw to decide whether to offer the rate dialog.
 */
package gr.teltezo.rotationmanager.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.spydiko.rotationmanagerpremium.R;

import gr.teltezo.rotationmanager.RotationManager;
import gr.teltezo.rotationmanager.Services.OrientationService;

import java.util.Random;

public class AppDialogs {
    /**
     * Log tag shared with VersionCheckTask, which reads it from here.
     */
    static final String tag = AppDialogs.class.getSimpleName();

    public static void verifyVersion(Activity context) {
        VersionCheckTask checkTask = new VersionCheckTask(context);
        @SuppressWarnings("RedundantCast")
        Void[] voidArray = (Void[]) new Void[0];
        checkTask.execute(voidArray);
    }

    public static void showLicenseError(Activity context) {
        //Stop the service if running
        Intent serviceIntent = new Intent(context, OrientationService.class);
        // The service is stopped and its flag cleared before the dialog appears, so rotation
        // handling ends before the user answers.
        context.stopService(serviceIntent);
        //Mark the service as not running
        RotationManager.setServiceUserRunning(false);
        //Prepare dialog for the error
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Ooops");
        builder.setMessage(R.string.error_licencing_app);
        builder.setIcon(R.drawable.ic_warning);
        // With cancelling off, back presses and outside touches do not close it; only the button,
        // whose listener gets the Activity, does.
        builder.setCancelable(false);
        builder.setNegativeButton(R.string.ok, new LicenseErrorClickListener(context));

        builder.create().show();
    }

    public static void showRatingPrompt(Activity context) {
        // The prompt is skipped whenever isFirstTimeTutorialShown() or isPleaseRate() returns
        // true; otherwise nextInt(10) gives 0 to 9 and only 0 or 1 lets it through.
        if (RotationManager.isFirstTimeTutorialShown() || RotationManager.isPleaseRate() ||
                new Random().nextInt(10) >= 2) { //2 out of 10 means 20% chance of showing the rating prompt
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getResources().getString(R.string.please_rate));
        builder.setMessage(R.string.please_rate_text);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.ayeaye, new RateClickListener(context));
        // Declining calls setPleaseRate(false) through DisableClickListener.
        builder.setNegativeButton(R.string.naaaah, new DisableClickListener());
        builder.create().show();
    }
}
