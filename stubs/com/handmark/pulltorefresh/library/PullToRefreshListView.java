// Stand-in for the pull-to-refresh library's list view: a ListView that can itself be pulled
// (see PullToRefreshBase), so it may be used both as PullToRefreshListView and as ListView.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class PullToRefreshListView extends ListView implements PullToRefreshBase<ListView> {
	private PullState<ListView> pull;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		pull = new PullState<ListView>(this, this);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		pull.onTouch(ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		pull.draw(canvas);
	}

	public void setOnRefreshListener(OnRefreshListener<ListView> listener) {
		pull.listener = listener;
	}

	public ListView getRefreshableView() {
		return this;
	}

	public ILoadingLayout getLoadingLayoutProxy() {
		return pull;
	}

	public void onRefreshComplete() {
		pull.refreshComplete();
	}

	public boolean isShownHeader() {
		return pull.header;
	}

	public boolean isShownFooter() {
		return pull.footer;
	}
}
