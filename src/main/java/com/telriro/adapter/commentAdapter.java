package com.telriro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telriro.game.R;
import com.umeng.socialize.bean.UMComment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * List row of a comment: the user, the text and the time it was posted.
 */
public class commentAdapter extends BaseAdapter {
	private List<UMComment> list;
	private LayoutInflater inflater;
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	public commentAdapter(Context context, List<UMComment> list) {
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * The time of the last (oldest) comment in the list, which fetches the page after it; -1, which
	 * fetches from the newest, when the list is empty.
	 */
	public long getLastTime() {
		if (list.size() == 0) {
			return -1;
		}
		return list.get(list.size() - 1).mDate;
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
			convertView = inflater.inflate(R.layout.item_commentadapter, parent, false);
		}
		UMComment comment = list.get(position);
		((TextView) convertView.findViewById(R.id.item_user)).setText(comment.mUname);
		((TextView) convertView.findViewById(R.id.item_content)).setText(comment.mText);
		((TextView) convertView.findViewById(R.id.item_date)).setText(format.format(new Date(comment.mDate)));
		return convertView;
	}
}
