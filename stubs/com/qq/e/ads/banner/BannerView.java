// Stand-in for the banner ad SDK's banner view. There is no ad service here: the view stays
// empty and loadAD() tells the listener that no ad came.
package com.qq.e.ads.banner;

import android.app.Activity;
import android.view.View;

public class BannerView extends View {
	/** The error code handed to onNoAD: no ad service. */
	private static final int NO_AD_SERVICE = 501;

	private BannerADListener listener;

	public BannerView(Activity activity, ADSize size, String appId, String posId) {
		super(activity);
	}

	/** With no ad to show, the banner takes no room. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), 0);
	}

	public void setRefresh(int seconds) {
	}

	public void setShowClose(boolean showClose) {
	}

	public void setADListener(BannerADListener listener) {
		this.listener = listener;
	}

	public void loadAD() {
		listener.onNoAD(NO_AD_SERVICE);
	}

	public void destroy() {
	}
}
