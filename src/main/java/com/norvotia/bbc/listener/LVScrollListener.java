/*
 * Turns AbsListView scroll events into simple up or down callbacks. When the first visible row
 * changes, the direction comes from comparing row indices. When it stays the same, the direction
 * comes from the pixel offset of the top child, using a 16 px threshold to ignore jitter. The
 * previous row index and offset are kept between calls, so each decision compares against the last
 * event.
 */
package com.norvotia.bbc.listener;

import android.widget.AbsListView;

public class LVScrollListener implements AbsListView.OnScrollListener {

    public interface OnScrollListener {
        void onScrollUp();
        void onScrollDown();
    }

    /**
     * Starts at 0, so the first event at the top of a list takes the same-row branch.
     */
    private int mPreviousFirstVisibleItem;
    private int mLastScrollY;
    private OnScrollListener listener;

    /**
     * The listener is called without a null check, so it must be non-null.
     */
    public LVScrollListener(OnScrollListener listener) {
        this.listener = listener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView listview, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // An empty list changes no state and fires nothing.
        if (totalItemCount == 0) return;

        if (firstVisibleItem == this.mPreviousFirstVisibleItem) {
            // same first item: only react to a scroll offset change of more than 16 px
            int newScrollY = getTopItemScrollY(listview);
            boolean isSignificantDelta = Math.abs(mLastScrollY - newScrollY) > 16;
            if (isSignificantDelta) {
                if (mLastScrollY > newScrollY) {
                    listener.onScrollUp();
                } else {
                    listener.onScrollDown();
                }
            }
            // Stored even below the threshold, so a slow drift of under 16 px per event never
            // fires; for example, a move from -10 to -30 gives a difference of 20 and, because -10
            // > -30, calls onScrollUp.
            mLastScrollY = newScrollY;
        } else {
            boolean isGoingUp = firstVisibleItem > this.mPreviousFirstVisibleItem;
            if (isGoingUp) {
                listener.onScrollUp();
            } else {
                listener.onScrollDown();
            }
            mLastScrollY = getTopItemScrollY(listview);
            this.mPreviousFirstVisibleItem = firstVisibleItem;
        }
    }

    /**
     * Returns the top edge of the first child, which is negative when that row is partly scrolled
     * off, or 0 when there is no child.
     */
    private int getTopItemScrollY(AbsListView absListView) {
        if (absListView != null && absListView.getChildAt(0) != null) {
            return absListView.getChildAt(0).getTop();
        }
        return 0;
    }

}
