// Stand-in for the banner ad SDK's ad size (there is no ad service here).
package com.qq.e.ads.banner;

public enum ADSize {
	BANNER
}
