/*
 * Shows the HTML5 games from the local database in a pull-to-refresh grid. onCreate creates the
 * DBManager and the main-thread handler. ThreadStart then reads every row of html5game on a worker
 * thread through getData and sends the row count. The handler dismisses the dialog and, unless the
 * read failed, initListview binds the rows to a bossAdapter and sends taps to game_Content. The
 * handler field must be set before ThreadStart, because the worker sends to it.
 */
package com.telriro.zm4game;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

/**
 * Grid of the HTML5 games stored in table html5game. A tap opens the game page in game_Content.
 */
public class Html5_GridMian extends Activity{
	private PullToRefreshGridView mPullRefreshGridView;
    private bossAdapter adapter;
	/**
	 * data and result end up as the same list, because getData appends to result and returns it.
	 */
	List<Map<String, Object>> data;
	List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
    public DBManager dbHelper;
    Handler handler;
    private ProgressDialog pd;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gridview);
		mPullRefreshGridView = (PullToRefreshGridView) this.findViewById(R.id.mygridview);
		TextView textview=(TextView) this.findViewById(R.id.title);
		textview.setText("HTML5 动画");
		// This screen has no search, so its row is hidden.
		findViewById(R.id.table).setVisibility(View.GONE);
		dbHelper=new DBManager(this);
		handler=getHandler();
		ThreadStart();
		mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				// All games are already shown; a pull at either end only closes the indicator.
				new DisplayDataTask().execute();
			}
		});
    }
    
    private void ThreadStart() {
		// The dialog can be cancelled, but that only hides it: the worker keeps reading and the
		// handler still builds the grid.
		pd = ProgressDialog.show(this, "芝麻开门", "狗狗奔跑中……");
		pd.setCancelable(true);
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					data=getData();
					// The row count goes in what, so an empty table gives 0 and still builds an
					// empty grid, while an exception gives -1.
					msg.what = data.size();
				} catch (Exception e) {
				   e.printStackTrace();
					msg.what = -1;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
    
    private List<Map<String, Object>> getData()
	{
    	String sql="select * from html5game";
		// The first open runs the SQL asset that creates the tables, so the query can find
		// html5game on a first run.
		dbHelper.openDatabase();
		Cursor cursors = dbHelper.getDatabase().rawQuery(sql, null);
		while (cursors.moveToNext()){ 
		    	Map<String, Object> items = new HashMap<String, Object>();
		    	items.put("name",cursors.getString(cursors.getColumnIndex("name")));
		    	items.put("imgname", cursors.getString(cursors.getColumnIndex("imgname")));
		    	items.put("url", cursors.getString(cursors.getColumnIndex("url")));
				result.add(items);
		 }
		// The database is closed once all rows are copied into maps, so the grid holds no cursor.
		dbHelper.closeDatabase();
		return result;
	}
    
    private Handler getHandler() {
  		return new Handler() {
  			@Override
  			public void handleMessage(Message msg) {
  				pd.dismiss();
  				if (msg.what < 0) {
  					Toast.makeText(Html5_GridMian.this, "数据获取失败", Toast.LENGTH_SHORT).show();
  				} else {
  					initListview();
  				}
  			}
  		};
  	}
    
    private void initListview(){
        // bossAdapter turns each row's imgname into a drawable and shows the name.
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
				GridView gridview = (GridView) parent;
				@SuppressWarnings("unchecked")
				Map<String, Object> map = (Map<String, Object>) gridview.getItemAtPosition(position);
				// The row's url and name go to game_Content as the url and title extras.
				String url = (String) map.get("url");
				String title = (String) map.get("name");
				Log.i("url", "===" + url);

				Intent intent = new Intent();
				intent.putExtra("url", url);
				intent.putExtra("title", title);
				intent.setClass(Html5_GridMian.this, game_Content.class);
				startActivity(intent);
			}
		});
    }
    
    /**
     * Waits 500 ms and ends the refresh indicator without loading rows.
     */
    private class DisplayDataTask extends AsyncTask<Void, Void, List<Map<String, Object>>> {

		@Override
		protected List<Map<String, Object>> doInBackground(Void... params) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}
			// onPostExecute does not read the list returned here.
			return result;
		}

		@Override
		protected void onPostExecute(List<Map<String, Object>> results) {
			mPullRefreshGridView.onRefreshComplete();
			super.onPostExecute(results);
		}
	}
}
