/*
 * Shows a video cell in item_videoadapter. The NetworkImageView loads "imgurl" through the shared
 * loader, and setText puts the name into a text view.
 */
package com.telriro.adapter;

import android.content.Context;
import android.view.View;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.telriro.game.R;

import java.util.List;
import java.util.Map;

/**
 * Grid cell of a video: the web picture at "imgurl" and the "name".
 */
public class videoAdapter extends MapAdapter {
	private ImageLoader imageLoader;

	public videoAdapter(Context context, List<Map<String, Object>> list) {
		super(context, list, R.layout.item_videoadapter);
		// zxAdapter gets the same loader, so a picture cached by one grid is reused by the other.
		imageLoader = WebImageLoader.get(context);
	}

	@Override
	void show(View view, Map<String, Object> row) {
		((NetworkImageView) view.findViewById(R.id.item_img)).setImageUrl((String) row.get("imgurl"), imageLoader);
		setText(view, R.id.item_name, row.get("name"));
	}
}
