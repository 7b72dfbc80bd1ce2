/*
 * Short-lived activity that applies the float extra "brightness_value" as its own window
 * brightness. Through DummyActivityHandler, it finishes itself about 100 ms later.
 */
package gr.teltezo.rotationmanager.Utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

public class DummyActivity extends Activity {

    private static final String TAG = DummyActivity.class.getSimpleName();
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        handler = new DummyActivityHandler(this);

        Intent intent = getIntent();
        float value = intent.getFloatExtra("brightness_value", 0f);

        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // A missing extra or a value of 0 becomes 0.01f, so the window never requests exactly 0.
        // Other values pass through unchanged.
        layoutParams.screenBrightness = (value == 0) ? 0.01f : value;
        getWindow().setAttributes(layoutParams);

        // What code 1 is the one DummyActivityHandler answers by finishing this activity.
        Message message = handler.obtainMessage(1);
        handler.sendMessageDelayed(message, 100);
    }
}
