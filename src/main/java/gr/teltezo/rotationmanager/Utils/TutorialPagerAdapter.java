/*
 * Supplies the three TutorialFragment pages to a ViewPager through FragmentPagerAdapter, turning
 * zero-based positions into section numbers 1 to 3.
 */
package gr.teltezo.rotationmanager.Utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public final class TutorialPagerAdapter extends FragmentPagerAdapter {
    final Tutorial tutorial;

    public TutorialPagerAdapter(Tutorial tutorial, FragmentManager fm) {
        super(fm);
        this.tutorial = tutorial;
    }

    @Override
    public final Fragment getItem(int position) {
        // Called to instantiate the fragment for the given page.
        return TutorialFragment.newInstance(position + 1);
    }

    @Override
    public final int getCount() {
        // Must agree with the sections TutorialFragment handles; any number past 2 there shows
        // page 3.
        return 3;
    }

}
