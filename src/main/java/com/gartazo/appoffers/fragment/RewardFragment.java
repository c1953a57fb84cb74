/*
 * Hosts a reward list with a drill-down detail screen inside its own child container. The root
 * list is committed on first creation, or when the saved state says the list was showing. Clicking
 * an item replaces the list with a detail fragment on the back stack and marks currentFragment as
 * the leaf. currentFragment is saved across recreation, and after a restored instance handles a
 * back-stack pop, the root list is committed again.
 */
package com.gartazo.appoffers.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gartazo.appoffers.AppController;
import com.gartazo.appoffers.R;
import com.gartazo.appoffers.widgets.ItemListView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public class RewardFragment extends ChildStackFragment {

  /**
   * Markers for which child is showing: ROOT for the list, FIRST_LEAF for a detail screen.
   */
  private static int ROOT = 0;
  private static int FIRST_LEAF = 1;
  /**
   * True after a restore from saved state, until the first back-stack pop uses it.
   */
  private boolean isSavedState;

  private int currentFragment = ROOT;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_reward, container, false);
  }

  private void commitRootFragment() {
    final RewardListFragment fragment = new RewardListFragment();
    // Passes this fragment's own arguments on to the list.
    fragment.setArguments(getArguments());

    fragment.setClickCallback(new ItemListView.OnItemClickCallback() {
      @Override
      public void onItemClick(View v, int position) {
        // The position indexes the list fragment's rewards; the row's id, desc, image and type go
        // to the detail screen, and an id that is not numeric throws NumberFormatException.
        final Map<String, String> clickedItem = fragment.rewards.get(position);
        RewardDetailFragment detailFragment = new RewardDetailFragment();

        final Bundle args = new Bundle();
        args.putInt("id", Integer.parseInt(clickedItem.get("id")));
        args.putString("desc", clickedItem.get("desc"));
        args.putString("image", clickedItem.get("image"));
        args.putString("type", clickedItem.get("type"));
        detailFragment.setArguments(args);

        // addToBackStack lets Back return to the list; the root transaction below is not added to
        // the back stack, so it stays as the base.
        getChildFragmentManager().beginTransaction()
          .replace(R.id.container, detailFragment)
          .addToBackStack(null)
          .commit();

        currentFragment = FIRST_LEAF;
      }

      @Override
      public void onItemLongClick(View v, int position) {

      }
    });

    getChildFragmentManager().beginTransaction()
      .replace(R.id.container, fragment)
      .commit();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    if (savedInstanceState != null) {
      // When the saved marker is FIRST_LEAF, no root is committed here, and the children come back
      // from the restored child manager state.
      currentFragment = savedInstanceState.getInt("currFrag", ROOT);
      isSavedState = true;
    }

    if (currentFragment == ROOT) {
      commitRootFragment();
    }
  }

  @Override
  public void afterFragmentPopStack(Fragment fragOnTop) {
    // reset current fragment to root
    if (fragOnTop instanceof RewardFragment) {
      currentFragment = ROOT;
    }

    if (isSavedState) {
      isSavedState = false;
      try {
        // Calls commitRootFragment by reflection; any reflection error is ignored, and then no
        // root is committed.
        Method method = RewardFragment.class.getDeclaredMethod("commit" + "Root" + "Fragment");
        method.invoke(this);
      } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
      }
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    AppController.getInstance().trackScreen("Reward Fragment");
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    // Stored under currFrag, the key onCreate reads back.
    outState.putInt("currFrag", currentFragment);

    // have to save children manager state
    super.onSaveInstanceState(outState);
  }
}
