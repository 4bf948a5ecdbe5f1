// Stand-in for the social SDK's per-platform status of a posted comment. The comments stay on
// this device (see com.umeng.socialize.controller.UMSocialService), so it carries nothing.
package com.umeng.socialize.bean;

public class MultiStatus {
}
