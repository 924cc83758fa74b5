/*
 * Supplies the three pages of a pager: ambience at index 0, control at 1, and intelligence for
 * every other index. Each fragment is created on first request and the same instance is returned
 * afterwards. Every page has the title "Test".
 */
package de.garlavia.leitz;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

class DemoCollectionPagerAdapter extends FragmentStatePagerAdapter {

    private AmbienceFragment ambienceFragment;
    private ControlFragment controlFragment;
    private IntelligenceFragment intelligenceFragment;

    public DemoCollectionPagerAdapter(FragmentManager fm) {

        super(fm);
    }

    @Override
    public Fragment getItem(int i) {
        Fragment fragment;
        // Indices other than 0 and 1, including negatives, fall through to the intelligence page.
        if (i == 0) {
            if (this.ambienceFragment == null) {
                this.ambienceFragment = AmbienceFragment.create();
            }
            fragment = this.ambienceFragment;
        } else if (i == 1) {
            if (this.controlFragment == null) {
                this.controlFragment = ControlFragment.create();
            }
            fragment = this.controlFragment;
        } else {
            if (this.intelligenceFragment == null) {
                this.intelligenceFragment = IntelligenceFragment.create();
            }
            fragment = this.intelligenceFragment;
        }

        return fragment;
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "Test";
    }

}
