// Stand-in for the social SDK's like status, part of the in-memory likes and comments in
// com.umeng.socialize.controller.UMSocialService.
package com.umeng.socialize.bean;

public enum LIKESTATUS {
	LIKE, UNLIKE
}
