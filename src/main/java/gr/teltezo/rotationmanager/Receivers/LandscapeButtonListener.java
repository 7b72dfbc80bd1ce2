/*
 * Flips the landscape flag (second argument false) of the app OrientationService last saw in front
 * when the landscape button broadcast arrives; the intent itself is not read.
 */
package gr.teltezo.rotationmanager.Receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import gr.teltezo.rotationmanager.RotationManager;
import gr.teltezo.rotationmanager.Services.OrientationService;

public class LandscapeButtonListener extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String packageName = OrientationService.getForegroundApp();
        // Same as PortraitButtonListener, for the landscape flag.
        RotationManager.setAppOrientationFlag(packageName,
                !RotationManager.isAppOrientationAllowed(packageName, false), false);
    }
}
