/*
 * Supplies the fragments for a tabbed ViewPager: position 0 gets a new AdminRemaining_Services,
 * position 1 a new AdminServiceHistory, and the page count is whatever the caller passes in.
 */
package com.weltavan.Adaptor_MYPCP;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.weltavan.AdminMyPCP.AdminServiceHistory;

public class PagerAdaptor extends FragmentStatePagerAdapter {
    int mNumOfTabs;

    public PagerAdaptor(FragmentManager fm, int NumOfTabs) {
        super(fm);
        this.mNumOfTabs = NumOfTabs;
    }

    @Override
    public Fragment getItem(int position) {

        switch (position) {
            case 0:
                AdminRemaining_Services tab1 = new AdminRemaining_Services();
                return tab1;
            case 1:
                AdminServiceHistory tab2 = new AdminServiceHistory();
                return tab2;
            // Positions above 1 return null, so the tab count passed to the constructor should not
            // exceed 2.
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }
}
