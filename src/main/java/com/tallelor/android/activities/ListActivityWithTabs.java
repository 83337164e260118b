/*
 * Shows the shared tab bar while the list is idle and hides it during any scroll.
 */
package com.tallelor.android.activities;

import android.app.ListActivity;
import android.widget.AbsListView;

/**
 * The ListActivity counterpart of ActivityWithTabs: the tab bar hides while the list scrolls.
 */
public class ListActivityWithTabs extends ListActivity {

	/**
	 * Call this after the content view is set so that getListView exists. It replaces any scroll
	 * listener set earlier.
	 */
	public void addScrollListener() {
		getListView().setOnScrollListener(new AbsListView.OnScrollListener() {

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Any state other than idle, whether touch scrolling or a fling, hides the bar.
				// TabControllerActivity.getInstance must be non-null whenever the list scrolls.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					TabControllerActivity.getInstance().showTabBar();
				} else {
					TabControllerActivity.getInstance().hideTabBar();
				}
			}
		});
	}
}
