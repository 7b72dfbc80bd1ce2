/*
 * Click listener for RemoteDialog's close button. It finishes the dialog through its activity
 * field, which onCreate sets before the listener is attached.
 */
package gr.teltezo.rotationmanager.Utils;

import android.view.View;

final class RemoteDialogCloseListener implements View.OnClickListener {

    final RemoteDialog dialog;

    RemoteDialogCloseListener(RemoteDialog remoteDialog) {
        dialog = remoteDialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.activity.finish();
    }
}
