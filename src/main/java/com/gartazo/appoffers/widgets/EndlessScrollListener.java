package com.gartazo.appoffers.widgets;

import android.widget.AbsListView;

/**
 * Asks for the next page when the last rows of a list come into view, once the previous load has
 * added rows, and never after the end is reached.
 */
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {

	private final int visibleThreshold;
	private final int startPage;
	private int currentPage;
	private int previousTotalItemCount;
	/**
	 * Starts true so the first rows to arrive count as the first page's load.
	 */
	private boolean loading = true;

	public EndlessScrollListener(int visibleThreshold, int startPage) {
		this.visibleThreshold = visibleThreshold;
		this.startPage = startPage;
		this.currentPage = startPage;
	}

	public abstract void onLoadMore(int page, int totalItemsCount);

	/**
	 * Override to stop further loads once the last page has come.
	 */
	public boolean isEndReached() {
		return false;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (totalItemCount < previousTotalItemCount) {
			// The list was cleared for a refresh: start over.
			currentPage = startPage;
			previousTotalItemCount = totalItemCount;
			loading = true;
		}
		if (loading && totalItemCount > previousTotalItemCount) {
			loading = false;
			previousTotalItemCount = totalItemCount;
			currentPage++;
		}
		// Example: threshold 5, startPage 0: after 20 rows load, currentPage is 1; showing rows 10
		// to 15 gives 10 + 6 + 5 >= 20, so page 2 is asked for.
		if (!loading && totalItemCount > 0 && !isEndReached()
				&& firstVisibleItem + visibleItemCount + visibleThreshold >= totalItemCount) {
			loading = true;
			onLoadMore(currentPage + 1, totalItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
