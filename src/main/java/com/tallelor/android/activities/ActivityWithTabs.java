/*
 * Base activity that hides the TabControllerActivity tab bar while the user touches a registered
 * view or scrolls a list, and shows it again afterwards.
 */
package com.tallelor.android.activities;

import android.app.Activity;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

public class ActivityWithTabs extends Activity {

	private Handler mHandler = new Handler();
	private final static int TIMEOUT = 2000;

	public void addViewListener(View v) {
		v.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				TabControllerActivity.getInstance().hideTabBar();
				// Removing the pending show first restarts the countdown, so repeated touches keep
				// the bar hidden until 2000 ms after the last one.
				mHandler.removeCallbacks(mUpdateTimeTask); 
				mHandler.postDelayed(mUpdateTimeTask, TIMEOUT);
				// Returning false lets the view handle the touch as usual.
				return false;
			}
		});
	}
	
	public void addScrollListener(ListView v) {
		v.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The bar reappears only when scrolling stops; dragging or flinging hides it.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					TabControllerActivity.getInstance().showTabBar();
				} else {
					TabControllerActivity.getInstance().hideTabBar();
				}
			}
			
		});
	}
	
	private Runnable mUpdateTimeTask = new Runnable() {
		public void run() {
			TabControllerActivity.getInstance().showTabBar();
		}
	};

}
