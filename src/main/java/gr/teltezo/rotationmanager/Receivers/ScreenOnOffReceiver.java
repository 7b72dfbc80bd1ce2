/*
 * Pauses OrientationService's foreground polling on screen off and resumes it on screen on,
 * calling back into the service the receiver was built with.
 */
package gr.teltezo.rotationmanager.Receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import gr.teltezo.rotationmanager.Services.OrientationService;

/**
 * Registered by OrientationService: the foreground monitoring pauses while the screen is off.
 */
public class ScreenOnOffReceiver extends BroadcastReceiver {

    final OrientationService service;

    public ScreenOnOffReceiver(OrientationService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action fails both checks and changes nothing.
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            service.setForegroundMonitoring(false);
        } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            service.setForegroundMonitoring(true);
        }
    }
}
