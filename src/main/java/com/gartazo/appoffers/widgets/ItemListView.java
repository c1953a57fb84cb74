/*
 * Sees each touch before the RecyclerView handles it and feeds it to a GestureDetector. A tap that
 * ends on a row calls onItemClick with that row and its adapter position, and a long press calls
 * onItemLongClick for the row under the press. The listener never takes the events over, so
 * scrolling and the rows' own handling carry on.
 */
package com.gartazo.appoffers.widgets;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns a tap or a long press on a row of a RecyclerView into a call with that row and its position.
 */
public class ItemListView implements RecyclerView.OnItemTouchListener {

	public interface OnItemClickCallback {
		void onItemClick(View view, int position);

		void onItemLongClick(View view, int position);
	}

	private final OnItemClickCallback callback;
	private final GestureDetector gestureDetector;

	public ItemListView(Context context, final RecyclerView recyclerView, final OnItemClickCallback callback) {
		this.callback = callback;
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// Returning true makes the detector report true for the tap's up event; the other
				// SimpleOnGestureListener callbacks return false, so no other event counts as a
				// click.
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
				if (child != null && callback != null) {
					// The adapter position can be RecyclerView.NO_POSITION (-1) when the row is
					// not bound to an adapter item.
					callback.onItemLongClick(child, recyclerView.getChildAdapterPosition(child));
				}
			}
		});
	}

	@Override
	public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent event) {
		View child = recyclerView.findChildViewUnder(event.getX(), event.getY());
		// The detector only sees events that land on a row, so a long press that starts between
		// rows is never detected.
		if (child != null && callback != null && gestureDetector.onTouchEvent(event)) {
			callback.onItemClick(child, recyclerView.getChildAdapterPosition(child));
		}
		// Returning false leaves the gesture with the RecyclerView, so scrolling still works.
		return false;
	}

	@Override
	public void onTouchEvent(RecyclerView recyclerView, MotionEvent event) {
	}
}
