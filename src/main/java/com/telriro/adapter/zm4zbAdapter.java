package com.telriro.adapter;

import android.app.Activity;

import java.util.List;
import java.util.Map;

/**
 * Grid cell of a piece of equipment in zb_Page1–9: the drawable named by "imgname" and the
 * "name", as bossAdapter shows it.
 */
public class zm4zbAdapter extends bossAdapter {
	public zm4zbAdapter(Activity context, List<Map<String, Object>> list) {
		super(context, list);
	}
}
