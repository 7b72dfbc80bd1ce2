package gr.teltezo.rotationmanager.applist;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Vibrator;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.spydiko.rotationmanagerpremium.R;

import gr.teltezo.rotationmanager.RotationManager;
import gr.teltezo.rotationmanager.Utils.AppNameComparator;
import gr.teltezo.rotationmanager.Utils.ModesFirstComparator;
import gr.teltezo.rotationmanager.Utils.OrientationFirstComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * AppListController is a class that controls the list of apps. Handles the app list, the clicks on
 * the list and other related tasks.
 */
public class AppListController implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Tag for log output; no log call in this class uses it.
     */
    private static final String LOG_TAG = AppListController.class.getSimpleName();

    private Vibrator vibrator;

    /**
     * The apps included in the list
     */
    ArrayList apps = new ArrayList();
    /**
     * The listview to which this array adapter is connected to.
     */
    private ListView listView;

    Context context;
    /**
     * The keys for each app's element.
     */
    static String KEY_PACKAGE = "key";
    private static String KEY_IMAGE = "image";
    static String KEY_APP_NAME = "appname";
	AppListController clickListener = this;

    /**
     * Contructor of the AppListController
     * 
     * @param pContext Context
     *            The context of the {@link MainActivity}
     * @param pListView
     *            ListView
     *            The list which will have apps included.
     * @param pViews int[]
     *            An array of resources. Layout elements included in the list.
     *            app_row is the best.
     */
    public AppListController(Context pContext, ListView pListView, int... pViews) {

        this.context = pContext;
        this.vibrator =
                (Vibrator) this.context.getSystemService(Context.VIBRATOR_SERVICE);
        this.listView = pListView;

        // The adapter is bound to this same apps list object, so updateApps must change it in
        // place. pViews needs at least two view ids: KEY_PACKAGE is shown in pViews[0] and
        // KEY_APP_NAME in pViews[1].
        this.listAdapter =
                new AppRowAdapter(this, this.context, this.apps,
                        new String[] {
                 KEY_PACKAGE, KEY_APP_NAME
                        }, new int[] { pViews[0], pViews[1]
                        });

    }

    /**
     * Helper method that converts inserted drawable to grayscale.
     * 
     * @param d Drawable
     *            the drawable that will be converted.
     * @return Drawable in grayscale.
     */

    protected static Drawable toGrayscale(Drawable d) {
        // Saturation 0 removes all colour. The filter is set on the drawable passed in, and that
        // same instance is returned. It stays on until clearColorFilter is called, which
        // AppRowAdapter does for enabled apps.
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        d.setColorFilter(new ColorMatrixColorFilter(matrix));

        return d;
    }

    /**
     * Helper HashMap that holds the app's icons
     */
    HashMap icons = new HashMap();
    public SimpleAdapter listAdapter;

    /**
     * Builds the list of launcher and home apps, plus the phone app and the lockscreen entry,
     * and loads their icons.
     */
    public final ArrayList loadApps() {

        // This local list is separate from the apps field; the caller hands it to updateApps. The
        // icons map, however, is filled here directly.
        ArrayList apps = new ArrayList();
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        PackageManager pm = this.context.getPackageManager();

        List<ResolveInfo> rApps =
                pm.queryIntentActivities(intent, PackageManager.GET_ACTIVITIES);

        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        // Home activities are appended to the launcher results. A package can appear in both
        // queries or own several activities, so duplicates are removed below.
        rApps.addAll(pm.queryIntentActivities(homeIntent, PackageManager.GET_ACTIVITIES));

        List<ApplicationInfo> installedApps =
                new ArrayList<ApplicationInfo>();
        List<String> uniqueList = new ArrayList<String>();

        for (ResolveInfo ri : rApps) {
            installedApps.add(ri.activityInfo.applicationInfo);
        }

        for (ApplicationInfo info : installedApps) {

            // Only the first entry for a package is kept, along with its label and icon.
            // uniqueList.contains is a linear scan, so this loop is quadratic in the number of
            // activities.
            if (!uniqueList.contains(info.packageName)) {
                HashMap map = new HashMap();
                map.put(KEY_PACKAGE, info.packageName);
                map.put(KEY_APP_NAME, pm.getApplicationLabel(info).toString());
                icons.put(info.packageName, info.loadIcon(pm));
                apps.add(map);

                uniqueList.add(info.packageName);
            }
        }
        // The phone entry is added with a fixed label and icon only when no launcher or home
        // activity already supplied it.
        if (!uniqueList.contains("com.android.phone")) {
            HashMap map = new HashMap();
            map.put(KEY_PACKAGE, "com.android.phone");
            map.put(KEY_APP_NAME, this.context.getResources().getString(
                    R.string.phoneAppLabel));
            icons.put("com.android.phone", this.context.getResources().getDrawable(
                    R.drawable.ic_phone));
            apps.add(map);

            uniqueList.add("com.android.phone");
        }

        // "**LOCKED**" is not a real package. It is a key shared by the icons map and
        // RotationManager, so its settings are stored per key like any app.
        if (!uniqueList.contains("**LOCKED**")) {
            HashMap map = new HashMap();
            map.put(KEY_PACKAGE, "**LOCKED**");
            map.put(KEY_APP_NAME, "Lockscreen");
            icons.put("**LOCKED**", this.context.getResources().getDrawable(
                    R.drawable.ic_lock));

            apps.add(map);

            uniqueList.add("**LOCKED**");
        }

        /* Sort the list of apps */
        Collections.sort(apps, new AppNameComparator());
        // Collections.sort is stable, so each later sort keeps the earlier order among its ties.
        // OrientationFirstComparator therefore decides first, then ModesFirstComparator, then app
        // name.
        Collections.sort(apps, new ModesFirstComparator());
        Collections.sort(apps, new OrientationFirstComparator());

        return apps;
    }

    /**
     * Method that replaces the contents of the app list and shows it.
     * 
     * @param pApps
     *            Arraylist The Array list with the apps to include.
     */
    public final void updateApps(ArrayList pApps) {

        // Contents are replaced rather than the list being reassigned, because the adapter holds
        // this reference. Passing this.apps itself leaves the list empty, since clear runs before
        // addAll.
        this.apps.clear();

        this.apps.addAll(pApps);

        this.listView.setAdapter(this.listAdapter);
        this.listView.setVisibility(View.VISIBLE);

        this.listAdapter.notifyDataSetChanged();
    }


    @Override
    public void onClick(View v) {

        // Every clickable view carries its package name as its tag, set in AppRowAdapter.getView.
        // A view without a tag throws here.
        String packageName = v.getTag().toString();

        // update the preference struct for this 'packageName'
        switch (v.getId()) {
            case R.id.list_item_landscape:

                // The boolean argument selects the orientation: false is landscape, true is
                // portrait. Each click flips the current flag.
                RotationManager.setAppOrientationFlag(packageName,
                        !RotationManager.isAppOrientationAllowed(packageName, false),
                        false);

                v.startAnimation(AnimationUtils.loadAnimation(
                        this.context, R.anim.round_pulse));
                break;

            case R.id.list_item_portrait:

                RotationManager.setAppOrientationFlag(packageName,
                        !RotationManager.isAppOrientationAllowed(packageName, true),
                        true);

                v.startAnimation(AnimationUtils.loadAnimation(
                        this.context, R.anim.round_pulse));
                break;

            default: // do nothing
                break;
        }
        // This runs for every id so that rows redraw with icons matching the new flags.
        this.listAdapter.notifyDataSetChanged();

        return;
    }
    @Override
    public boolean onLongClick(View v) {
        // Returning true consumes the long press, so no click is delivered after it.
        boolean handled = true;
        String packageName = v.getTag().toString();

        // update the preference struct for this 'packageName'
        switch (v.getId()) {

            case R.id.app_icon:

                RotationManager.setAppDisabled(packageName, (!RotationManager.isAppDisabled(
                        packageName)));

                this.listAdapter.notifyDataSetChanged();

                break;

            case R.id.list_item_landscape:

                // Long press on either the landscape or the portrait icon toggles the same per-app
                // inverse flag.
                RotationManager.setInversePerApp(packageName, (!RotationManager.isInversePerApp(
                        packageName)));

                this.listAdapter.notifyDataSetChanged();

                break;

            case R.id.list_item_portrait:

                RotationManager.setInversePerApp(packageName, (!RotationManager.isInversePerApp(
                        packageName)));

                this.listAdapter.notifyDataSetChanged();
                break;

            default:
                handled = false;
                break;
        }

        return handled;
    }


}
