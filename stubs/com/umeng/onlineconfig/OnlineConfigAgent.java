// Stand-in for the online-parameter SDK: no parameter is set, so every one reads as "".
package com.umeng.onlineconfig;

import android.content.Context;

public class OnlineConfigAgent {
	private static final OnlineConfigAgent instance = new OnlineConfigAgent();

	public static OnlineConfigAgent getInstance() {
		return instance;
	}

	public void updateOnlineConfig(Context context) {
	}

	public String getConfigParams(Context context, String name) {
		return "";
	}

	public void setDebugMode(boolean debug) {
	}
}
