package com.lansavan.haidishijie;

import android.util.Log;
import android.view.View;
import android.widget.AbsListView;

/**
 * 自动加载
 */

public class AutoLoadListener implements AbsListView.OnScrollListener {

	private AutoLoadCallBack mCallback;
	private int lastVisiblePosition = 0;
	private int lastVisiblePositionY = 0;

	public AutoLoadListener(AutoLoadCallBack callback) {
		mCallback = callback;

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Work happens only when scrolling stops, and the callback fires only if the last adapter
		// item is among the visible rows. An empty grid has no last item.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			if (view.getChildCount() > 0 && view.getLastVisiblePosition() == view.getCount() - 1) {
				// 滑动至底部
				View v = view.getChildAt(view.getChildCount() - 1);
				int[] location = new int[2];
				v.getLocationOnScreen(location);
				int y = location[1]; // view 的绝对左上角座标Y
				Log.i("x" + location[0], "y" + location[1]);
				// 第一次拖至底部
				if (view.getLastVisiblePosition() != lastVisiblePosition
						&& lastVisiblePositionY != y) {
					Log.i("第一次拖至底部     已经拖动至底部，再次拖动即可翻页", "第一次底部");
					lastVisiblePosition = view.getLastVisiblePosition();
					lastVisiblePositionY = y;
					mCallback.execute();
				} 
				// 第二次拖至底部
				else if (view.getLastVisiblePosition() == lastVisiblePosition
						&& lastVisiblePositionY == y) {
					Log.i("第二次底部", "第二次底部");
					mCallback.execute();
				}
			}
			// Both markers go back to 0 after every idle event, whether or not the bottom was
			// reached, so each later stop is compared against 0.
			lastVisiblePosition = 0;
			lastVisiblePositionY = 0;
			
		}
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	public interface AutoLoadCallBack {
		public void execute();
	}
}
