/*
 * Long-pressing the tutorial's portrait button flips TutorialFragment's shared inverted flag. It
 * then redraws this button and the landscape button with the _inv or plain drawables chosen by
 * their selected flags, and refreshes the per-app text. LandscapeLongClickListener mirrors it, so
 * either button toggles the same mode. It relies on landscapeButton and perAppText having been
 * bound in onCreateView.
 */
package gr.teltezo.rotationmanager.Utils;

import android.view.View;
import android.widget.ImageView;

import com.spydiko.rotationmanagerpremium.R;

final class PortraitLongClickListener implements View.OnLongClickListener {
    final TutorialFragment tutorialFragment;

    PortraitLongClickListener(TutorialFragment tutorialFragment) {
        this.tutorialFragment = tutorialFragment;
    }

    @Override
    public final boolean onLongClick(View item) {
        // Flipped before branching. Example: inverted true, portraitSelected false,
        // landscapeSelected true; the press sets inverted false, and the buttons show port_off and
        // land_on.
        tutorialFragment.inverted = !tutorialFragment.inverted;
        if (tutorialFragment.inverted) {
            if (tutorialFragment.portraitSelected) {
                ((ImageView) item).setImageDrawable(tutorialFragment.getResources().getDrawable(R.drawable.port_on_inv));
            } else {
                ((ImageView) item).setImageDrawable(tutorialFragment.getResources().getDrawable(R.drawable.port_off_inv));
            }
            // The landscape button is redrawn as well, keeping both icons in the same mode.
            if (tutorialFragment.landscapeSelected) {
                tutorialFragment.landscapeButton.setImageDrawable(tutorialFragment.getResources().getDrawable(R.drawable.land_on_inv));
            } else {
                tutorialFragment.landscapeButton.setImageDrawable(tutorialFragment.getResources().getDrawable(R.drawable.land_off_inv));
            }
            // Must follow the flag change, because updatePerAppText picks the _inverse strings
            // from inverted.
            tutorialFragment.updatePerAppText();
            return true;
        } else {
            if (tutorialFragment.portraitSelected) {
                ((ImageView) item).setImageDrawable(tutorialFragment.getResources().getDrawable(R.drawable.port_on));
            } else {
                ((ImageView) item).setImageDrawable(tutorialFragment.getResources().getDrawable(R.drawable.port_off));
            }
            if (tutorialFragment.landscapeSelected) {
                tutorialFragment.landscapeButton.setImageDrawable(tutorialFragment.getResources().getDrawable(R.drawable.land_on));
            } else {
                tutorialFragment.landscapeButton.setImageDrawable(tutorialFragment.getResources().getDrawable(R.drawable.land_off));
            }
            tutorialFragment.updatePerAppText();
            // Returning true stops the following tap from toggling portraitSelected.
            return true;
        }
    }
}
