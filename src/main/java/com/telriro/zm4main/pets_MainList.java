/*
 * Shows pets from the local game table, the rows whose cata is 'cw', in a pull-to-refresh grid
 * titled 宠物大全. ThreadStart queries on a worker thread and sends the rows to the main thread in a
 * message; getHandler stores them as data and builds the grid, and getHandler1 appends them to
 * data for later loads. Whichever handler the field holds when a worker finishes receives its
 * result. Pulling either end runs DisplayDataTask, which only ends the refresh animation after a
 * short wait.
 */
package com.telriro.zm4main;

import android.app.Activity;
import android.app.ProgressDialog;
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
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class pets_MainList extends Activity{
	private PullToRefreshGridView mPullRefreshGridView;
    private bossAdapter adapter;
    /**
     * count and page change only in GetDataTask. With page starting at 16, its first run sets
     * count to 17 and page to 32 and loads; a second run sets page to 48 and only ends the
     * refresh.
     */
    int count=1;
    int page=16;
	/**
	 * Null until the first load succeeds; getHandler replaces it with the worker's list and
	 * getHandler1 appends to it.
	 */
	List<Map<String, Object>> data;
	// 数据容器 
	List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
    Cursor cursor;
    public DBManager dbHelper;
    GridView gridview;
    Handler handler;
    private ProgressDialog pd;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gridview);
		findViewById(R.id.table).setVisibility(View.GONE);
		mPullRefreshGridView = (PullToRefreshGridView) this.findViewById(R.id.mygridview);
		TextView textview=(TextView) this.findViewById(R.id.title);
		textview.setText("宠物大全");
		dbHelper=new DBManager(this);
		handler=getHandler();
		ThreadStart();
		mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				String refreshTime = DateUtils.formatDateTime(
						pets_MainList.this,
						System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_ABBREV_ALL);
				// The header and footer branches differ only in their labels; both run
				// DisplayDataTask, which reloads no rows.
				if (refreshView.isShownHeader()) {
					// 下拉刷新操作
					mPullRefreshGridView.getLoadingLayoutProxy().setRefreshingLabel( "正在刷新"); 
					mPullRefreshGridView.getLoadingLayoutProxy().setPullLabel("下拉刷新"); 
					mPullRefreshGridView.getLoadingLayoutProxy().setReleaseLabel("释放开始刷新");
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("最后更新时间:" + refreshTime);
					new DisplayDataTask().execute();
				}
				if (refreshView.isShownFooter()) {
					// 上拉加载更多操作
					mPullRefreshGridView.getLoadingLayoutProxy().setRefreshingLabel( "正在加载"); 
					mPullRefreshGridView.getLoadingLayoutProxy().setPullLabel("上拉加载更多"); 
					mPullRefreshGridView.getLoadingLayoutProxy().setReleaseLabel("释放开始加载");
					mPullRefreshGridView.getLoadingLayoutProxy().setLastUpdatedLabel("最后加载时间:" + refreshTime);
					new DisplayDataTask().execute();
				}
			}
		});
    }
    
    /**
     * Each call shows a new cancellable dialog and stores it in pd, which the receiving handler
     * dismisses; a later call replaces the reference to the earlier dialog.
     */
    private void ThreadStart() {
		pd = ProgressDialog.show(this, "芝麻开门", "狗狗奔跑中……");
		pd.setCancelable(true);
		Thread thread = new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					// The rows go to the main thread in msg.obj; only its handlers touch the list
					// the grid shows. what carries the row count, or -1 when the query throws.
					msg.obj = getData();
					msg.what = ((List<?>) msg.obj).size();
				} catch (Exception e) {
				   e.printStackTrace();
					msg.what = -1;
				}
				handler.sendMessage(msg);
			}

		};
		thread.start();

	}
    
    /**
     * Opens the database, copies rows of the query into maps of name and imgname in a new list,
     * then closes the cursor and the database. The list is new on each call, unlike the field
     * result, so getHandler1 can append it to data.
     */
    private List<Map<String, Object>> getData()
	{
    	String sql="select * from game where cata = 'cw' ";
		dbHelper.openDatabase();
		Cursor cursors = dbHelper.getDatabase().rawQuery(sql, null);
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		 // The loop runs 20 times whatever the row count. With fewer matching rows the read past
		 // the end throws, the worker sets what to -1 and the handler shows the failure toast.
		 for (int i = 1; i <= 20;i++){ 
		    	cursors.moveToNext();
		    	Map<String, Object> items = new HashMap<String, Object>();
		    	items.put("name",cursors.getString(cursors.getColumnIndex("name")));
		    	items.put("imgname", cursors.getString(cursors.getColumnIndex("imgname")));
				result.add(items);
		 }
		cursors.close();
		dbHelper.closeDatabase();
		return result;
	}
    
    /**
     * Handler for the first load on the main thread: dismisses pd and on success adopts msg.obj as
     * data and builds the grid; on failure the grid gets no adapter.
     */
    private Handler getHandler() {
  		return new Handler() {
  			@Override
  			public void handleMessage(Message msg) {
  				pd.dismiss();
  				if (msg.what < 0) {
  					//异常
  					Toast.makeText(pets_MainList.this, "数据获取失败", Toast.LENGTH_SHORT).show();
  				} else {
  					data = (List<Map<String, Object>>) msg.obj;
  					initListview();
  				}
  			}
  		};
  	}
    
    /**
     * Handler for later loads: on failure it still ends the refresh so the footer stops spinning;
     * on success it appends the new rows to data, the list the adapter was given, before notifying
     * the adapter.
     */
    private Handler getHandler1() {
  		return new Handler() {
  			@Override
  			public void handleMessage(Message msg) {
  				pd.dismiss();
  				if (msg.what < 0) {
  					//异常
  					Toast.makeText(pets_MainList.this, "数据获取失败", Toast.LENGTH_SHORT).show();
  					mPullRefreshGridView.onRefreshComplete();
  				} else {
  					data.addAll((List<Map<String, Object>>) msg.obj);
  					adapter.notifyDataSetChanged();  
  				    mPullRefreshGridView.onRefreshComplete();
  				}
  			}
  		};
  	}
    
    /**
     * Must run after data is set. Binds a bossAdapter to it, sets 10-pixel spacing and registers
     * the grid for context menus; a tap only logs the item's imgname.
     */
    private void initListview(){
    	
        adapter=new bossAdapter(this, data);
        
        GridView actualListView = mPullRefreshGridView.getRefreshableView();
        actualListView.setVerticalSpacing(10);  
        actualListView.setHorizontalSpacing(10);  
    	
    	registerForContextMenu(actualListView);

    	actualListView.setAdapter(adapter);
    	
    	actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{

				GridView listView = (GridView) parent;
				Map<String, Object> map = (Map) listView.getItemAtPosition(position);
				String imgname=(String) map.get("imgname");
				
				Log.i("imgname", "===" +imgname);
				
			}
		});
    }
    
    /**
     * Waits 500 ms off the main thread, then ends the refresh; the shared result list it returns
     * is only passed on to super.
     */
    private class DisplayDataTask extends AsyncTask<Void, Void, List<Map<String, Object>>> {

		@Override
		protected List<Map<String, Object>> doInBackground(Void... params) {
			// Simulates a background job.
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}
			
			return result;
		}

		@Override
		protected void onPostExecute(List<Map<String, Object>> results) {
			Log.i("DisplayDataTask", "===0000000000000000000000000");
			mPullRefreshGridView.onRefreshComplete();
			super.onPostExecute(results);
		}
	}

	/**
	 * Pages forward in steps of 16 while page stays at or below 32, loading through ThreadStart
	 * with getHandler1; once page passes 32 it only ends the refresh.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, List<Map<String, Object>>> {

		@Override
		protected List<Map<String, Object>> doInBackground(Void... params) {
			// Simulates a background job.
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}
			
			return result;
		}

		@Override
		protected void onPostExecute(List<Map<String, Object>> results) {

			count=page+1;
			page+=16;
			if (page<=32) {
				// Sets getHandler1 before the thread starts, then shows the dialog again.
				handler=getHandler1();
				ThreadStart();
			}else {
				mPullRefreshGridView.onRefreshComplete();
			}

			super.onPostExecute(results);

		}
	}
}
