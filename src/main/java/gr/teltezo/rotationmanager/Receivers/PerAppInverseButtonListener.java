/*
 * Broadcast receiver that flips the per-app inverse flag of the package the orientation service
 * last recorded as foreground. The setter also clears the service's previous app, so the monitor
 * re-applies orientation on its next tick.
 */
package gr.teltezo.rotationmanager.Receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import gr.teltezo.rotationmanager.RotationManager;
import gr.teltezo.rotationmanager.Services.OrientationService;

public class PerAppInverseButtonListener extends BroadcastReceiver {

    private static final String TAG = PerAppInverseButtonListener.class.getSimpleName();


    @Override
    public void onReceive(Context context, Intent intent) {
        String packageName = OrientationService.getForegroundApp();
        RotationManager.setInversePerApp(packageName, !RotationManager.isInversePerApp(packageName));
    }
}
