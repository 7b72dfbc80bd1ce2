/*
 * Long-pressing the tutorial's global orientation button switches RotationManager's global state
 * between the plain states and states 7 and 8. It then redraws the button through
 * TutorialFragment.updateGlobalOrientation. Taps, handled in TutorialFragment.onClick, toggle only
 * between 7 and 8 once there.
 */
package gr.teltezo.rotationmanager.Utils;

import android.view.View;

import gr.teltezo.rotationmanager.RotationManager;

final class OrientationLongClickListener implements View.OnLongClickListener {
    final TutorialFragment tutorialFragment;

    OrientationLongClickListener(TutorialFragment tutorialFragment) {
        this.tutorialFragment = tutorialFragment;
    }

    @Override
    public final boolean onLongClick(View item) {
        // States 0, 1, 2 and 4 go to 7, and 3 goes to 8; 7 returns to 2 and 8 to 3. Example: state
        // 3 becomes 8, and a second long press brings it back to 3. Any other value is left as is,
        // but the button is still redrawn.
        switch (RotationManager.getGlobalState()) {
            case 0:
                RotationManager.setGlobalState(7);
                break;
            case 1:
                RotationManager.setGlobalState(7);
                break;
            case 2:
                RotationManager.setGlobalState(7);
                break;
            case 3:
                RotationManager.setGlobalState(8);
                break;
            case 4:
                RotationManager.setGlobalState(7);
                break;
            case 7:
                RotationManager.setGlobalState(2);
                break;
            case 8:
                RotationManager.setGlobalState(3);
                break;
        }
        tutorialFragment.updateGlobalOrientation();
        // Consumes the long press so the tap cycle in onClick does not also advance the state.
        return true;
    }
}
