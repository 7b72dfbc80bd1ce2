/*
 * Dialog button handler for the rating prompt; it sends the user to the store listing of whatever
 * package the Activity belongs to.
 */
package gr.teltezo.rotationmanager.Utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import gr.teltezo.rotationmanager.RotationManager;

/**
 * Accepting the rating prompt marks the app rated, so the prompt never shows again, and opens the
 * app's own store page.
 */
final class RateClickListener implements DialogInterface.OnClickListener {
    final Activity activity;

    RateClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        // Stored before the store is opened, so it holds even if the user leaves the store without
        // rating.
        RotationManager.setPleaseRate(true);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + activity.getPackageName()));
        activity.startActivity(intent);
    }
}
