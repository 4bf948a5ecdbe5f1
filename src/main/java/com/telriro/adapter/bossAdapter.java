package com.telriro.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telriro.game.R;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

/**
 * Grid cell of a boss, pet or piece of equipment: the drawable named by "imgname" and the "name".
 */
public class bossAdapter extends BaseAdapter {
	private List<Map<String, Object>> list;
	private LayoutInflater inflater;

	public bossAdapter(Context context, List<Map<String, Object>> list) {
		this.list = list;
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
			convertView = inflater.inflate(R.layout.item_bossadapter, parent, false);
		}
		Map<String, Object> map = list.get(position);
		ImageView img = (ImageView) convertView.findViewById(R.id.item_img);
		TextView name = (TextView) convertView.findViewById(R.id.item_name);
		name.setText((String) map.get("name"));
		try {
			// imgname is the name of an R.drawable field.
			Field field = R.drawable.class.getField((String) map.get("imgname"));
			img.setImageResource(field.getInt(field.getName()));
		} catch (Exception e) {
			img.setImageDrawable(null);
			Log.i("ERROR", "PICTURE NOT　FOUND！");
		}
		return convertView;
	}
}
