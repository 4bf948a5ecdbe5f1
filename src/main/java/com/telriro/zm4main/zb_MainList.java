/*
 * Shows a pull-to-refresh grid of equipment entries read from a local database, 16 rows at a time.
 * onCreate sets the title, creates the DBManager and calls ThreadStart, which shows a progress
 * dialog and reads the rows for the _id window (count, page] on a worker thread. The rows reach
 * the main thread in a Message, and the first handler builds the grid from them. Pulling up runs
 * GetDataTask, which moves the window forward by 16 and reloads through getHandler1, and that
 * handler appends the new rows. Tapping an item opens boss_Content with that entry's url and name.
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
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.telriro.adapter.DBManager;
import com.telriro.adapter.bossAdapter;
import com.telriro.game.R;
import com.telriro.zm4game.boss_Content;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class zb_MainList extends Activity{
	
	private PullToRefreshGridView mPullRefreshGridView;
	private bossAdapter adapter;
	GridView gridview;
	Cursor cursor;
	 public DBManager dbHelper;
	 private ProgressDialog pd;
	 Handler handler;
	 List<Map<String, Object>> data;
	
	/**
	 * count and page bound the _id window (count, page]; starting at 32 and 48, the first load
	 * covers ids 33 to 48.
	 */
	int count = 32;
	int page = 48;
	
	List<Map<String, Object>> result = new ArrayList<Map<String,Object>>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gridview);
		findViewById(R.id.table).setVisibility(View.GONE);
		mPullRefreshGridView = (PullToRefreshGridView) findViewById(R.id.mygridview);
		
		TextView text = (TextView) findViewById(R.id.title);
		text.setText("装备大全");
		
		dbHelper = new DBManager(this);
		
		// Created on the main thread, so handleMessage runs on the UI thread while the worker
		// thread only posts to it.
		handler = getHandler();
		ThreadStart();
		
			mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
	        
			@Override
			public void onRefresh(
					PullToRefreshBase<GridView> refreshView) {
				
				// The current time with date, time and abbreviated names, shown as the last update
				// or load time.
				String label = DateUtils.formatDateTime(zb_MainList.this, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME|DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_ABBREV_ALL);
				
					// Update the LastUpdatedLabel下拉刷新
					if(refreshView.isShownHeader()){
						
						// Header shown means a pull-down: the labels switch to refresh wording and
						// DisplayDataTask only ends the refresh state.
						mPullRefreshGridView.getLoadingLayoutProxy().setRefreshingLabel("正在刷新");
				        mPullRefreshGridView.getLoadingLayoutProxy().setPullLabel("下拉刷新");
				        // 当在超过这个距离的时候，松开手即开始刷新
				        mPullRefreshGridView.getLoadingLayoutProxy().setReleaseLabel("释放开始刷新");
						
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("最后更新时间:" + label);
						
						// 下载数据
						new DisplayDataTask().execute();
						
					}
				
					// Update the LastUpdatedLabel上拉加载更多
					if(refreshView.isShownFooter()){
						
						// Footer shown means a pull-up: the labels switch to load wording and
						// GetDataTask fetches the next 16 rows.
						mPullRefreshGridView.getLoadingLayoutProxy().setRefreshingLabel("正在加载");
				        mPullRefreshGridView.getLoadingLayoutProxy().setPullLabel("上拉加载更多");
				        // 当在超过这个距离的时候，松开手即开始刷新
				        mPullRefreshGridView.getLoadingLayoutProxy().setReleaseLabel("释放开始加载");
				        
				        mPullRefreshGridView.getLoadingLayoutProxy().setLastUpdatedLabel("最后加载时间:" + label);
				        
				     // 下载数据
						new GetDataTask().execute();
					}
				
			}
			 
		 });
	 }
	
		 /*************************************************
		  * 加载对话框
		  ************************************************/
		private void ThreadStart(){
			 // The dialog is shown on every call, load-more included, and either handler dismisses
			 // it.
			 pd = ProgressDialog.show(this, "芝麻开门", "狗狗奔跑中……");
				pd.setCancelable(true);
					new Thread(){
						public void run(){
							Message msg = new Message();
							try {
								// The rows go to the main thread in msg.obj; only its handlers touch the
								// list the grid shows.
								msg.obj = getData();
								msg.what = ((List<?>) msg.obj).size();
							} catch (Exception e) {
								e.printStackTrace();
								msg.what = -1;
							}
							// handler is assigned before the worker starts, so the message reaches
							// the handler of this load.
							handler.sendMessage(msg);
						}
					}.start();
		}

		/**********************************************
		 * 获取数据库中的数据，提供给视图
		 **********************************************/
	private List<Map<String, Object>> getData() {
		
		// Selects rows of category zb whose _id lies in (count, page]; with count 48 and page 64
		// that is ids 49 through 64.
		String sql = "select * from game where cata = 'zb' and _id >'"+count+"' and _id <= '"+page+"'";
		List<Map<String, Object>> result = new ArrayList<Map<String,Object>>();
		
			dbHelper.openDatabase();
				Cursor cursor = dbHelper.getDatabase().rawQuery(sql, null);
		
		Log.i("count", "---------"+count);
		Log.i("page", "---------"+page);
		
		// Reads page - count rows, 16 per window, with one moveToNext per expected id; the local
		// list means each call returns only its own window.
		for(int i=count+1;i<=page;i++){
				
				cursor.moveToNext();
				
					Map<String, Object> map = new HashMap<String, Object>();//存放name及imgname
					
						map.put("name", cursor.getString(cursor
								.getColumnIndex("name")));
						map.put("imgname", cursor.getString(cursor
								.getColumnIndex("imgname")));
						map.put("url", cursor.getString(cursor.getColumnIndex("url")));

					result.add(map);
		}
		
		cursor.close();
		dbHelper.closeDatabase();
		
		return result;
	}
	
	
	private Handler getHandler() {
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The dialog closes before branching, so it is dismissed on success and on failure
				// alike.
				pd.dismiss();
				if (msg.what < 0) {
					Toast.makeText(zb_MainList.this, "数据获取失败", Toast.LENGTH_SHORT)
							.show();
				} else {
					// On the first load, data becomes the worker's list and initListview hands it
					// to the adapter; later loads append to this same list.
					data = (List<Map<String, Object>>) msg.obj;
					initListview();
				}
			}
		};
	}
	
	/******************************************
	 * 上拉加载更多时调用
	 *****************************************/
	private Handler getHandler1() {
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {
				pd.dismiss();
				if (msg.what < 0) {
					Toast.makeText(zb_MainList.this, "数据获取失败", Toast.LENGTH_SHORT).show();
					// On failure the refresh state is also ended, so the footer stops loading.
					mPullRefreshGridView.onRefreshComplete();
				} else {
					// Adding to the list the adapter was built over and notifying it shows the new
					// rows without rebuilding the grid.
					data.addAll((List<Map<String, Object>>) msg.obj);
					adapter.notifyDataSetChanged();//更新整个列表
					mPullRefreshGridView.onRefreshComplete();//结束刷新状态
				}
			}
		};
	}
	
	private void initListview() {
		adapter = new bossAdapter(zb_MainList.this, data);
		GridView actualListView = mPullRefreshGridView.getRefreshableView();
		actualListView.setVerticalSpacing(10);// 垂直距离
		actualListView.setHorizontalSpacing(10);// 水平距离
		registerForContextMenu(actualListView);// 上下文菜单
		actualListView.setAdapter(adapter);
		
		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
		    @Override
		    public void onItemClick(AdapterView<?> parent, View itemView,int position, long id) {
		        GridView gridview = (GridView) parent;
		        @SuppressWarnings("unchecked")
				Map<String,Object> map = (Map<String,Object>)gridview.getItemAtPosition(position);
		        // Each item is a row map from getData; its url and name become the url and title
		        // extras for boss_Content.
		        String url = (String) map.get("url");
		        String title = (String) map.get("name");
		        Log.i("url", "==="+url);
		        
		        Intent intent = new Intent();
				intent.putExtra("url", url);
				intent.putExtra("title", title);
				intent.setClass(zb_MainList.this, boss_Content.class);
				startActivity(intent);
		    }
		}); 
	}
	
	/**
	 * 上拉加载更多
	 *
	 */
	private class GetDataTask extends AsyncTask<Void, Void, List<Map<String, Object>>> {

		@Override
		protected List<Map<String, Object>> doInBackground(Void... params) {
			try {
				// Waits 500 ms and returns the field result unchanged; the window shift happens in
				// onPostExecute on the main thread.
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}

			return result;
		}

		@Override
		protected void onPostExecute(List<Map<String, Object>> result) {
			
			// Trace: from (32,48] successive pulls move to (48,64], (64,80], (80,96] and (96,112];
			// the next pull gives page 128, above 112, so only the refresh state ends, and both
			// fields stay advanced.
			count = page;
			page = page+16;
			if(page <= 112){
				
				// The append handler replaces the first-load one before the worker starts, so the
				// new rows are added to the existing list rather than rebuilding the grid.
				handler = getHandler1();
				ThreadStart();
				
			}else{
				mPullRefreshGridView.onRefreshComplete();
			}
			super.onPostExecute(result);
		}
	}
	
	private class DisplayDataTask extends AsyncTask<Void, Void, List<Map<String, Object>>> {

		@Override
		protected List<Map<String, Object>> doInBackground(Void... params) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}

			return result;
		}

		@Override
		protected void onPostExecute(List<Map<String, Object>> result) {
			
			Log.i("DisplayDataTask", "===0000000000000000000000000");
			
			// Pull-down does not query again; after the 500 ms wait it only clears the refreshing
			// state.
			mPullRefreshGridView.onRefreshComplete();

			super.onPostExecute(result);
		}
	}

}
