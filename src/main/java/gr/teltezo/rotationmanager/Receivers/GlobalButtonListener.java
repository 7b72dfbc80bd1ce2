/*
 * Receives the notification's global button broadcast and moves the shared global state one step;
 * the intent's contents are not read.
 */
package gr.teltezo.rotationmanager.Receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import gr.teltezo.rotationmanager.RotationManager;

public class GlobalButtonListener extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Steps the global state as the tutorial's global button does on a tap: 0→1→2→3→4→0, and
        // 7 and 8 swap.
        switch (RotationManager.getGlobalState()) {
            case 0:
            case 1:
            case 2:
            case 3:
                // The state is read again to build the new value; a state with no case here, such
                // as 5 or 6, is left as it is.
                RotationManager.setGlobalState(RotationManager.getGlobalState() + 1);
                break;
            case 4:
                RotationManager.setGlobalState(0);
                break;
            case 7:
                RotationManager.setGlobalState(8);
                break;
            case 8:
                RotationManager.setGlobalState(7);
                break;
        }
    }
}
