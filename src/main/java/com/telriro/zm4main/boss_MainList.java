/*
 * Lists rows of zm4allpic whose ename starts with "boss" or contains "zuoqi" in a pull-to-refresh
 * grid, with a banner ad above it. onCreate opens the database and runs the query into the shared
 * cursor field. ThreadStart then reads that cursor on a worker thread into data and posts the row
 * count to handler, whose main-thread handleMessage dismisses the progress dialog and builds the
 * adapter. GoogleHandle repeats the same cursor, worker and handler path with a name filter.
 * Pulling either edge only runs a short delayed task that ends the refresh animation, and neither
 * task changes data.
 */
package com.telriro.zm4main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Toast;

import com.telriro.adapter.Constants;
import com.telriro.adapter.DBManager;
import com.telriro.adapter.bossAdapter;
import com.telriro.game.R;
import com.telriro.zm4game.boss_Content;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.BannerADListener;
import com.qq.e.ads.banner.BannerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class boss_MainList extends Activity {
	/**
	 * Must be assigned before each ThreadStart, because getData reads it from its current position
	 * and closes it on the worker thread.
	 */
	Cursor cursor;
	public DBManager dbHelper;
	GridView gridview;
	private ProgressDialog pd;
	Handler handler;
	/**
	 * Replaced by the worker with a new list on each load, so the adapter built in initListview
	 * holds whichever list was current at that time.
	 */
	List<Map<String, Object>> data;
	Button googlebtn;
	EditText etcontent;

	private PullToRefreshGridView mPullRefreshGridView;
	private bossAdapter adapter;

	int count = 1;
	boolean page = true;
	
	List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();

	ViewGroup bannerContainer;
	BannerView bv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gridview);
		// 获得容器
		bannerContainer = (ViewGroup) this.findViewById(R.id.bannerContainer);
		// Needs bannerContainer found first since it adds the view there, and must precede loadAD
		// because bv is null until it runs.
		initBanner();
		// 加载广告数据
		bv.loadAD();

		mPullRefreshGridView = (PullToRefreshGridView) findViewById(R.id.mygridview);

		dbHelper = new DBManager(this);

		googlebtn = (Button) findViewById(R.id.google);
		etcontent = (EditText) findViewById(R.id.etcontent);

		
		// For example, an ename of "boss01" or "xzuoqi2" matches.
		String sql="select * from zm4allpic where ename like 'boss%'  or ename like '%zuoqi%' COLLATE NOCASE";
		// Stays open until getData closes it at the end of the worker's read.
		dbHelper.openDatabase();
		cursor = dbHelper.getDatabase().rawQuery(sql, null);
		
		// Created on the main thread so handleMessage runs there. It must exist before ThreadStart
		// because the worker sends its result to it.
		handler = getHandler();
		
		ThreadStart();
		
		// 设置下拉刷新监听器
		mPullRefreshGridView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<GridView> refreshView) {
						// Formatted once and used by whichever edge is being pulled.
						String label = DateUtils.formatDateTime(
								boss_MainList.this,
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						// 开始下拉刷新
						if (refreshView.isShownHeader()) {
							// Pulling the header sets pull-down labels, and DisplayDataTask ends
							// the refresh after about 500 ms.
							mPullRefreshGridView.getLoadingLayoutProxy()
									.setRefreshingLabel("正在刷新");
							mPullRefreshGridView.getLoadingLayoutProxy()
									.setPullLabel("下拉刷新");
							mPullRefreshGridView.getLoadingLayoutProxy()
									.setReleaseLabel("释放开始刷新");
							// 更新最后加载时间
							refreshView
									.getLoadingLayoutProxy()
									.setLastUpdatedLabel(
											"最后更新时间:" + label);
							new DisplayDataTask().execute();
						}
						// 开始上拉刷新
						if (refreshView.isShownFooter()) {
							// Pulling the footer sets load-more labels, and GetDataTask shows a
							// nothing-more toast and ends the refresh.
							mPullRefreshGridView.getLoadingLayoutProxy()
									.setRefreshingLabel("正在加载");
							mPullRefreshGridView.getLoadingLayoutProxy()
									.setPullLabel("上拉加载更多");
							mPullRefreshGridView.getLoadingLayoutProxy()
									.setReleaseLabel("释放开始加载");
							// 更新最后加载时间
							refreshView
									.getLoadingLayoutProxy()
									.setLastUpdatedLabel(
											"最后加载时间:" + label);
							new GetDataTask().execute();
						}
					}
				});

	}

	private void initBanner() {
		bv = new BannerView(this, ADSize.BANNER, Constants.APPID,
				Constants.BannerPosID);
		bv.setRefresh(30);
		bv.setADListener(new BannerADListener() {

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
				// Removes and destroys the banner and nulls bv, which onDestroy checks before
				// destroying it again.
				doCloseBanner();
				Toast.makeText(getApplicationContext(), "广告已关闭", Toast.LENGTH_SHORT).show();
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
		bannerContainer.addView(bv);
	}

	private void doCloseBanner() {
		bannerContainer.removeAllViews();
		bv.destroy();
		bv = null;
	}

	@Override
	protected void onDestroy() {
		// doCloseBanner has already destroyed it when bv is null.
		if (bv != null) {
			bv.destroy();
		}
		super.onDestroy();
	}

	public void GoogleHandle(View v) {
		// Nothing to search before the first load has built the grid.
		if (adapter == null) return;
		String googlekey = etcontent.getText().toString();
		Log.i("googlekey", "=====" + googlekey);
		// The key is bound as an argument wrapped in %, so "dragon" matches any name containing
		// it, and % or _ typed by the user act as wildcards. The parentheses keep the name filter
		// applied to both ename alternatives.
		String googlesql="select * from zm4allpic where  name like ? and (ename like 'boss%'  or ename like '%zuoqi%')";
		dbHelper.openDatabase();
		cursor = dbHelper.getDatabase().rawQuery(googlesql, new String[] { "%" + googlekey + "%" });
		// The grid shows no rows until the worker's hits arrive in a new list.
		data.clear();
		adapter.notifyDataSetChanged();
		// A fresh handler with the same behavior, so a successful search rebuilds the adapter
		// around the new data list.
		handler = getHandler();
		ThreadStart();
	}

	private void ThreadStart() {
		// Reassigned on every call, and the handler dismisses whichever dialog is current. Being
		// cancelable, it can be dismissed with Back while the worker still runs.
		pd = ProgressDialog.show(boss_MainList.this, "芝麻开门", "狗狗奔跑中……");
		pd.setCancelable(true);
		new Thread() {
			public void run() {
				// what carries the row count, or -1 when reading throws. For example, 18 rows give
				// what = 18 and lead to initListview, while -1 shows the failure toast.
				Message msg = new Message();
				try {
					// initListview reads data only after this message is handled, which is after
					// the assignment.
					data = getData();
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
		// Reads from the cursor's current position into a new list, so the worker never touches the
		// list the grid shows.
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		while (cursor.moveToNext()) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("name", cursor.getString(cursor.getColumnIndex("name")));
			map.put("imgname",
					cursor.getString(cursor.getColumnIndex("imgname")));
			map.put("url", cursor.getString(cursor.getColumnIndex("url")));
			result.add(map);
		}
		// Closing here means every later query must reopen the database first, as GoogleHandle
		// does.
		cursor.close();
		dbHelper.closeDatabase();
		return result;
	}

	private Handler getHandler() {
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {

				pd.dismiss();
				if (msg.what < 0) {
					Toast.makeText(boss_MainList.this, "数据获取失败", Toast.LENGTH_SHORT)
							.show();
				} else {
					initListview();
				}

			}
		};
	}

	/**
	 * Shares the failure path of getHandler, but on success refreshes the existing adapter instead
	 * of building a new one, and ends the pull-refresh.
	 */
	private Handler getHandler1() {
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {

				pd.dismiss();
				if (msg.what < 0) {
					Toast.makeText(boss_MainList.this, "数据获取失败", Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(boss_MainList.this, "又来18只,齐了啊", Toast.LENGTH_SHORT).show();
					adapter.notifyDataSetChanged();
					// 完成下拉刷新
					mPullRefreshGridView.onRefreshComplete();
				}

			}
		};
	}

	private void initListview() {

		// The worker replaces data with a new list, so each load needs a new adapter rather than a
		// notify on the old one.
		adapter = new bossAdapter(this, data);
		GridView actualListView = mPullRefreshGridView.getRefreshableView();
		actualListView.setVerticalSpacing(10); //设置网格间纵向间距  
		actualListView.setHorizontalSpacing(10); //设置网格间横向间距 
		registerForContextMenu(actualListView);
		actualListView.setAdapter(adapter);
		
		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				GridView gridview = (GridView) parent;
				// The adapter returns the row map built in getData, which carries the url and name
				// keys.
				Map<String, Object> map = (Map<String, Object>) gridview
						.getItemAtPosition(position);
				String url = (String) map.get("url");
				String title = (String) map.get("name");
				Log.i("url", "===" + url);
				Intent intent = new Intent();
				intent.putExtra("url", url);
				intent.putExtra("title", title);
				intent.setClass(boss_MainList.this, boss_Content.class);
				startActivity(intent);
			}
		});

	}

	/**
	 * Sleeps 5 ms, then only toasts and ends the footer refresh. The returned list is not used.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, List<Map<String, Object>>> {
		@Override
		protected List<Map<String, Object>> doInBackground(Void... params) {
			try {
				// An interruption is swallowed, and the task returns result either way.
				Thread.sleep(5);
			} catch (InterruptedException e) {
			}
			return result;
		}

		@Override
		protected void onPostExecute(List<Map<String, Object>> items) {
			Toast.makeText(boss_MainList.this, "木有啦。。", Toast.LENGTH_SHORT).show();
			// 完成下拉刷新
			mPullRefreshGridView.onRefreshComplete();
			super.onPostExecute(items);
		}
		
	}

	/**
	 * Sleeps 500 ms, then only ends the header refresh and leaves the grid's rows as they are.
	 */
	private class DisplayDataTask extends
			AsyncTask<Void, Void, List<Map<String, Object>>> {
		@Override
		protected List<Map<String, Object>> doInBackground(Void... params) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}
			return result;
		}

		@Override
		protected void onPostExecute(List<Map<String, Object>> items) {
			Log.i("DisplayDataTask", "===0000000000000000000000000");
			mPullRefreshGridView.onRefreshComplete();
			super.onPostExecute(items);
		}
	}
}
