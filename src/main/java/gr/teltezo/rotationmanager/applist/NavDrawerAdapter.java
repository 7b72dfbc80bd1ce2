/*
 * Draws each navigation drawer entry as a nav_drawer_row showing the NavItem's icon and title,
 * inflating a new row only when the list view offers no recycled one.
 */
package gr.teltezo.rotationmanager.applist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.spydiko.rotationmanagerpremium.R;

import java.util.List;

final class NavDrawerAdapter extends ArrayAdapter {
    final NavDrawerController drawer;
    final int rowLayout;

    NavDrawerAdapter(final NavDrawerController pDrawer, Context context, List items) {
        super(context, R.layout.nav_drawer_row, items);
        this.drawer = pDrawer;
        this.rowLayout = R.layout.nav_drawer_row;

    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        if (v == null) {
            LayoutInflater vi = LayoutInflater.from(getContext());
            v = vi.inflate(rowLayout, null);
        }

        // The item comes from the list given to the constructor, which NavDrawerController fills
        // and replaces in place.
        NavItem p = (NavItem) getItem(position);

        // A null item skips binding, and the row is returned as inflated or as recycled.
        if (p != null) {

            ImageView imageView = (ImageView) v.findViewById(R.id.drawer_option_image);
            TextView textView = (TextView) v.findViewById(R.id.drawer_option_text);
            imageView.setImageDrawable(p.icon);


            textView.setText(p.title);

        }

        return v;
    }

}
