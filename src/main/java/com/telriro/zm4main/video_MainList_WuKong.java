/*
 * Shows a grid of video entries scraped from a web page inside a fragment. On the first
 * onCreateView the layout is inflated and ThreadStart shows a progress dialog and runs getData on
 * a worker thread. getData downloads HTML through http_get, parses it with Jsoup and appends one
 * name/imgurl/url map per list item to the shared result list. The worker reports the row count,
 * or -1 on any exception, in a Message. The main-thread Handler from getHandler dismisses the
 * dialog and either shows a failure toast or builds the grid in initListview.
 */
package com.telriro.zm4main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.telriro.adapter.DBManager;
import com.telriro.adapter.videoAdapter;
import com.telriro.game.R;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class video_MainList_WuKong extends Fragment{
	
	private PullToRefreshGridView mPullRefreshGridView;
	private videoAdapter adapter;
	GridView gridview;
	Cursor cursor;
	 public DBManager dbHelper;
	 private String body;
	 private ProgressDialog pd;
	 Handler handler;
	 List<Map<String, Object>> data;
	 private View view;
	 /**
	  * Index into url for the next fetch; GetDataTask increments it, and loading stops once it
	  * reaches 3, the length of url.
	  */
	 int urlid = 0;
	 private String myurl;
	 String[] url = {"http://v.4399pk.com/zmxyol/list_page_1.htm",
				     "http://v.4399pk.com/zmxyol/list_page_2.htm",
				     "http://v.4399pk.com/zmxyol/list_page_3.htm"
					 };
	
	private Activity mActivity = null;
	
	private Document doc;
	private String html;
	
	
	/**
	 * Collects rows across every getData call; data ends up referring to this same list, so later
	 * fetches append to the list the adapter already holds.
	 */
	List<Map<String, Object>> result = new ArrayList<Map<String,Object>>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		mActivity = getActivity();
		
			// The inflated view is kept in the field, so a recreated fragment view reuses it and
			// the first load runs only once.
			if(view == null){//判断是否第一次打
				
				view = inflater.inflate(R.layout.video_main, null);
				
				// The handler is created here on the main thread, so its handleMessage runs on the
				// UI thread even though the worker thread posts to it.
				handler = getHandler();
				ThreadStart();
				
			}
		
		// A View can have only one parent; if the cached view is still attached from an earlier
		// onCreateView, it is detached so the framework can add it again without an
		// IllegalStateException.
		ViewGroup parent = (ViewGroup)view.getParent();
		if(parent != null){
			parent.removeView(view);
		}
		
		return view;
	}
	
		 /*************************************************
		  * 加载对话框
		  ************************************************/
		private void ThreadStart(){
			pd = ProgressDialog.show(mActivity, "芝麻开门", "狗狗奔跑中……");
			pd.setCancelable(true);
			new Thread() {
				public void run() {
					Message msg = new Message();
					try {
						// myurl and data are fields written on this worker thread and read on the
						// main thread after the message arrives.
						myurl = url[urlid];
						data = getData(myurl);
						// what carries the row count, 0 when the page has no list items; -1 marks
						// any failure, including a null from first() when an item lacks the
						// expected link, image or caption.
						msg.what = data.size();
					} catch (Exception e) {
						e.printStackTrace();
						msg.what = -1;
					}
					handler.sendMessage(msg);
				}
			}.start();
		}


		/***************************************************************************
		 * 上拉加载更多时调用
		 **************************************************************************/
		private void ThreadStart1(){
			new Thread() {
				public void run() {
					Message msg = new Message();
					try {
						// Works like ThreadStart but shows no progress dialog; the message goes to
						// whichever handler the field holds, which GetDataTask sets to the
						// load-more handler first.
						myurl = url[urlid];
						data = getData(myurl);
						msg.what = data.size();
					} catch (Exception e) {
						e.printStackTrace();
						msg.what = -1;
					}
					handler.sendMessage(msg);
				}
			}.start();
		}
		
	private List<Map<String, Object>> getData(String strurl) {
		
		Log.i("url", "==="+strurl);

		String htmlstring = http_get("http://v.4399pk.com/zmxyol/list_new_21701.htm");
		doc = Jsoup.parse(htmlstring);
		
		// Each li directly under a ul with class sp_list is one video; an empty body from http_get
		// parses to a document with no matches, so nothing is added.
		Elements lists = doc.select("ul.sp_list>li");
		
			for (Element list : lists) {
				
				String name = list.select("a>p").first().text();
			
				String imgurl = list.select("a>img").first().attr("src");
				// The href is appended to a fixed host prefix to form the link stored under url.
				String url = "http://news.4399.com/"+list.select("a").first().attr("href");
				
					Log.i("name==", "=="+name);
					Log.i("imgurl==", "=="+imgurl);
					Log.i("url==", "=="+url);
					
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("name", name);
						map.put("imgurl", imgurl);
						map.put("url", url);
						// Adds to the field result rather than a local list, so the returned list
						// keeps the rows of earlier calls and grows with each one.
						result.add(map);

		}
		return result;
	}

	private Handler getHandler() {
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Skips the update once the fragment is no longer attached, since the toast and
				// the grid setup need mActivity and view.
				if (!isAdded()) return;
				pd.dismiss();
				if (msg.what < 0) {
					Toast.makeText(mActivity, "数据获取失败", Toast.LENGTH_SHORT).show();
				} else {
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
					Toast.makeText(mActivity, "数据获取失败", Toast.LENGTH_SHORT).show();
				} else {
					// data is the same list getData appended to, so notifying the existing adapter
					// is enough to show the new rows.
					adapter.notifyDataSetChanged();//更新整个列表
					mPullRefreshGridView.onRefreshComplete();//结束刷新状态
				}
			}
		};
	}
	
	private void initListview() {
		// The grid is looked up in the cached fragment view, and a new adapter over data is built
		// each time this runs.
		GridView actualListView = (GridView) view.findViewById(R.id.mygridview);
		adapter = new videoAdapter(mActivity, data);
		actualListView.setVerticalSpacing(10);// 垂直距离
		actualListView.setHorizontalSpacing(10);// 水平距离
		registerForContextMenu(actualListView);// 上下文菜单
		actualListView.setAdapter(adapter);
		
		actualListView .setOnItemClickListener(new AdapterView.OnItemClickListener() {

		    @Override
		    public void onItemClick(AdapterView<?> parent, View itemView,int position, long id) {
		        GridView gridview = (GridView) parent;
		        // Items are the row maps built in getData, so the cast recovers the name, imgurl
		        // and url keys.
		        Map<String,Object> map = (Map<String,Object>)gridview.getItemAtPosition(position);
		        String name = (String) map.get("name");
		        Log.i("imgname", "==="+ name);
		    }
		}); 
	}
	
	/**
	* 方法摘要：httpClient
	* 
	* @return httpClient
	*/
	private HttpClient getHttpClient() {
	HttpParams httpParams = new BasicHttpParams();
	// Connect timeout 6 s and read timeout 30 s, both in milliseconds; a new client is built for
	// every attempt.
	HttpConnectionParams.setConnectionTimeout(httpParams, 6000);
	HttpConnectionParams.setSoTimeout(httpParams, 30000);
	return new DefaultHttpClient(httpParams);
	}
	
	/**
	 * get请求。
	 * 
	 * @param url
	 *            url。
	 * @return 返回响应内容。
	 */
	private String http_get(String url) {

		// Starts empty, so a non-200 status, a null body or three failed attempts all return an
		// empty string.
		String responseBody = "";
		int time = 0;
		do {
				try {
					HttpClient httpClient = getHttpClient();
					HttpGet request = new HttpGet(url);
					HttpResponse response = httpClient.execute(request);
					// Any status other than 200 returns at once with the empty body; only an
					// IOException leads to a retry.
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {// 对请求结果进行判断
						HttpEntity entity = response.getEntity();// 获取响应的实体对象
						byte[] bResult = EntityUtils.toByteArray(entity);// 将返回的内容，转为byte数组
						if (null != bResult) {
							// Bytes are decoded as GB2312 whatever charset the response declares.
							responseBody = new String(bResult, "gb2312");// 将byte数组，转为字符串
						}
					}
					return responseBody;// 返回responseBody字符串
				} catch (IOException e) {
					// Trace: the first failure sets time to 1 and sleeps 1 s, the second sets 2
					// and sleeps again, the third sets 3, prints the stack trace and ends the
					// loop, so at most three requests are made.
					if (++time < 3) {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e1) {

						}
					} else {
						e.printStackTrace();
					}
				}

				} while (time < 3);
				return responseBody;
}
	
	/**
	 * 上拉加载更多
	 *
	 */
	private class GetDataTask extends AsyncTask<Void, Void, List<Map<String, Object>>> {

		@Override
		protected List<Map<String, Object>> doInBackground(Void... params) {
			try {
				// Only waits 500 ms and returns the shared list unchanged; the page switch happens
				// in onPostExecute on the main thread.
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}

			return result;
		}

		@Override
		protected void onPostExecute(List<Map<String, Object>> result) {
			// Starting from 0, the first call loads url[1], the second url[2], and the third
			// reaches 3 and only ends the refresh state.
			urlid++;
			if (urlid < 3) {

				// The load-more handler replaces the first-load one before ThreadStart1 starts, so
				// the result updates the existing adapter instead of rebuilding the grid.
				handler = getHandler1();
				ThreadStart1();

			} else {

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
			
			// Pull-down reloads nothing; after the 500 ms wait it only clears the refreshing
			// state.
			mPullRefreshGridView.onRefreshComplete();

			super.onPostExecute(result);
		}
	}
	
}
