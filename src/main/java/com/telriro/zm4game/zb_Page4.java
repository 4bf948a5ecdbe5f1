/*
 * Presents zm4allpic rows whose ename starts with "fb" as an image grid, with an ad banner and a
 * search field above it. The first onCreateView runs the query into the cursor field and starts
 * ThreadStart. Its worker thread turns the cursor into maps through getData and reports the count
 * to a main-thread Handler, which fills the grid. The search button sets a new cursor and calls
 * getData again; because getData closes the cursor and the database and appends to result, each
 * call needs a fresh query and a cleared list. Choosing a cell starts boss_Content1 with the row's
 * url and name.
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

public class zb_Page4 extends Fragment{
	private ProgressDialog pd;
	private String body;
	private zm4zbAdapter adapter;
	public DBManager dbHelper;
	Cursor cursor;
	Handler handler;
	
	Button googlebtn;
	EditText etcontent;
	
	ViewGroup bannerContainer;
	BannerView bannerView;
	int urlid = 0;
	private String html;

	private String myurl;
	private Document doc;

	private Activity mActivity = null;
	private View view = null;
	List<Map<String, Object>> data;
	String[] url = {
			"http://v.4399pk.com/zmxyol/list_page_1.htm",
			"http://v.4399pk.com/zmxyol/list_page_2.htm",
			"http://v.4399pk.com/zmxyol/list_page_3.htm" };
	/**
	 * Never reassigned: getData appends to this list and returns it, so data and result end up
	 * naming one list.
	 */
	List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();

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

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The button and text box come from the activity's layout; mActivity is already set
		// because onCreateView runs before onActivityCreated.
		googlebtn = (Button) this.mActivity.findViewById(R.id.google);
		etcontent = (EditText) this.mActivity.findViewById(R.id.etcontent);
		
		bannerContainer = (ViewGroup) this.mActivity.findViewById(R.id.bannerContainer);
		this.initBanner();
		// loadAD follows initBanner, which creates bannerView and adds it to the container.
		bannerView.loadAD();
		googlebtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Nothing to search before the first load has built the grid.
				if (adapter == null) return;
				Log.i("googlekey", "====="+etcontent.getText().toString());
				// Restricted to ename values starting "fb"; the typed text is bound as "%text%",
				// so an empty field becomes "%%" and matches every non-null name.
				String sql = "select * from zm4allpic where name like ? and ename like 'fb%'";// 新的检索语句
				dbHelper.openDatabase();
				cursor = dbHelper.getDatabase().rawQuery(sql, new String[] { "%" + etcontent.getText().toString() + "%" });
				// Because data is the same list as result, clearing it is what stops getData from
				// appending the matches after the earlier rows.
				data.clear();
				data = getData();
				adapter.notifyDataSetChanged();
			}
		});
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d("mark", "onCreateView()--------->news Fragment");
		mActivity = getActivity();
		dbHelper = new DBManager(mActivity);
		String sql = "select * from zm4allpic where ename like 'fb%' COLLATE NOCASE";// 新的检索语句
		// Only the first call, made while view is still null, queries, inflates and starts the
		// load; later calls hand back the cached view.
		if (view == null) {
			dbHelper.openDatabase();
			cursor = dbHelper.getDatabase().rawQuery(sql, null);
			view = inflater.inflate(R.layout.zm4_zb_main, null);
			// A Handler made here is bound to the main thread's looper, so the worker's message is
			// handled on the thread where views may change.
			handler = this.getHandler();
			ThreadStart();

		}
		// Removing the cached view from an old parent avoids the error Android raises when a view
		// that has a parent is added again.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}

		return view;
	}
	
	private void initBanner() {
		bannerView = new BannerView(this.mActivity, ADSize.BANNER,
				Constants.APPID, Constants.BannerPosID);
		// 设置广告轮播时间，单位为s
		bannerView.setRefresh(30);
		bannerView.setADListener(new BannerADListener() {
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

			//用户点击了广告条后关闭当前banner
			doCloseBanner();
			Toast.makeText(mActivity, "广告已关闭" ,Toast.LENGTH_SHORT).show();

			}

			@Override
			public void onADLeftApplication() {

			}

			@Override
			public void onADCloseOverlay() {

			}

			@Override
			public void onADOpenOverlay() {

			}
		});
		bannerContainer.addView(bannerView);
	}

	private void doCloseBanner() {
		bannerContainer.removeAllViews();
		bannerView.destroy();
		// onDestroy checks for this null, so a banner closed by a click is not destroyed twice.
		bannerView = null;
	}

	@Override
	public void onDestroy() {
		// doCloseBanner has already destroyed it when bannerView is null.
		if (bannerView != null) {
			bannerView.destroy();
		}
		super.onDestroy();
	}

	private void ThreadStart() {
		pd = ProgressDialog.show(mActivity, "芝麻开门", "狗狗奔跑中……");
		pd.setCancelable(true);// 设置进度框是否为可取消
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					/* 读取数据，生成列表 */
					data = getData();
					// For example, 40 rows send 40 and build the grid; 0 rows also count as
					// loaded, and only the catch block's -1 shows the failure toast.
					msg.what = data.size();
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	private List<Map<String, Object>> getData() {
		// On a new cursor moveToNext starts from before the first row, so every row is read once;
		// after the loop the cursor and the database are closed, so this cursor cannot be read
		// again.
		while (cursor.moveToNext()) {
			Map<String, Object> map = new HashMap<String, Object>(); // 每条记录存放在一个map中
			map.put("name", cursor.getString(cursor.getColumnIndex("name")));
			map.put("imgname",
					cursor.getString(cursor.getColumnIndex("imgname")));
			map.put("url", cursor.getString(cursor.getColumnIndex("url")));
			result.add(map);
		}
		cursor.close();
		dbHelper.closeDatabase();// 关闭数据库
		return result;
	}

	private Handler getHandler() {
		return new Handler() {

			@Override
			public void handleMessage(Message msg) {
				pd.dismiss();// 关闭进度框
				if (msg.what < 0) {
					Toast.makeText(mActivity, "数据获取失败", Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(mActivity, "已加载", Toast.LENGTH_SHORT).show();
					initListview();
				}

			}
		};
	}

	private void initListview() {
		GridView actualListView = (GridView) view
				.findViewById(R.id.mygridview);
		// The adapter is made once per load; later searches refill the data list and notify this
		// adapter rather than creating another.
		adapter = new zm4zbAdapter(mActivity, data);
		actualListView.setVerticalSpacing(10); // 设置表格之间的垂直间距
		actualListView.setHorizontalSpacing(10); // 设置表格之间的水平间距

		registerForContextMenu(actualListView);

		actualListView.setAdapter(adapter);
		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			// 定义一个方法名为onItemClick的回调函数
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long rowid) {

				GridView gridview = (GridView) parent;
				// 根据position获取点中项的数据
				Map<String, Object> map = (Map<String, Object>) gridview
						.getItemAtPosition(position);
				String url = (String) map.get("url");
				String title = (String) map.get("name");

				Log.i("url", "===" + url);

				Intent intent = new Intent();
				// The row's name is sent as the "title" extra; imgname is not passed.
				intent.putExtra("url", url);
				intent.putExtra("title", title);
				intent.setClass(mActivity, boss_Content1.class);
				mActivity.startActivity(intent);
			}
		});

	}

}
