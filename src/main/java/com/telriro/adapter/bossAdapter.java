package com.telriro.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.telriro.game.R;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

/**
 * Grid cell of a boss, pet or piece of equipment: the drawable named by "imgname" and the "name".
 */
public class bossAdapter extends MapAdapter {
	public bossAdapter(Context context, List<Map<String, Object>> list) {
		super(context, list, R.layout.item_bossadapter);
	}

	@Override
	void show(View view, Map<String, Object> row) {
		ImageView img = (ImageView) view.findViewById(R.id.item_img);
		setText(view, R.id.item_name, row.get("name"));
		try {
			// imgname is the name of an R.drawable field.
			Field field = R.drawable.class.getField((String) row.get("imgname"));
			img.setImageResource(field.getInt(field.getName()));
		} catch (Exception e) {
			img.setImageDrawable(null);
			Log.i("ERROR", "PICTURE NOT　FOUND！");
		}
	}
}
