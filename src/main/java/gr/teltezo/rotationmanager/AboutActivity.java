/*
 * Shows one string resource as padded, scrollable text in a view tree built in code, with no
 * layout file. The string comes from textId, which LicenseActivity overrides so the same screen
 * shows a different text.
 */
package gr.teltezo.rotationmanager;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.spydiko.rotationmanagerpremium.R;

/**
 * A plain screen with one text, opened from the navigation drawer. LicenseActivity shows its own.
 */
public class AboutActivity extends Activity {

    int textId() {
        return R.string.about_text;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        // 16 dp turned into pixels and truncated by the cast: at density 2.0 this is 32, at 1.5 it
        // is 24.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        text.setText(textId());
        ScrollView scroll = new ScrollView(this);
        scroll.addView(text);
        setContentView(scroll);
    }
}
