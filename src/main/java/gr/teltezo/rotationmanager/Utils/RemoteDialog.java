/*
 * Activity that shows the HTML passed in the "remote_content" extra inside a WebView. Its button's
 * RemoteDialogCloseListener finishes the activity.
 */
package gr.teltezo.rotationmanager.Utils;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.Button;

import com.spydiko.rotationmanagerpremium.R;

public class RemoteDialog extends Activity {

    private WebView webView;
    private Button closeButton;
    /**
     * Set to this in onCreate, so the close listener can reach the activity to finish it.
     */
    Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this;
        setContentView(R.layout.remote_dialog);
        webView = (WebView) findViewById(R.id.remote_dialog_webview);
        closeButton = (Button) findViewById(R.id.remote_dialog_button);
        closeButton.setOnClickListener(new RemoteDialogCloseListener(this));

        // getExtras() is null when the starting intent has no extras, so callers must always
        // supply "remote_content".
        Bundle bundle = getIntent().getExtras();
        String msg = bundle.getString("remote_content");
        // With null base and history URLs, the string is rendered as UTF-8 HTML.
        webView.loadDataWithBaseURL(null, msg, "text/html", "UTF-8", null);
    }
}
