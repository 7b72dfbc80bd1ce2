/*
 * Immutable value for one drawer row; it also keeps a reference to a NavDrawerController.
 */
package gr.teltezo.rotationmanager.applist;

import android.graphics.drawable.Drawable;

/**
 * One row of the navigation drawer: the title and icon that NavDrawerAdapter shows.
 */
final class NavItem {
    final NavDrawerController drawer;
    final String title;
    final Drawable icon;

    NavItem(NavDrawerController drawer, String title, Drawable icon) {
        this.drawer = drawer;
        this.title = title;
        this.icon = icon;
    }
}
