// Stand-in for the social SDK's comment, kept in memory by
// com.umeng.socialize.controller.UMSocialService.
package com.umeng.socialize.bean;

public class UMComment {
	public String mText;
	public String mUname;
	/** When it was posted, in milliseconds; set by postComment. */
	public long mDate;

	public UMComment() {
	}
}
