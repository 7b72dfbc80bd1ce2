/*
 * Handles the portrait button broadcast; the intent's contents are not read.
 */
package gr.teltezo.rotationmanager.Receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import gr.teltezo.rotationmanager.RotationManager;
import gr.teltezo.rotationmanager.Services.OrientationService;

public class PortraitButtonListener extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The last value the service recorded; while monitoring is paused with the screen off, it
        // stays on the app that was seen before.
        String packageName = OrientationService.getForegroundApp();
        // Toggles the portrait flag of the app the service last saw in front. The setter's reset
        // makes the monitor reapply orientation and rebuild the notification.
        RotationManager.setAppOrientationFlag(packageName,
                !RotationManager.isAppOrientationAllowed(packageName, true), true);
    }
}
