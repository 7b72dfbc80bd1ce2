/*
 * Touch listener that marks every touch event as handled, so the seek bar it is attached to
 * ignores drags.
 */
package gr.teltezo.rotationmanager;

import android.view.MotionEvent;
import android.view.View;

final class ConsumeTouchListener
        implements View.OnTouchListener
{


    ConsumeTouchListener(PremiumPreferences preferences) {
        this.activity = preferences;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event)
    {
        return true;
    }

    final PremiumPreferences activity;
}
