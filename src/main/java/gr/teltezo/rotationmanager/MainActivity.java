/*
 * Builds the launcher screen: the app list controller loads and shows the apps, and the drawer
 * controller fills the left list. First-run, version and rating checks then run, and the service
 * is restarted if the user left it on. onResume refreshes the drawer, the turned-off notice and
 * the list rows, since other screens change what they show.
 */
package gr.teltezo.rotationmanager;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;

import com.spydiko.rotationmanagerpremium.R;

import gr.teltezo.rotationmanager.Services.OrientationService;
import gr.teltezo.rotationmanager.Utils.AppDialogs;
import gr.teltezo.rotationmanager.Utils.Tutorial;
import gr.teltezo.rotationmanager.applist.AppListController;
import gr.teltezo.rotationmanager.applist.NavDrawerController;

/**
 * The launcher: the app list, with the navigation drawer on its left.
 */
public class MainActivity extends AppCompatActivity {

    private AppListController appList;
    private NavDrawerController navDrawer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the findViewById calls, which search this layout.
        setContentView(R.layout.activity_main);
        appList = new AppListController(this, (ListView) findViewById(R.id.app_list),
                R.id.app_icon, R.id.app_name);
        appList.updateApps(appList.loadApps());
        navDrawer = new NavDrawerController(this, (ListView) findViewById(R.id.left_drawer));
        // Starts Tutorial whenever this returns true; on a fresh install it does, as the
        // first-start test expects.
        if (RotationManager.isFirstTimeTutorialShown()) {
            startActivity(new Intent(this, Tutorial.class));
        }
        AppDialogs.verifyVersion(this);
        AppDialogs.showRatingPrompt(this);
        // Starts the service only when the stored user flag is on; on a service that is already
        // running, startService leads to another onStartCommand call.
        if (RotationManager.isServiceUserRunning()) {
            startService(new Intent(this, OrientationService.class));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        navDrawer.populateOptions();
        refreshServiceState();
        // PremiumPreferences and the Tutorial change what the rows show.
        appList.listAdapter.notifyDataSetChanged();
    }

    /**
     * Shows the "turned off" line only while the user has the service off.
     */
    public void refreshServiceState() {
        findViewById(R.id.service_state).setVisibility(
                RotationManager.isServiceUserRunning() ? View.GONE : View.VISIBLE);
    }
}
