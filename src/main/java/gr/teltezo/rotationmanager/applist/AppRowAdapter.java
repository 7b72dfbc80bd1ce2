package gr.teltezo.rotationmanager.applist;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.spydiko.rotationmanagerpremium.R;

import gr.teltezo.rotationmanager.RotationManager;

import java.util.HashMap;
import java.util.List;

/**
 * Row adapter for app_row that rebinds icons, tags and listeners on every getView call.
 */
final class AppRowAdapter extends SimpleAdapter {
    final AppListController appList;

    /**
     * Constructor of the AppRowAdapter a subclass of simpleAdapter. It creates an extension of a
     * list Adapter that is used for the rows layout of the app list, using R.layout.app_row.
     * 
     * @param appList
     *            AppListController: The controller that owns the list and handles its clicks.
     * @param context
     *            Context: The context of the application calling for the list
     * @param apps
     *            ArrayList: The list of the apps that will be displayed.
     * @param from
     *            String[]: An array of Strings. These are the keys retrieved from the apps array to
     *            fetch the values.
     * @param to
     *            int[]: An array of ints. These are the ids of the views that will show the values
     *            retrieved from the corresponding from keys.
     */
    AppRowAdapter(AppListController appList, Context context, List apps,
            String[] from, int[] to) {
        super(context, apps, R.layout.app_row, from, to);
        this.appList = appList;
    }

    @Override
    public final View getView(final int position, View convertView,
            ViewGroup parent) {
        View v = convertView;
        // Rows are read from appList.apps. That is the same list given to super, so getCount and
        // position stay in step.
        final String app = (String) ((HashMap) this.appList.apps.get(position))
                .get(AppListController.KEY_PACKAGE);
        String appName = (String) ((HashMap) this.appList.apps.get(position))
                .get(AppListController.KEY_APP_NAME);
        // Recycled rows keep the previous app's image, colour and tags, so everything below is set
        // again on every call.
        if (v == null) {

            LayoutInflater vi;

            vi = (LayoutInflater) this.appList.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.app_row, parent, false);

        }
        ImageView img = (ImageView) v.findViewById(R.id.app_icon);
        TextView appLabel = (TextView) v.findViewById(R.id.app_name);
        ImageView premiumIcon = (ImageView) v.findViewById(R.id.paid_list);

        appLabel.setTag(app);
        appLabel.setText(appName);
        img.setTag(app);

        premiumIcon.setTag(app);
        premiumIcon.setOnClickListener(new PremiumClickListener(appList));

        if (RotationManager.hasAnyModeEnabled(app)) {
            premiumIcon.setImageDrawable(
                    this.appList.context.getResources().getDrawable(R.drawable.ic_premium_settings_enabled));

        } else {
            premiumIcon.setImageDrawable(
                    this.appList.context.getResources().getDrawable(R.drawable.ic_premium_settings));

        }
        // The icons map must hold a drawable for every package in apps, or this branch and the
        // next throw. The grey filter stays on the cached drawable, so the enabled branch has to
        // clear it.
        if (RotationManager.isAppDisabled(app)) {
            img.setImageDrawable(AppListController.toGrayscale(
                (Drawable) this.appList.icons.get(app)));
            // Eight hex digits are read as #AARRGGBB: alpha 0x88 is 136/255, about 53% opaque
            // grey.
            appLabel.setTextColor(Color.parseColor("#88888888"));

        } else {
            ((Drawable) this.appList.icons.get(app)).clearColorFilter();
            img.setImageDrawable((Drawable) this.appList.icons.get(app));
            appLabel.setTextColor(Color.parseColor("#000000"));

        }

        img.setOnLongClickListener(appList.clickListener);

        /* App landscape permission */
        ImageView landscape = (ImageView) v.findViewById(R.id.list_item_landscape);
        landscape.setTag(app);
        landscape.setOnLongClickListener(appList.clickListener);
        landscape.setOnClickListener(appList.clickListener);

        // Two flags choose among four icons. The inverse flag picks the _inv variant, and the
        // allowed flag picks on or off. The portrait block below follows the same rule.
        if (!RotationManager.isInversePerApp(app)) {
            if (RotationManager.isAppOrientationAllowed(app, false)) {
                landscape.setImageDrawable(this.appList.context.getResources().getDrawable(R.drawable.land_on));
            } else {
                landscape.setImageDrawable(this.appList.context.getResources().
                    getDrawable(R.drawable.land_off));
            }
        } else {

            if (RotationManager.isAppOrientationAllowed(app, false)) {
                landscape.setImageDrawable(
                        this.appList.context.getResources().getDrawable(R.drawable.land_on_inv));
            } else {
                landscape.setImageDrawable(
                        this.appList.context.getResources().getDrawable(R.drawable.land_off_inv));
            }
        }

        ImageView portrait = (ImageView) v.findViewById(R.id.list_item_portrait);
        portrait.setTag(app);
        portrait.setOnLongClickListener(appList.clickListener);
        portrait.setOnClickListener(appList.clickListener);

        if (!RotationManager.isInversePerApp(app)) {
            if (RotationManager.isAppOrientationAllowed(app, true)) {
                portrait.setImageDrawable(
                        this.appList.context.getResources().getDrawable(R.drawable.port_on));

            } else {
                portrait.setImageDrawable(
                        this.appList.context.getResources().getDrawable(R.drawable.port_off));
            }
        } else {

            if (RotationManager.isAppOrientationAllowed(app, true)) {

                portrait.setImageDrawable(
                        this.appList.context.getResources().getDrawable(R.drawable.port_on_inv));
            } else {
                portrait.setImageDrawable(
                        this.appList.context.getResources().getDrawable(R.drawable.port_off_inv));
            }
        }

        return v;
    }
}
