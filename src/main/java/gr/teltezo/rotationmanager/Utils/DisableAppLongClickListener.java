/*
 * Toggles TutorialFragment's appDisabled flag when the demo app icon is long-pressed. It swaps the
 * icon between a greyscale copy and the normal drawable, and sets the matching helper text. It
 * writes the fragment's package-visible fields directly, so it only works once onCreateView has
 * bound disableAppText on page 2.
 */
package gr.teltezo.rotationmanager.Utils;

import android.view.View;
import android.widget.ImageView;

import com.spydiko.rotationmanagerpremium.R;

final class DisableAppLongClickListener implements View.OnLongClickListener {
    final TutorialFragment tutorialFragment;

    DisableAppLongClickListener(TutorialFragment tutorialFragment) {
        this.tutorialFragment = tutorialFragment;
    }

    @Override
    public final boolean onLongClick(View item) {
        // The flag is flipped first so the branch below draws the new state.
        tutorialFragment.appDisabled = !tutorialFragment.appDisabled;
        if (tutorialFragment.appDisabled) {
            ((ImageView) item).setImageDrawable(TutorialFragment.desaturate(tutorialFragment.getResources().getDrawable(R.mipmap.ic_launcher)));
            tutorialFragment.disableAppText.setText(R.string.tutorial_page_2_disable_on);
            // Returning true consumes the long press, so the tap handler's hint toast does not
            // also fire.
            return true;
        } else {
            // Clears any color filter on the drawable loaded for this resource before it is set,
            // so the greyscale from the disable path does not stay visible.
            tutorialFragment.getResources().getDrawable(R.mipmap.ic_launcher).clearColorFilter();
            ((ImageView) item).setImageDrawable(tutorialFragment.getResources().getDrawable(R.mipmap.ic_launcher));
            tutorialFragment.disableAppText.setText(R.string.tutorial_page_2_disable_off);
            return true;
        }
    }
}
