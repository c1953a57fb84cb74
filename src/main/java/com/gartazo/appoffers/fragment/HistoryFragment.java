/*
 * Hosts a two-tab pager of history lists. onCreateView inflates the layout and finds the tab
 * indicator and the ViewPager. onActivityCreated then attaches a pager adapter built on the child
 * fragment manager and links the indicator to it. Tab 0 is the credit history list and tab 1 the
 * reward history list, with titles from string resources.
 */
package com.gartazo.appoffers.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gartazo.appoffers.R;
import com.viewpagerindicator.TabPageIndicator;

public class HistoryFragment extends ChildStackFragment {

  protected TabPageIndicator tabIndicator;
  protected ViewPager viewPager;
  private HistoryPagerAdapter pagerAdapter;

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // The child fragment manager keeps the page fragments owned by this fragment; viewPager and
    // tabIndicator must already be set by onCreateView.
    pagerAdapter = new HistoryPagerAdapter(getResources(), getChildFragmentManager());

    viewPager.setAdapter(pagerAdapter);
    tabIndicator.setViewPager(viewPager);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    View v = inflater.inflate(R.layout.fragment_history, container, false);

    tabIndicator = (TabPageIndicator) v.findViewById(R.id.tpi_header);
    viewPager = (ViewPager) v.findViewById(R.id.vp_pages);

    return v;
  }

  /**
   * FragmentPagerAdapter calls getItem only when it holds no fragment for a position, so each call
   * returns a new instance.
   */
  public class HistoryPagerAdapter extends FragmentPagerAdapter {

    private final Resources resources;

    public HistoryPagerAdapter(Resources resources, FragmentManager fm) {
      super(fm);
      this.resources = resources;
    }

    @Override
    public int getCount() {
      // Must match the cases in getPageTitle and getItem; positions beyond 1 get a null title
      // and a null page.
      return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
      switch (position) {
        case 0:
          return resources.getString(R.string.history_tab_1);

        case 1:
          return resources.getString(R.string.history_tab_2);

      }
      return null;
    }

    @Override
    public Fragment getItem(int position) {
      switch (position) {
        case 0:
          return new CreditHistoryFragment();

        case 1:
          return new RewardHistoryFragment();
      }
      return null;
    }
  }

  @Override
  protected void afterFragmentPopStack(Fragment fragOnTop) {

  }
}
