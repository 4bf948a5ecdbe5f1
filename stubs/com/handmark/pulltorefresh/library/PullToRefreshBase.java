// Stand-in for the pull-to-refresh library's base type. Here it is an interface, so that
// PullToRefreshGridView can itself be a GridView and PullToRefreshListView a ListView. Pulling
// down at the top or up at the bottom and letting go calls onRefresh; isShownHeader() and
// isShownFooter() tell which end was pulled, until onRefreshComplete().
package com.handmark.pulltorefresh.library;

import android.view.View;

public interface PullToRefreshBase<T extends View> {
	interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	void setOnRefreshListener(OnRefreshListener<T> listener);

	/** The grid or list itself. */
	T getRefreshableView();

	ILoadingLayout getLoadingLayoutProxy();

	void onRefreshComplete();

	boolean isShownHeader();

	boolean isShownFooter();
}
