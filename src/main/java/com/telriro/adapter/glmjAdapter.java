/*
 * Shows an article row in item_glmjadapter by setting its title and date text views. MapAdapter
 * supplies the inflated or reused row and that position's map.
 */
package com.telriro.adapter;

import android.content.Context;
import android.view.View;

import com.telriro.game.R;

import java.util.List;
import java.util.Map;

/**
 * List row of an article: its "title" and "date".
 */
public class glmjAdapter extends MapAdapter {
	public glmjAdapter(Context context, List<Map<String, Object>> list) {
		super(context, list, R.layout.item_glmjadapter);
	}

	@Override
	void show(View view, Map<String, Object> row) {
		setText(view, R.id.item_title, row.get("title"));
		setText(view, R.id.item_date, row.get("date"));
	}
}
