/*
 * Returns the fragment added last to the activity's support FragmentManager by walking its list
 * from the end and skipping null entries; if no entry is non-null it returns null.
 */
package com.weltavan.Navigation_Drawer;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import java.util.List;

public class Get_Visible_Fragment {
    FragmentActivity activity;

    public Get_Visible_Fragment(FragmentActivity activity) {
        this.activity = activity;
    }

    public Fragment getVisibleFragment() {
        FragmentManager manger = activity.getSupportFragmentManager();
        Fragment frag = null;
        List<Fragment> fragmentList = manger.getFragments();
        // An empty list skips the loop, so null is returned.
        for (int i = fragmentList.size() - 1; i >= 0; i--) {
            frag = fragmentList.get(i);
            if (frag != null) {
                return frag;// return the top fragment
            }
        }
        return frag;
    }
}
