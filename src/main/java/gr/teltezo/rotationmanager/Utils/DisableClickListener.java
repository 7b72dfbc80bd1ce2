/*
 * Negative-button handler for the rating prompt in AppDialogs; it only sets RotationManager's
 * pleaseRate flag to false.
 */
package gr.teltezo.rotationmanager.Utils;

import android.content.DialogInterface;

import gr.teltezo.rotationmanager.RotationManager;

final class DisableClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        RotationManager.setPleaseRate(false);
    }
}
