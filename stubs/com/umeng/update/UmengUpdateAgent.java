// Stand-in for the update-check SDK: there is no update service, so no update is offered.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {
	public static void update(Context context) {
	}
}
