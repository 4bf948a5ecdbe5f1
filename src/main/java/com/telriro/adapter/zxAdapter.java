package com.telriro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.telriro.game.R;

import java.util.List;
import java.util.Map;

/**
 * Grid cell of a news item: the web picture at "img", the "title" and the "date".
 */
public class zxAdapter extends BaseAdapter {
	private List<Map<String, Object>> list;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;

	public zxAdapter(Context context, List<Map<String, Object>> list) {
		this.list = list;
		inflater = LayoutInflater.from(context);
		imageLoader = WebImageLoader.get(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_zxadapter, parent, false);
		}
		Map<String, Object> map = list.get(position);
		NetworkImageView img = (NetworkImageView) convertView.findViewById(R.id.item_img);
		img.setImageUrl((String) map.get("img"), imageLoader);
		((TextView) convertView.findViewById(R.id.item_title)).setText((String) map.get("title"));
		((TextView) convertView.findViewById(R.id.item_date)).setText((String) map.get("date"));
		return convertView;
	}
}
