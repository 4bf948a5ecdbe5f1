// Part of the stand-in for the pull-to-refresh library: the pull of one grid or list. It watches
// the touches, draws the current label over the pulled end and calls onRefresh.
package com.handmark.pulltorefresh.library;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

class PullState<T extends View> implements ILoadingLayout {
	private static final int IDLE = 0;
	private static final int PULLING = 1;
	private static final int RELEASABLE = 2;
	private static final int REFRESHING = 3;

	private AbsListView view;
	private PullToRefreshBase<T> base;
	PullToRefreshBase.OnRefreshListener<T> listener;
	volatile boolean header;
	volatile boolean footer;

	private int state = IDLE;
	private float downY;
	private boolean canPullHeader;
	private boolean canPullFooter;
	/** How far, in pixels, a pull must go before letting go refreshes. */
	private float threshold;

	private CharSequence pullLabel = "下拉刷新";
	private CharSequence releaseLabel = "释放开始刷新";
	private CharSequence refreshingLabel = "正在刷新";
	private CharSequence lastUpdatedLabel = "";
	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint backPaint = new Paint();

	PullState(AbsListView view, PullToRefreshBase<T> base) {
		this.view = view;
		this.base = base;
		float density = view.getResources().getDisplayMetrics().density;
		// Here a fixed 40 dp pull makes letting go refresh; the library instead compares the pull
		// with the size of its header or footer loading layout.
		threshold = 40 * density;
		textPaint.setTextSize(14 * density);
		textPaint.setColor(0xFF333333);
		textPaint.setTextAlign(Paint.Align.CENTER);
		backPaint.setColor(0xFFE8E8E8);
	}

	void onTouch(MotionEvent ev) {
		if (state == REFRESHING) {
			return;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			canPullHeader = isAtTop();
			canPullFooter = isAtBottom();
			setState(IDLE, false, false);
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - downY;
			boolean pullHeader = canPullHeader && dy > 0;
			boolean pullFooter = canPullFooter && dy < 0;
			if (pullHeader || pullFooter) {
				setState(Math.abs(dy) >= threshold ? RELEASABLE : PULLING, pullHeader, pullFooter);
			} else {
				setState(IDLE, false, false);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (state == RELEASABLE) {
				setState(REFRESHING, header, footer);
				listener.onRefresh(base);
			} else {
				setState(IDLE, false, false);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			setState(IDLE, false, false);
			break;
		}
	}

	void refreshComplete() {
		setState(IDLE, false, false);
	}

	private void setState(int state, boolean header, boolean footer) {
		this.state = state;
		this.header = header;
		this.footer = footer;
		view.postInvalidate();
	}

	/** An empty list, or one whose first item shows. */
	private boolean isAtTop() {
		return view.getChildCount() == 0 || view.getFirstVisiblePosition() == 0;
	}

	/** An empty list, or one whose last item shows. */
	private boolean isAtBottom() {
		return view.getChildCount() == 0 || view.getLastVisiblePosition() == view.getCount() - 1;
	}

	/** Draws the current label and the last-updated line in a strip over the pulled end. */
	void draw(Canvas canvas) {
		if (state == IDLE) {
			return;
		}
		CharSequence label = refreshingLabel;
		if (state == PULLING) {
			label = pullLabel;
		} else if (state == RELEASABLE) {
			label = releaseLabel;
		}
		float line = textPaint.getTextSize() * 1.5f;
		float height = line * 2.5f;
		// The strip is painted over the end items without moving them, whereas the library scrolls
		// its loading layout into view, so the items move.
		float top = header ? 0 : view.getHeight() - height;
		float x = view.getWidth() / 2f;
		canvas.drawRect(0, top, view.getWidth(), top + height, backPaint);
		canvas.drawText(label.toString(), x, top + line, textPaint);
		canvas.drawText(lastUpdatedLabel.toString(), x, top + line * 2, textPaint);
	}

	public void setPullLabel(CharSequence label) {
		pullLabel = label;
		view.postInvalidate();
	}

	public void setReleaseLabel(CharSequence label) {
		releaseLabel = label;
		view.postInvalidate();
	}

	public void setRefreshingLabel(CharSequence label) {
		refreshingLabel = label;
		view.postInvalidate();
	}

	public void setLastUpdatedLabel(CharSequence label) {
		lastUpdatedLabel = label;
		view.postInvalidate();
	}
}
