// Stand-in for the social SDK's listeners. com.umeng.socialize.controller.UMSocialService calls
// them on the main thread; status 200 is success.
package com.umeng.socialize.controller.listener;

import java.util.List;

import com.umeng.socialize.bean.MultiStatus;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.bean.UMComment;

public class SocializeListeners {
	public interface SocializeClientListener {
		void onStart();

		void onComplete(int status, SocializeEntity entity);
	}

	public interface FetchCommetsListener {
		void onStart();

		void onComplete(int status, List<UMComment> comments, SocializeEntity entity);
	}

	public interface MulStatusListener {
		void onStart();

		void onComplete(MultiStatus stats, int status, SocializeEntity entity);
	}
}
