/*
 * Builds the navigation drawer's five entries and acts on taps on them. populateOptions fills the
 * items list, which NavDrawerAdapter holds by reference, and attaches the adapter. onItemClick
 * then opens a screen or flips a RotationManager setting, replaces the matching entry in place and
 * tells the adapter to redraw. Click handling relies on each entry's position matching the order
 * in which populateOptions adds it, so populateOptions must run before taps mean anything.
 */
package gr.teltezo.rotationmanager.applist;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.spydiko.rotationmanagerpremium.R;

import gr.teltezo.rotationmanager.AboutActivity;
import gr.teltezo.rotationmanager.LicenseActivity;
import gr.teltezo.rotationmanager.MainActivity;
import gr.teltezo.rotationmanager.RotationManager;
import gr.teltezo.rotationmanager.Services.OrientationService;
import gr.teltezo.rotationmanager.Utils.Tutorial;

import java.util.ArrayList;

public final class NavDrawerController implements AdapterView.OnItemClickListener {

    private ArrayList items = new ArrayList();
    private Context context;
    private ListView listView;
    private ArrayAdapter adapter;

    public NavDrawerController(Context pContext, ListView pListView) {

        // The cast throws ClassCastException unless the context is a MainActivity, which the
        // service-state branch of onItemClick also relies on when calling refreshServiceState.
        this.context = (MainActivity) pContext;
        this.listView = pListView;

        this.listView.setOnItemClickListener(this);

        // The adapter shares the items list, so later clear, add and set calls on items are what
        // the drawer shows.
        this.adapter = new NavDrawerAdapter(this, pContext, items);

    }

    public final void populateOptions() {

        // Clearing first lets repeated calls rebuild the list without duplicating entries.
        items.clear();
        this.items.add(new NavItem(this, context.getString(R.string.about),
                                   this.context.getResources().getDrawable(
                R.drawable.ic_about)));
        this.items.add(new NavItem(this, context.getString(R.string.title_activity_tutorial),
                                   this.context.getResources().getDrawable(
                R.drawable.ic_instructions)));

        this.items.add(new NavItem(this, context.getString(R.string.license),
                                   this.context.getResources().getDrawable(
                R.drawable.ic_license)));
        // Entries 3 and 4 reflect stored state. The notification entry gets an on or off icon. The
        // service entry shows the turn_off label with an on icon while running, or the turn_on
        // label with an off icon when stopped.
        if (RotationManager.isPermanentNotification()) {
            this.items.add(new NavItem(this, context.getString(R.string.permNotification),
                                       this.context.getResources().getDrawable(
                    R.drawable.ic_perm_notif_on)));
        } else {
            this.items.add(new NavItem(this, context.getString(R.string.permNotification),
                                       this.context.getResources().getDrawable(
                    R.drawable.ic_perm_notif_off)));
        }
        if (RotationManager.isServiceUserRunning()) {
            this.items.add(new NavItem(this, context.getString(R.string.turn_off),
                                       this.context.getResources().getDrawable(
                    R.drawable.ic_on_button)));

        } else {
            this.items.add(new NavItem(this, context.getString(R.string.turn_on),
                                       this.context.getResources().getDrawable(
                    R.drawable.ic_off_button)));
        }


        // The adapter is attached here rather than in the constructor, so the drawer stays empty
        // until this method runs.
        this.listView.setAdapter(this.adapter);

        this.adapter.notifyDataSetChanged();

    }


    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {

        // Positions map to the insertion order in populateOptions: 0 about, 1 tutorial, 2 license,
        // 3 notification, 4 service. Any other position does nothing but still reaches the notify
        // below.
        switch (position) {
            case (0): { // About

                this.context.startActivity(new Intent(this.context, AboutActivity.class));
                break;
            }
            case (1): { // Tutorial

                this.context.startActivity(new Intent(this.context, Tutorial.class));
                break;
            }
            case (2): { // Licence

                this.context.startActivity(new Intent(this.context,
                                                      LicenseActivity.class));
                break;
            }
            case (3): { // Show Notification

                // The flag is read back after writing, so the icon follows the stored value.
                boolean permNotification = !RotationManager.isPermanentNotification();
                RotationManager.setPermanentNotification(permNotification);

                if (RotationManager.isPermanentNotification()) {
                    items.set(position, new NavItem(this, context.getString(R.string.permNotification),
                                                    this.context.getResources().getDrawable(
                            R.drawable.ic_perm_notif_on)));
                } else {
                    items.set(position, new NavItem(this, context.getString(R.string.permNotification),
                                                    this.context.getResources().getDrawable(
                            R.drawable.ic_perm_notif_off)));
                }
                // While the user has the service switched on, startService is issued again after
                // the notification change, whether or not the service is already running.
                if (RotationManager.isServiceUserRunning()) {

                    this.context.startService(new Intent(this.context,
                                                          OrientationService.class));
                }

                break;
            }
            case (4): { // Service State

                // The new state is the inverse of the stored one. For example, stored false
                // becomes true, which shows turn_off with the on icon and starts
                // OrientationService.
                boolean serviceRunning = !RotationManager.isServiceUserRunning();

                RotationManager.setServiceUserRunning(serviceRunning);

                if (RotationManager.isServiceUserRunning()) {
                    this.items.set(position, new NavItem(this, context.getString(R.string.turn_off),
                                                         this.context.getResources().getDrawable(
                            R.drawable.ic_on_button)));

                    this.context.startService(new Intent(this.context,
                                                    OrientationService.class));
                    // Only on API 21 and later, and only when hasUsageStatsAccess returns true,
                    // the usage access settings screen is opened after starting the service.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                        if (RotationManager.hasUsageStatsAccess(context)) {
                            Intent i = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                            this.context.startActivity(i);
                        }

                    }

                } else {
                    this.items.set(position, new NavItem(this, context.getString(R.string.turn_on),
                                                         this.context.getResources().getDrawable(
                            R.drawable.ic_off_button)));

                    this.context.stopService(new Intent(this.context,
                                                        OrientationService.class));

                }

                ((MainActivity) this.context).refreshServiceState();

                break;
            }
            default:
                break;
        }
        // The replaced entry is only redrawn once the adapter is notified, since set on items
        // alone does not update the list view.
        this.adapter.notifyDataSetChanged();
    }

}
