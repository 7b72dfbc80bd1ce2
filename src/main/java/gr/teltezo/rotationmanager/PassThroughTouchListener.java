/*
 * Touch listener that marks every touch as unhandled, so the seek bar's own touch handling runs as
 * if no listener were set.
 */
package gr.teltezo.rotationmanager;

import android.view.MotionEvent;
import android.view.View;

final class PassThroughTouchListener implements View.OnTouchListener {

    final PremiumPreferences activity;

    PassThroughTouchListener(PremiumPreferences preferences) {
        this.activity = preferences;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event)
    {
        return false;
    }
}
