/*
 * Reads every row of one SQLite table through DBManager on a background thread and sends the row
 * count to a main-thread Handler, which dismisses the progress dialog and binds the rows to a
 * pull-to-refresh list. The table name and screen title are plain fields, so a subclass can set
 * them in an instance initializer, which runs before onCreate. Pulling the list does not reload
 * anything. A tap on a row passes that row's url and title to glmj_Content.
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telriro.adapter.DBManager;
import com.telriro.adapter.searchAdapter;
import com.telriro.game.R;
import com.telriro.zm4main.MainActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the stored guides (table gonglve, filled by Info's update). A tap opens glmj_Content.
 * newUser_MainList1 lists the stored questions (table wenda) the same way.
 */
public class newUser_MainList extends Activity {
	/**
	 * Both title and table are read only in onCreate and getData, so values set by a subclass
	 * initializer take effect.
	 */
	String title = "新手攻略";
	String table = "gonglve";
	private ProgressDialog pd;
	Handler handler;
	private searchAdapter adapter;
	public DBManager dbHelper;
	private PullToRefreshListView mPullRefreshListView;
	List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	/**
	 * getData fills this list and returns it, so after loading, data and result are the same list
	 * object.
	 */
	List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.glmjmain);
		// No search here.
		findViewById(R.id.table).setVisibility(View.GONE);
		TextView webhtmltitle = (TextView) findViewById(R.id.webhtmltitle);
		webhtmltitle.setText(title);
		dbHelper = new DBManager(this);

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.htmllistshow);
		// The handler is built here on the main thread, so handleMessage runs where the dialog and
		// list may be touched; it must exist before ThreadStart, because the worker sends to it.
		handler = getHandler();
		ThreadStart();

		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Every stored row is already shown; a pull only closes the indicator.
				new DisplayDataTask().execute();
			}
		});
	}

	/**
	 * Called only from the handler after a load without exception, so data already holds every row
	 * when the adapter is built.
	 */
	private void initListview() {
		adapter = new searchAdapter(this, data);
		ListView actualListView = mPullRefreshListView.getRefreshableView();
		registerForContextMenu(actualListView);
		actualListView.setAdapter(adapter);
		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ListView listView = (ListView) parent;
				@SuppressWarnings("unchecked")
				Map<String, Object> map = (Map<String, Object>) listView.getItemAtPosition(position);
				// Each row map holds "title", taken from the name column, and "url", as put by
				// getData.
				String url = (String) map.get("url");
				String title = (String) map.get("title");
				Log.i("url--page", "===" + url);

				Intent intent = new Intent();
				intent.putExtra("url", url);
				intent.putExtra("title", title);
				intent.setClass(newUser_MainList.this, glmj_Content.class);
				startActivity(intent);
			}
		});
	}

	// 数据库取出数据
	private List<Map<String, Object>> getData() {
		// The table name comes from the field alone, and every column of every row is read.
		String sql = "select * from " + table;
		dbHelper.openDatabase();
		Cursor cursor = dbHelper.getDatabase().rawQuery(sql, null);
		while (cursor.moveToNext()) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("title", cursor.getString(cursor.getColumnIndex("name")));
			map.put("url", cursor.getString(cursor.getColumnIndex("url")));
			result.add(map);
		}
		// The database is opened and closed around the one query, on the worker thread.
		dbHelper.closeDatabase();
		return result;
	}

	private void ThreadStart() {
		pd = ProgressDialog.show(this, "芝麻开门", "努力加载中……");
		pd.setCancelable(true);
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					// msg.what carries the row count, so an empty table gives 0 and still builds
					// an empty list; only an exception sets -1.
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

	private Handler getHandler() {
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The dialog is dismissed before either branch, so it also closes when loading
				// failed.
				pd.dismiss();
				if (msg.what < 0) {
					Toast.makeText(newUser_MainList.this, "数据获取失败", Toast.LENGTH_SHORT).show();
				} else {
					initListview();
				}
			}
		};
	}

	/**
	 * Waits 500 ms off the UI thread, then closes the pull indicator in onPostExecute on the UI
	 * thread; the returned list is not used.
	 */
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
		protected void onPostExecute(List<Map<String, Object>> value) {
			mPullRefreshListView.onRefreshComplete();
			super.onPostExecute(value);
		}
	}

	public void BackHandle(View v) {
		finish();
	}

	/**
	 * Opens MainActivity and finishes this screen, so it is not left on the back stack.
	 */
	public void HomeHandle(View v) {
		Intent intent = new Intent();
		intent.setClass(this, MainActivity.class);
		startActivity(intent);
		finish();
	}
}
