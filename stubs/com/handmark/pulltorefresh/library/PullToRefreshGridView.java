// Stand-in for the pull-to-refresh library's grid view: a GridView that can itself be pulled
// (see PullToRefreshBase), so it may be used both as PullToRefreshGridView and as GridView.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

public class PullToRefreshGridView extends GridView implements PullToRefreshBase<GridView> {
	private PullState<GridView> pull;

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		pull = new PullState<GridView>(this, this);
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

	public void setOnRefreshListener(OnRefreshListener<GridView> listener) {
		pull.listener = listener;
	}

	public GridView getRefreshableView() {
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
