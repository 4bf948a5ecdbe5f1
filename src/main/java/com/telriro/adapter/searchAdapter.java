/*
 * Shows a search result row in item_searchadapter by putting its title into one text view.
 * MapAdapter supplies the row view and that position's map.
 */
package com.telriro.adapter;

import android.content.Context;
import android.view.View;

import com.telriro.game.R;

import java.util.List;
import java.util.Map;

/**
 * List row of a search result: its "title".
 */
public class searchAdapter extends MapAdapter {
	public searchAdapter(Context context, List<Map<String, Object>> list) {
		super(context, list, R.layout.item_searchadapter);
	}

	@Override
	void show(View view, Map<String, Object> row) {
		setText(view, R.id.item_title, row.get("title"));
	}
}
