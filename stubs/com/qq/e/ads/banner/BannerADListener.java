// Stand-in for the banner ad SDK's listener (there is no ad service here).
package com.qq.e.ads.banner;

public interface BannerADListener {
	void onNoAD(int errorCode);

	void onADReceiv();

	void onADExposure();

	void onADClosed();

	void onADClicked();

	void onADLeftApplication();

	void onADOpenOverlay();

	void onADCloseOverlay();
}
