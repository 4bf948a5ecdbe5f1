/*
 * Shows rows of the zm4allpic table whose ename starts with wq in a grid, under a banner ad, and
 * opens boss_Content1 for a tapped cell. On its first onCreateView it opens the database, runs the
 * query and starts ThreadStart, whose worker turns the cursor into maps with getData and posts the
 * count to handler, which binds the grid. The search button reruns the query with a name filter on
 * the main thread and refills the same list. getData closes the cursor and the database, so every
 * call must be preceded by openDatabase and a fresh rawQuery.
 */
package com.telriro.zm4game;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Toast;

import com.telriro.adapter.Constants;
import com.telriro.adapter.DBManager;
import com.telriro.adapter.zm4zbAdapter;
import com.telriro.game.R;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.BannerADListener;
import com.qq.e.ads.banner.BannerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jsoup.nodes.Document;

public class zb_Page1 extends Fragment {
	// GridView的adapter
	private zm4zbAdapter adapter;
	Button googlebtn;
	EditText etcontent;
	List<Map<String, Object>> data;
	private String myurl;
	BannerView bv;

	ViewGroup bannerContainer;
	private ProgressDialog pd;
	private Document doc;
	private String html;
	private String body;
	Handler handler;
	Cursor cursor;
	int urlid = 0;
	public DBManager dbHelper;
	String[] url = { "http://v.4399pk.com/zmxyol/list_page_1.htm", "http://v.4399pk.com/zmxyol/list_page_2.htm",
			"http://v.4399pk.com/zmxyol/list_page_3.htm" };
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("mark", "onCreate()--------->news Fragment");
		

	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d("mark", "onPause()--------->news Fragment");
	}

	private Activity mActivity = null;
	/**
	 * Inflated once and reused across onCreateView calls.
	 */
	private View view = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d("mark", "onCreateView()--------->news Fragment");
		mActivity = getActivity();
		dbHelper=new DBManager(mActivity);
		// LIKE with 'wq%' and COLLATE NOCASE matches ename values that start with wq in any letter
		// case.
		String sql="select * from zm4allpic where ename like 'wq%' COLLATE NOCASE";
		// The database work and the load thread run only on the first onCreateView; later calls
		// return the same view with its grid.
		if (view == null) {
			dbHelper.openDatabase();
			cursor=dbHelper.getDatabase().rawQuery(sql, null);
			view = inflater.inflate(R.layout.zm4_zb_main, null);
			handler = getHandler();
			ThreadStart();//线程开始
		}
		// A View can have only one parent, so the cached view is detached from its old container
		// before the framework adds it again.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
		

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// These views are looked up in the host activity's view tree, not in the fragment's view.
		googlebtn = (Button) mActivity.findViewById(R.id.google);
		etcontent=(EditText) mActivity.findViewById(R.id.etcontent);

		bannerContainer = (ViewGroup) mActivity
				.findViewById(R.id.bannerContainer);
		initBanner();
		bv.loadAD();
		googlebtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing to search before the first load has built the grid.
				if (adapter == null) return;
				Log.i("googlekey", "====="+etcontent.getText().toString());
				// The search text is bound as a parameter and wrapped in %, so it matches anywhere
				// in name.
				String sql="select * from zm4allpic where name like ? and ename like 'wq%'";
				dbHelper.openDatabase();
				cursor=dbHelper.getDatabase().rawQuery(sql, new String[] { "%"+etcontent.getText().toString()+"%" });
				// After the first load, data and result are the same list, so clearing data
				// empties result before getData refills it; without the clear, the matches would
				// be appended after the old rows.
				data.clear();
				// Unlike the first load, this query and the cursor walk run on the main thread.
				data = getData();
				adapter.notifyDataSetChanged();
			}
		});
	}

	// 加载Banner
	private void initBanner() {
		// The banner uses the activity as its context and the app and position ids from Constants.
		this.bv = new BannerView(mActivity, ADSize.BANNER, Constants.APPID,
				Constants.BannerPosID);
		// 注意：如果开发者的banner不是始终展示在屏幕中的话，请关闭自动刷新，否则将导致曝光率过低。
		// 并且应该自行处理：当banner广告区域出现在屏幕后，再手动loadAD。
		this.bv.setRefresh(30);
		this.bv.setADListener(new BannerADListener() {
			@Override
			public void onNoAD(int errorCode) {
				Log.i("AD_DEMO", "BannerNoAD，eCode=" + errorCode);
			}

			@Override
			public void onADReceiv() {
				Log.i("AD_DEMO", "ONBannerReceive");
			}

			@Override
			public void onADExposure() {

			}

			@Override
			public void onADClosed() {

			}

			@Override
			public void onADClicked() {
				// The banner is removed and destroyed for the rest of this fragment's life.
				doCloseBanner();
				Toast.makeText(mActivity, "广告已关闭", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onADLeftApplication() {

			}

			@Override
			public void onADOpenOverlay() {

			}

			@Override
			public void onADCloseOverlay() {

			}
		});
		// 将广告条加入到界面中
		bannerContainer.addView(this.bv);
	}

	private void doCloseBanner() {
		bannerContainer.removeAllViews();
		bv.destroy();
		bv = null;
	}

	@Override
	public void onDestroy() {
		// doCloseBanner has already destroyed it when bv is null.
		if (bv != null) {
			bv.destroy();
		}
		super.onDestroy();
	}

	
	
	
	// 启动线程
	private void ThreadStart() {

		// Shown before the worker starts and dismissed in handleMessage whether the load succeeds
		// or fails.
		pd = ProgressDialog.show(mActivity, "芝麻开门", "狗狗奔跑中……");
		pd.setCancelable(true);
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					data = getData();
					// Carries the row count, or -1 when getData throws.
					msg.what = data.size();

				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
     
	/**
	 * Shared list that getData appends to and returns; it is never replaced, only emptied through
	 * data.
	 */
	List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();

	private List<Map<String, Object>> getData() {
		Log.i("hello", "hello");
		// The cursor starts before its first row, so moveToNext visits each row once and returns
		// false when it runs out.
		while(cursor.moveToNext()){  
			Map<String, Object> map = new HashMap<String, Object>();
            map.put("name", cursor.getString(cursor.getColumnIndex("name")));  
            map.put("imgname", cursor.getString(cursor.getColumnIndex("imgname")));//显示一个图片
            map.put("url", cursor.getString(cursor.getColumnIndex("url")));
            Log.i("name", "name"+ cursor.getString(cursor.getColumnIndex("name")));
			result.add(map);
        } 
	
		// Closing here releases the cursor and connection on whichever thread ran the loop, the
		// worker on the first load or the main thread on a search.
		cursor.close();
		dbHelper.closeDatabase();
		return result;

	}

	private Handler getHandler() {
		return new Handler() {

			public void handleMessage(Message msg) {
				pd.dismiss();

				// msg.what is -1 only when getData threw in the worker.
				if (msg.what < 0) {
					Toast.makeText(mActivity, "数据获取失败", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(mActivity, "已加载", Toast.LENGTH_SHORT).show();
					initListview();

				}
			}
		};
	}

	private void initListview() {
		// The grid is found in the fragment's own view, unlike the button and the text field.
		GridView actualListView = (GridView) view.findViewById(R.id.mygridview);
		
		// The adapter gets data, the same list that the search button later clears and refills.
		adapter = new zm4zbAdapter(mActivity, data);
		actualListView.setVerticalSpacing(10);
		actualListView.setHorizontalSpacing(10);
		registerForContextMenu(actualListView);
		actualListView.setAdapter(adapter);
		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						GridView gridview = (GridView) parent;
						@SuppressWarnings("unchecked")
						Map<String, Object> map = (Map<String, Object>) gridview
								.getItemAtPosition(position);
						// The name column is passed to boss_Content1 as the title.
						String url = (String) map.get("url");
						String title = (String) map.get("name");

						Log.i("url", "===" + url);

						Intent intent = new Intent();
						intent.putExtra("url", url);
						intent.putExtra("title", title);
						intent.setClass(mActivity, boss_Content1.class);
						mActivity.startActivity(intent);
					}
				});

	}


}
