// Stand-in for the social SDK's service of one key (likes and comments), kept in memory on this
// device: a like count, this device's like status and the comments. Every call answers with
// status 200, and every callback is posted to the main thread, because the screens call from
// worker threads and touch views in the callbacks.
package com.umeng.socialize.controller;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.LIKESTATUS;
import com.umeng.socialize.bean.MultiStatus;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.bean.UMComment;
import com.umeng.socialize.controller.listener.SocializeListeners;

public class UMSocialService {
	private static final int OK = 200;
	/** How many comments getComments answers at a time. */
	private static final int PAGE_SIZE = 10;
	/** The name a comment gets when it is posted without one: there are no accounts here. */
	private static final String GUEST = "游客";

	private int likeCount;
	private LIKESTATUS likeStatus = LIKESTATUS.UNLIKE;
	/** Oldest first, each with a later mDate than the one before. */
	private List<UMComment> comments = new ArrayList<UMComment>();

	UMSocialService() {
	}

	public synchronized SocializeEntity getEntity() {
		return new SocializeEntity(likeStatus, likeCount, comments.size());
	}

	public void initEntity(Context context, final SocializeListeners.SocializeClientListener listener) {
		if (listener == null) {
			return;
		}
		final SocializeEntity entity = getEntity();
		post(new Runnable() {
			public void run() {
				listener.onStart();
				listener.onComplete(OK, entity);
			}
		});
	}

	public void postLike(Context context, final SocializeListeners.SocializeClientListener listener) {
		final SocializeEntity entity;
		synchronized (this) {
			if (likeStatus != LIKESTATUS.LIKE) {
				likeStatus = LIKESTATUS.LIKE;
				likeCount++;
			}
			entity = getEntity();
		}
		post(new Runnable() {
			public void run() {
				listener.onStart();
				listener.onComplete(OK, entity);
			}
		});
	}

	public void postUnLike(Context context, final SocializeListeners.SocializeClientListener listener) {
		final SocializeEntity entity;
		synchronized (this) {
			if (likeStatus == LIKESTATUS.LIKE) {
				likeStatus = LIKESTATUS.UNLIKE;
				likeCount--;
			}
			entity = getEntity();
		}
		post(new Runnable() {
			public void run() {
				listener.onStart();
				listener.onComplete(OK, entity);
			}
		});
	}

	/**
	 * Answers, newest first, at most PAGE_SIZE comments posted before time (all comments when
	 * time is -1 or 0). The screens pass the time of the last comment they show to get the next
	 * page.
	 */
	public void getComments(Context context, final SocializeListeners.FetchCommetsListener listener, long time) {
		final List<UMComment> page = new ArrayList<UMComment>();
		final SocializeEntity entity;
		synchronized (this) {
			for (int i = comments.size() - 1; i >= 0 && page.size() < PAGE_SIZE; i--) {
				UMComment comment = comments.get(i);
				if (time <= 0 || comment.mDate < time) {
					page.add(comment);
				}
			}
			entity = getEntity();
		}
		post(new Runnable() {
			public void run() {
				listener.onStart();
				listener.onComplete(OK, page, entity);
			}
		});
	}

	/**
	 * Stores the comment at once with the time it is posted, so a getComments made right after
	 * sees it. Two comments never share a time, so paging by time skips none.
	 */
	public void postComment(Context context, UMComment comment, final SocializeListeners.MulStatusListener listener) {
		final SocializeEntity entity;
		synchronized (this) {
			long now = System.currentTimeMillis();
			if (!comments.isEmpty() && now <= comments.get(comments.size() - 1).mDate) {
				now = comments.get(comments.size() - 1).mDate + 1;
			}
			comment.mDate = now;
			if (comment.mUname == null) {
				comment.mUname = GUEST;
			}
			comments.add(comment);
			entity = getEntity();
		}
		post(new Runnable() {
			public void run() {
				listener.onStart();
				listener.onComplete(new MultiStatus(), OK, entity);
			}
		});
	}

	private void post(Runnable callback) {
		new Handler(Looper.getMainLooper()).post(callback);
	}
}
