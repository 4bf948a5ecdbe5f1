/*
 * Shows a riddle row in item_jzwadapter by putting its content into one text view. MapAdapter
 * supplies the row view and that position's map.
 */
package com.telriro.adapter;

import android.content.Context;
import android.view.View;

import com.telriro.game.R;

import java.util.List;
import java.util.Map;

/**
 * List row of a riddle: its "content".
 */
public class jzwAdapter extends MapAdapter {
	public jzwAdapter(Context context, List<Map<String, Object>> list) {
		super(context, list, R.layout.item_jzwadapter);
	}

	@Override
	void show(View view, Map<String, Object> row) {
		setText(view, R.id.item_content, row.get("content"));
	}
}
