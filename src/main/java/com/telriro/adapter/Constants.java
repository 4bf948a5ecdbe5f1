package com.telriro.adapter;

/**
 * Ad ids of the banners. MainActivity replaces them with the online config values when those are
 * set, so they are not final.
 */
public class Constants {
	public static String APPID = "1100000001";
	public static String BannerPosID = "1000000000000000001";
}
