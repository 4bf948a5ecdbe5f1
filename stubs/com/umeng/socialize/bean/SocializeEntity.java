// Stand-in for the social SDK's entity of a key: the like count, this device's like status and
// the number of comments, as they stood when com.umeng.socialize.controller.UMSocialService
// made it.
package com.umeng.socialize.bean;

public class SocializeEntity {
	private LIKESTATUS likeStatus;
	private int likeCount;
	private int commentCount;

	public SocializeEntity(LIKESTATUS likeStatus, int likeCount, int commentCount) {
		this.likeStatus = likeStatus;
		this.likeCount = likeCount;
		this.commentCount = commentCount;
	}

	public LIKESTATUS getLikeStatus() {
		return likeStatus;
	}

	public int getLikeCount() {
		return likeCount;
	}

	public int getCommentCount() {
		return commentCount;
	}
}
