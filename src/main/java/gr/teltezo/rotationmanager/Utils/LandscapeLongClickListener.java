/*
 * Long-pressing the tutorial's landscape button flips TutorialFragment's shared inverted flag. It
 * then redraws both the portrait and landscape buttons, picking the _inv or plain drawables by
 * each button's selected flag, and refreshes the per-app text. PortraitLongClickListener does the
 * same, so a long press on either button toggles the one inverted mode. The selected flags are
 * only read here; TutorialFragment.onClick changes them.
 */
package gr.teltezo.rotationmanager.Utils;

import android.view.View;
import android.widget.ImageView;

import com.spydiko.rotationmanagerpremium.R;

final class LandscapeLongClickListener implements View.OnLongClickListener {
    final TutorialFragment tutorialFragment;

    LandscapeLongClickListener(TutorialFragment tutorialFragment) {
        this.tutorialFragment = tutorialFragment;
    }

    @Override
    public final boolean onLongClick(View item) {
        // Example: inverted false, portraitSelected true, landscapeSelected false; after the flip
        // the portrait button shows port_on_inv and this button land_off_inv.
        tutorialFragment.inverted = !tutorialFragment.inverted;
        if (tutorialFragment.inverted) {
            // The other button is redrawn too, so both always show the same inverted or plain set.
            if (tutorialFragment.portraitSelected) {
                tutorialFragment.portraitButton.setImageDrawable(tutorialFragment.getResources().getDrawable(R.drawable.port_on_inv));
            } else {
                tutorialFragment.portraitButton.setImageDrawable(tutorialFragment.getResources().getDrawable(R.drawable.port_off_inv));
            }
            if (tutorialFragment.landscapeSelected) {
                ((ImageView) item).setImageDrawable(tutorialFragment.getResources().getDrawable(R.drawable.land_on_inv));
            } else {
                ((ImageView) item).setImageDrawable(tutorialFragment.getResources().getDrawable(R.drawable.land_off_inv));
            }
            // The per-app text depends on inverted, so it is refreshed only after the flag and
            // icons change.
            tutorialFragment.updatePerAppText();
            return true;
        } else {
            if (tutorialFragment.portraitSelected) {
                tutorialFragment.portraitButton.setImageDrawable(tutorialFragment.getResources().getDrawable(R.drawable.port_on));
            } else {
                tutorialFragment.portraitButton.setImageDrawable(tutorialFragment.getResources().getDrawable(R.drawable.port_off));
            }
            if (tutorialFragment.landscapeSelected) {
                ((ImageView) item).setImageDrawable(tutorialFragment.getResources().getDrawable(R.drawable.land_on));
            } else {
                ((ImageView) item).setImageDrawable(tutorialFragment.getResources().getDrawable(R.drawable.land_off));
            }
            tutorialFragment.updatePerAppText();
            // Returning true consumes the long press, so the tap handler does not toggle
            // landscapeSelected as well.
            return true;
        }
    }
}
