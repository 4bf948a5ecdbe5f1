package com.telriro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * What the list adapters of Map rows share: each keeps the very list its screen hands in (the
 * screen appends to it and calls notifyDataSetChanged), getItem gives the row itself, and each
 * row is shown in the adapter's row layout by show().
 */
public abstract class MapAdapter extends BaseAdapter {
	private List<Map<String, Object>> list;
	private LayoutInflater inflater;
	private int layoutId;

	MapAdapter(Context context, List<Map<String, Object>> list, int layoutId) {
		this.list = list;
		this.layoutId = layoutId;
		inflater = LayoutInflater.from(context);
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
			convertView = inflater.inflate(layoutId, parent, false);
		}
		show(convertView, list.get(position));
		return convertView;
	}

	abstract void show(View view, Map<String, Object> row);

	static void setText(View view, int id, Object text) {
		((TextView) view.findViewById(id)).setText((String) text);
	}
}
