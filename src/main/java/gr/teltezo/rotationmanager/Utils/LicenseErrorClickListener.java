/*
 * Finishes the Activity given at construction, whatever button was pressed; in the licence check
 * this is the negative button, which closes MainActivity.
 */
package gr.teltezo.rotationmanager.Utils;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * The licence error's only button closes the screen that showed it.
 */
final class LicenseErrorClickListener implements DialogInterface.OnClickListener {
    final Activity activity;

    LicenseErrorClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        activity.finish();
    }
}
