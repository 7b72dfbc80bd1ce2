/*
 * Opens PremiumPreferences for the app whose package name is held in the tapped view's tag,
 * passing it as the packageName extra. The tag must be set, as AppRowAdapter does, or toString
 * throws.
 */
package gr.teltezo.rotationmanager.applist;

import android.content.Intent;
import android.view.View;

import gr.teltezo.rotationmanager.PremiumPreferences;

final class PremiumClickListener implements View.OnClickListener{
    private final AppListController appList;

    @Override
    public final void onClick(View v) {

        Intent i = new Intent(appList.context, PremiumPreferences.class);
        i.putExtra("packageName", v.getTag().toString());
        appList.context.startActivity(i);

    }

    PremiumClickListener(final AppListController appList) {
        this.appList = appList;
    }
}
