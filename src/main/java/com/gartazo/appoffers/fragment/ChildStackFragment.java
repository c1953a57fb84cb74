/*
 * Routes back presses through a fragment's child back stack: with no child entries it returns
 * false so the host handles the press, otherwise it offers the press to a child fragment and pops
 * the child stack if that child declines, then calls the subclass hook.
 */
package com.gartazo.appoffers.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

public abstract class ChildStackFragment extends Fragment implements BackPressListener {
    @Override
    public boolean onBackPressed() {
        if (getChildFragmentManager().getBackStackEntryCount() == 0) {
            // let hosting activity handle pressing back button
            return false;
        } else {
            FragmentManager childFragmentManager =
                    getChildFragmentManager();
            BackPressListener currentFragment =
                    (BackPressListener) childFragmentManager
                    .getFragments().get(1);
            if (!currentFragment.onBackPressed()) {
                childFragmentManager.popBackStack();
                afterFragmentPopStack(this);
            }
            // True in both branches, so the host does not also act on this press.
            return true;
        }
    }

    protected abstract void afterFragmentPopStack(Fragment fragment);
}
