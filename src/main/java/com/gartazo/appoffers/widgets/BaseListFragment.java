/*
 * Wraps ListFragment's standard view in a SwipeRefreshLayout whose pull gesture gives way to the
 * list's own scrolling. setOnRefreshListener and setRefreshing pass straight to that layout, so
 * they only work after onCreateView. setLoading adds one centered ProgressBar beside the list on
 * first use and makes it the list's empty view while loading, so the bar appears only when the
 * list has no rows.
 */
package com.gartazo.appoffers.widgets;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A list that is pulled down to refresh; while loading, a progress indicator stands in for an empty
 * list.
 */
public class BaseListFragment extends ListFragment {

	private SwipeRefreshLayout swipeLayout;
	private ProgressBar progress;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The returned container holds the list and becomes the refresh layout's only child.
		View listContainer = super.onCreateView(inflater, container, savedInstanceState);
		swipeLayout = new SwipeRefreshLayout(getActivity()) {
			// A direction of -1 asks whether the list can still scroll up.
			@Override
			public boolean canChildScrollUp() {
				// The pull starts only when the list itself is at its top.
				return ViewCompat.canScrollVertically(getListView(), -1);
			}
		};
		swipeLayout.addView(listContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return swipeLayout;
	}

	public void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
		swipeLayout.setOnRefreshListener(listener);
	}

	public void setRefreshing(boolean refreshing) {
		swipeLayout.setRefreshing(refreshing);
	}

	public void setLoading(boolean loading) {
		// The bar is created only once; the FrameLayout parameters match the list's parent in
		// ListFragment's standard layout.
		if (progress == null) {
			progress = new ProgressBar(getActivity());
			// Starts hidden; once it is the empty view, ListView shows it only while the adapter
			// is empty.
			progress.setVisibility(View.GONE);
			((ViewGroup) getListView().getParent()).addView(progress,
					new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		}
		getListView().setEmptyView(loading ? progress : null);
	}
}
