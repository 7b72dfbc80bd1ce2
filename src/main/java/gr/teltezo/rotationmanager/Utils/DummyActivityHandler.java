/*
 * Handler that finishes its DummyActivity when a message with what equal to 1 arrives; every
 * message still goes on to the base Handler.
 */
package gr.teltezo.rotationmanager.Utils;

import android.os.Handler;
import android.os.Message;

final class DummyActivityHandler extends Handler {

    final DummyActivity activity;

    DummyActivityHandler(DummyActivity dummyActivity) {
        activity = dummyActivity;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (msg.what == 1) {
            activity.finish();
        }
        super.handleMessage(msg);
    }
}
