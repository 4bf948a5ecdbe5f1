package com.telriro.adapter;

import android.content.Context;
import android.view.View;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.telriro.game.R;

import java.util.List;
import java.util.Map;

/**
 * Grid cell of a news item: the web picture at "img", the "title" and the "date".
 */
public class zxAdapter extends MapAdapter {
	private ImageLoader imageLoader;

	public zxAdapter(Context context, List<Map<String, Object>> list) {
		super(context, list, R.layout.item_zxadapter);
		imageLoader = WebImageLoader.get(context);
	}

	@Override
	void show(View view, Map<String, Object> row) {
		((NetworkImageView) view.findViewById(R.id.item_img)).setImageUrl((String) row.get("img"), imageLoader);
		setText(view, R.id.item_title, row.get("title"));
		setText(view, R.id.item_date, row.get("date"));
	}
}
