/*
 * Shows the rows of a local SQLite query as a pull-to-refresh list and opens glmj_Content for a
 * tapped row. onCreate reads the SQL text, its optional bind args, the search text and the table
 * name from the launching Intent. ThreadStart then runs getData on a worker thread behind a
 * progress dialog and sends the row count to the main-thread Handler, which binds the adapter. A
 * new search from the text box builds a fresh LIKE query and restarts this same activity with it.
 * Pulling the list only pauses and ends the refresh indicator; it does not query again.
 */
package com.telriro.zm4game;

import android.annotation.SuppressLint;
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telriro.adapter.DBManager;
import com.telriro.adapter.searchAdapter;
import com.telriro.game.R;
import com.telriro.zm4main.MainActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.jsoup.nodes.Document;

public class glmj_SearchResultList extends Activity{ 
	/**
	 * Shown by ThreadStart and dismissed by the Handler once the worker thread reports back.
	 */
	private ProgressDialog pd;
	/**
	 * Main-thread handler from getHandler; it must be assigned before ThreadStart, because the
	 * worker posts its result to it.
	 */
	Handler handler;
	private searchAdapter adapter;
	private ArrayAdapter<String> mAdapter;
	private LinkedList<String> mListItems;
	Button Btn;
	ListView listview;
	private Document doc;
	private Document doc1;
	Button googlebtn;
	EditText etcontent;
	private Matcher m;
	public DBManager dbHelper;
	Cursor cursor;
	private PullToRefreshListView mPullRefreshListView;
	private PullToRefreshListView mPullRefreshListView1;
	Button refreshbtn;
	private String url = "";
	private String nextpageurl = "";
	private String lastpageurl = "";
	private String tmpurl = "";
	private String title = "";
	/**
	 * Full SELECT text run by getData; it must return name and url columns, which become each
	 * row's title and url.
	 */
	private String mysql = "";
	// Values for the ? of a statement that takes them (glmj_MainList's search); none otherwise.
	private String[] myargs;
	private String keyword = "";
	/**
	 * Table name from the Intent, reused by GoogleHandle to build the next query.
	 */
	private String table = "";
	int pageid = 1;
	int fenxicata = 1;
	int displaypage;
	private int count;
	int page = 2;
	/**
	 * Rows the adapter shows; after ThreadStart this is the same list object as result, because
	 * getData returns that list.
	 */
	List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	/**
	 * getData appends to this list without clearing it first.
	 */
	List<Map<String, Object>> result = new ArrayList<Map<String, Object>>(); 
	
	String CSDNURL = "http://www.faxingw.cn/nvshengfaxing/3_2_0_showlist.html";
	private int urlpage = 2;
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

			super.onCreate(savedInstanceState); 
			setContentView(R.layout.glmjmain);
			refreshbtn = (Button)findViewById(R.id.refresh);
			// Hidden on this screen; the list is only refreshed by pulling it.
			refreshbtn.setVisibility(View.GONE); 
			// 数据库操作
			dbHelper = new DBManager(this);
			count = 0;
			// 连接地址sql
			Intent intent = getIntent(); 
			// sql is required by rawQuery; args may be absent and so null, which is what
			// GoogleHandle sends, since its quoted query has no ? marks.
			mysql = intent.getStringExtra("sql");
			myargs = intent.getStringArrayExtra("args");
			String etcontent1 = intent.getStringExtra("etcontent");
			table = intent.getStringExtra("table"); 
			
			TextView webhtmltitle = (TextView) findViewById(R.id.webhtmltitle);webhtmltitle.setText("搜索结果");
			
			googlebtn = (Button) findViewById(R.id.google);
			etcontent = (EditText) findViewById(R.id.etcontent);
			etcontent.setText(etcontent1);
			
			mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.htmllistshow);
			// Built on the main thread before ThreadStart, so its messages run on the UI thread
			// and the worker finds it non-null.
			handler = getHandler(); 

			ThreadStart();

			// Header (pull down) and footer (pull up) both run DisplayDataTask; only the labels
			// differ, showing refresh or load-more wording.
			mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
						@Override
						public void onRefresh(PullToRefreshBase<ListView> refreshView) {

							// Current time as an abbreviated date and time, for the last-updated
							// label.
							String label = DateUtils.formatDateTime(glmj_SearchResultList.this, System.currentTimeMillis(),
									DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

							if (refreshView.isShownHeader()) { 
								mPullRefreshListView.getLoadingLayoutProxy().setRefreshingLabel("正在刷新");
								mPullRefreshListView.getLoadingLayoutProxy().setPullLabel("下拉刷新");
								mPullRefreshListView.getLoadingLayoutProxy().setReleaseLabel("释放开始刷新");
								refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("最后更新时间:" + label);
								new DisplayDataTask().execute();
							}

							if (refreshView.isShownFooter()) { 
								mPullRefreshListView.getLoadingLayoutProxy().setRefreshingLabel("正在加载");
								mPullRefreshListView.getLoadingLayoutProxy().setPullLabel("上拉加载更多");
								mPullRefreshListView.getLoadingLayoutProxy().setReleaseLabel("释放开始加载");
								mPullRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel("最后加载时间:" + label);
								new DisplayDataTask().execute();
							}

						} 
					});

	}
	
	// 按输入的关键词在本地数据库中重新搜索
	public void GoogleHandle(View v) {
		String googlekey = etcontent.getText().toString();
		Log.i("googlekey","====="+googlekey);
		// 单引号转义，防止拼接的SQL被破坏
		String googlesql = "select * from "+table+" where name like '%"+googlekey.replace("'", "''")+"%'";
		// No args extra is set, so the restarted screen calls rawQuery with null bind args.
		Intent intent = new Intent();
		intent.putExtra("sql", googlesql);
		intent.putExtra("etcontent", googlekey);
		intent.putExtra("table", table);
		intent.setClass(glmj_SearchResultList.this, glmj_SearchResultList.class);
		startActivity(intent);
		// Finishing replaces this screen with the new result screen rather than stacking result
		// screens.
		finish();
	}
	
	private void initListview() { 
		// data must already hold getData's rows; the Handler calls this only after the worker has
		// finished.
		adapter = new searchAdapter(this, data);
		ListView actualListView = mPullRefreshListView.getRefreshableView();
		registerForContextMenu(actualListView); 	
		actualListView.setAdapter(adapter); 
		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){ 
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) { 
				ListView listView = (ListView) parent;
				@SuppressWarnings("unchecked")
				Map<String, Object> clickItemObj = (Map<String, Object>) listView.getItemAtPosition(position);
				String url = (String)clickItemObj.get("url");
				String title = (String) clickItemObj.get("title");
				
				Log.i("url--page", "==="+url);
				Log.i("title--page", "==="+title);
				Intent intent = new Intent();
				intent.putExtra("url", url);
				intent.putExtra("title", title);
				// glmj_Content receives the tapped row's url and title.
				intent.setClass(glmj_SearchResultList.this, glmj_Content.class);
				startActivity(intent);
			} 
		});		
	}
	
	
	//具体页面请求
    private String http_get(String url) {
		HttpGet httpRequest;
		HttpClient httpclient = null;
		String strResult = "";
		int cnt = 0;
		while (true) {
			try {
				httpclient = getHttpClient();
				httpRequest = new HttpGet(url);
				HttpResponse httpResp = httpclient.execute(httpRequest);
				if (httpResp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					byte[] bResult = EntityUtils.toByteArray(httpResp.getEntity());
					if (bResult != null) {
						strResult = new String(bResult, "gb2312");// 解决中文乱码问题
					}
					break;
				}
				break;
			} catch (IOException e) {
				cnt++;
				if (cnt < 3) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException ex) {
					}
				} else {
					e.printStackTrace();
				}
			}
			if (cnt < 3)
				continue;
			break;
		} 
		return strResult;
	}
    
    private HttpClient getHttpClient() {
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 6000);
		HttpConnectionParams.setSoTimeout(httpParams, 30000);
		return new DefaultHttpClient(httpParams);
	}     
    
    //数据库取出数据
    private List<Map<String, Object>> getData(String url) {
    	try { 
			String sql = mysql;
			// Opened on each call and closed on both the normal path and the exception path.
			dbHelper.openDatabase();
			Log.i("sql", "00000"+sql);
			// myargs fills the ? placeholders in mysql; it is null when the statement has none.
			Cursor cursor = dbHelper.getDatabase().rawQuery(sql, myargs);
			// Runs getCount() times and moves one row per pass (starting from before the first
			// row), so each row yields one map; an empty result adds nothing.
			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToNext();
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("title", cursor.getString(cursor.getColumnIndex("name")));
				map.put("url", cursor.getString(cursor.getColumnIndex("url")));
				result.add(map);
			}
			cursor.close();
			dbHelper.closeDatabase();
		} catch (Exception e) {
			e.printStackTrace();
			dbHelper.closeDatabase();
		}
		return result;
	}
    
    private void ThreadStart() {
		// Cancelable: Back closes the dialog, but the worker thread keeps running.
		pd = ProgressDialog.show(glmj_SearchResultList.this, "芝麻开门", "努力加载中……");
		pd.setCancelable(true);
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					data = getData(url); 
					// what carries the row count, or -1 on failure; the Handler checks only its
					// sign, so zero rows still bind an empty list.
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
				pd.dismiss();
				// A negative what means the worker threw; otherwise the list is bound, even when
				// it has no rows.
				if (msg.what < 0) {
					Toast.makeText(glmj_SearchResultList.this, "数据获取失败", Toast.LENGTH_SHORT).show();
				} else { 
					initListview();
				}
			}
		};
	}
	
	private class GetDataTask extends AsyncTask<Void, Void, List<Map<String,Object>>> {

		@Override 
		protected List<Map<String,Object>> doInBackground(Void... params) {
			// Simulates a background job.
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			} 	    	    	
			return result;
		} 

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(List<Map<String,Object>> value) {
			super.onPostExecute(value); 
		}
	}
	
	
	/**
	 * Closes this screen and returns to whatever started it.
	 */
	public void BackHandle(View v) {
		finish();
	}

	/**
	 * Opens MainActivity and closes this screen.
	 */
	public void HomeHandle(View v) {
		Intent intent = new Intent();
		intent.setClass(glmj_SearchResultList.this, MainActivity.class);
		startActivity(intent);
		finish();
	}


	private class DisplayDataTask extends AsyncTask<Void, Void, List<Map<String,Object>>> {

		@Override 
		protected List<Map<String,Object>> doInBackground(Void... params) {
			// Simulates a background job.
			try {
				// Hands back result unchanged after a half-second pause, so a pull never re-reads
				// the database.
				Thread.sleep(500);
			} catch (InterruptedException e) {
			} 	    	    	
			return result;
		} 

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(List<Map<String,Object>> value) {
			// Runs on the main thread after the pause; onRefreshComplete takes the header or
			// footer out of its refreshing state.
			Log.i("DisplayDataTask", "===0000000000000000000000000");
			// Call onRefreshComplete when the list has been refreshed.
			mPullRefreshListView.onRefreshComplete();
			super.onPostExecute(value); 
		}
	}
	
}
