/*
 * Shows a pull-to-refresh grid of article entries scraped from an HTML list page, and opens the
 * content screen for a tapped entry. onCreate takes the page address from the launching Intent,
 * and ThreadStart fetches and parses it on a worker thread through http_get and getData. The
 * result reaches the main thread through the handler field, whose first Handler builds the
 * adapter. A footer pull runs GetDataTask, which swaps that field for the appending Handler from
 * getHandler1 and then fetches the next numbered page through ThreadStart1. A header pull only
 * waits and ends the refresh animation; the data list and the handler field are shared between
 * worker threads and the main thread.
 */
package com.telriro.zm4main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telriro.adapter.zxAdapter;
import com.telriro.game.R;
import com.telriro.zm4game.zx_Content;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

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
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class tuYa_MainList extends Activity{
	ListView listview;
	GridView actualListView;
	int pageid=1;
	int fenxicata = 1;
	int displaypage;
	int page = 2;
	Handler handler; 
	Button Btn;
	Drawable drawable;
	private PullToRefreshGridView mPullRefreshGridView;
	private ArrayAdapter<String> mAdapter;
	private LinkedList<String> mListItems;		
	/**
	 * The adapter keeps data itself: getHandler1 appends each later page to it, then calls
	 * notifyDataSetChanged.
	 */
	List<Map<String,Object>> data = new ArrayList<Map<String, Object> >();
	/**
	 * Never filled in this class; both refresh tasks sleep and then return it unchanged.
	 */
	List<Map<String,Object>> result = new ArrayList<Map<String, Object> >();
	private Document doc;
	/**
	 * The initial value is replaced in onCreate by the Intent's "url" extra before any fetch reads
	 * it.
	 */
	private String url = "http://news.4399.com/gonglue/zmxyol/zixun/7203-1.html";
	private String nextpageurl = "";
	private String lastpageurl = "";
	private String tmpurl = "";
	private String title ="";  
	private Matcher m;
	private	ProgressDialog pd;
	private zxAdapter adapter;
	/**
	 * Holds the page that ThreadStart1 fetches; GetDataTask rewrites it with the current urlpage
	 * number before each footer load.
	 */
	String CSDNURL = "http://news.4399.com/gonglue/zmxyol/zixun/7203-1.html";
	/**
	 * Number of the next page for footer loads: it starts at 2 and is incremented after each
	 * footer load is started, so the first footer pull requests page 2 and the next one page 3.
	 */
	private int urlpage = 2;
	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zxmain);
		Intent intent = getIntent();
		url = intent.getStringExtra("url");
		title = "玩家涂鸦";
		TextView title2tv = (TextView) findViewById(R.id.webhtmltitle);
		title2tv.setText(""+title);
		
		mPullRefreshGridView = (PullToRefreshGridView) findViewById(R.id.mygridview);	
		//显示数据
		handler = getHandler();
		ThreadStart();	
     
		mPullRefreshGridView.setOnRefreshListener(new OnRefreshListener<GridView>() {

			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				// Timestamp text for the last-updated label, with abbreviated date and time.
				String label = DateUtils.formatDateTime(tuYa_MainList.this,System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME| DateUtils.FORMAT_SHOW_DATE| DateUtils.FORMAT_ABBREV_ALL);
				// Header pull: sets the header labels and runs DisplayDataTask, which fetches
				// nothing and only ends the animation after 0.5 s.
				if (refreshView.isShownHeader()) {
					mPullRefreshGridView.getLoadingLayoutProxy().setRefreshingLabel("正在刷新");						
					mPullRefreshGridView.getLoadingLayoutProxy().setPullLabel("下拉刷新");
					mPullRefreshGridView.getLoadingLayoutProxy().setReleaseLabel("释放开始刷新");
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("最后更新时间:" + label);	
					new DisplayDataTask().execute();
				}
				
				// Footer pull: sets the footer labels and runs GetDataTask, which starts the fetch
				// of the next page.
				if (refreshView.isShownFooter()) {
					mPullRefreshGridView.getLoadingLayoutProxy().setRefreshingLabel("正在加载");
					mPullRefreshGridView.getLoadingLayoutProxy().setPullLabel("上拉加载更多");
					mPullRefreshGridView.getLoadingLayoutProxy().setReleaseLabel("释放开始加载");
					mPullRefreshGridView.getLoadingLayoutProxy().setLastUpdatedLabel("最后加载时间:" + label);
					new GetDataTask().execute();
				}
			}
		});
	}
	
	/**
	 * Builds the adapter over the current data list and attaches it to the GridView inside the
	 * pull-to-refresh widget; it is called from the first Handler after the initial fetch, even
	 * when that fetch returned zero items.
	 */
	private void initListview(){
		adapter = new zxAdapter(this, data);		
		
    	actualListView = mPullRefreshGridView.getRefreshableView();	  	
    	registerForContextMenu(actualListView);
		actualListView.setAdapter(adapter);
		actualListView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				GridView gridview = (GridView) parent;
				@SuppressWarnings("unchecked")
				Map<String, Object> map = (Map<String, Object>) gridview.getItemAtPosition(position);
				// Each item is a map built by getData, so "url" is the absolute article address
				// and "title" the anchor text; both are passed to zx_Content as extras.
				String url = (String)map.get("url");
		        String title = (String)map.get("title");
		        Log.i("url--page","==="+url);
		     
		        Intent intent =new Intent();
                intent.putExtra("url",url);
                intent.putExtra("title",title);
                intent.setClass(tuYa_MainList.this,zx_Content.class);
                startActivity(intent);
			}	
    	});

		
	}
	
	/**
	 * Fetches a page and decodes its bytes as GB2312. Only an IOException triggers a retry, for up
	 * to 3 attempts with a 1 s sleep between them, after which the stack trace is printed. A
	 * non-200 status, a null body or three failures all return the empty string, which getData
	 * parses into zero items rather than an error.
	 */
	private String http_get(String url) {
		String responseBody = "";
		int time = 0;
		do {
			try {
				HttpClient httpClient = getHttpClient();
				HttpGet httpGet = new HttpGet(url);
				HttpResponse response = httpClient.execute(httpGet);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					byte[] bResult = EntityUtils.toByteArray(response.getEntity());
					if (null == bResult)
						break;
					responseBody = new String(bResult, "gb2312");
				}
				// Any completed response ends the loop, success or not; only exceptions count
				// toward the retries.
				break;
			} catch (IOException e) {					
				time++;
				if (time < 3) {
					try { Thread.sleep(1000); } catch (InterruptedException e1) {}
				} else
					e.printStackTrace();
			}
		} while (time < 3);
		return responseBody;
	}
	
	/**
	 * A fresh client for each attempt, with a 6 s connect timeout and a 30 s read timeout.
	 */
	private HttpClient getHttpClient() {
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 6000);
		HttpConnectionParams.setSoTimeout(httpParams, 30000);
		return new DefaultHttpClient(httpParams);
	}
	
	/**
	 * Runs on a worker thread and turns one list page into maps with title, content, img, url and
	 * date keys, one per li entry; it overwrites the doc field on each call.
	 */
	private List<Map<String, Object>> getData(String url){
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		 //创建网络连接对象（用于连接网络)
		Log.i("url", "==="+url);
		String htmlstring = http_get(url);	   
		doc = Jsoup.parse(htmlstring);		
		// Selected before the filter below; Jsoup elements are live nodes, so removals there still
		// change what each li contains.
		Elements listtitles = doc.select("ul.rlul.rl08.cf>li");	
		// Anchors whose text contains the filter phrase are detached from the document; an li
		// whose only anchor was removed then gets null from first() and is skipped by the catch.
		Elements rev6=doc.select("a:contains(洪荒前传)");//过滤
		 if(!rev6.isEmpty()){
		    	for (Element rev:rev6) {				
		    		rev.remove();
				}	    
		    }   
		 for (Element list : listtitles) {
	    		// A missing anchor or image throws here, for example a NullPointerException from
	    		// first(); the catch skips only that entry, so one malformed li does not fail the
	    		// page.
	    		try{			
			 String listtitle = list.select("a").first().text();
	 		Log.i("listtitle","==="+listtitle);
			 String listcontent = listtitle;
			 String imageurl = "";
			 // Fixed date string, not read from the page.
			 String date = "2015-10-29";
			 // The href is site-relative, so the fixed host is prepended.
			 String listurl = "http://news.4399.com"+list.select("a").first().attr("href");
			 imageurl = list.select("a>img").first().attr("src");
	    		 Map<String, Object> m = new HashMap<String, Object>();
				 m.put("title", listtitle);
				 m.put("content", listcontent);		 
				 m.put("img", imageurl);	
				 m.put("url", listurl);
				 m.put("date", date);
				items.add(m);
				 }catch (Exception e1){e1.printStackTrace();	}	
		 }		
	    
		 Log.i("CSDNURLlalalalllalalalal", "==="+99999+CSDNURL);
		return items;	
	}
	/**
	 * 启动解析线程
	 */
	private void ThreadStart(){
		
        	// A cancelable dialog, dismissed by whichever Handler receives the result.
        	pd = ProgressDialog.show(this, "芝麻开门", "努力加载中……");
 		    pd.setCancelable(true);	
        new Thread(){  
            public void run() {  
                     Message msg = new Message();                      	
                     try {  
                         // Assigned on the worker thread; the main thread reads it only in
                         // initListview, which runs after the message arrives.
                         data = getData(url);
                         // msg.what carries the item count; -1 marks an exception, which the
                         // Handler turns into a failure toast.
                         msg.what = data.size();  
                         }catch (Exception e) {
                        	 e.printStackTrace();
                        	 msg.what = -1;
                        	  }  
                         handler.sendMessage(msg);  
                         }  
                   }.start();  		
	}
	/**
	 * 启动解析线程
	 */
	private void ThreadStart1(){		
    	// Unlike ThreadStart, this shows no dialog and does not assign data on the worker thread.
    	new Thread(){  
           public void run() {  
                 	Message	 msg = new Message();                      	
                    	try { 
                    		 Log.i("up lalalalllalalalal", "==="+99999);
                        	 // the page goes to the main thread, which appends it to the list
                        	 msg.obj = getData(CSDNURL);
                            msg.what = ((List<?>) msg.obj).size();  
                            	}catch (Exception e) {
                            		e.printStackTrace();
                             		msg.what = -1;} 
                      handler.sendMessage(msg);  
                 }  
         }.start(); 		
	}
	
	/**
	 * 解析完成后执行此方法
	 */
	private Handler getHandler(){
		return new Handler(){
	      	   public void handleMessage(Message msg){
	      		 pd.dismiss();
	      		 		// Only a negative what means failure; zero items still build an empty
	      		 		// grid.
	      		 		if(msg.what < 0)
			        	   Toast.makeText(tuYa_MainList.this, "数据获取失败",Toast.LENGTH_SHORT).show();
			           else{
			        	   initListview();
			           }
	      	      }
		};
	}
	/**
	 * 解析完成后执行此方法
	 */
	private Handler getHandler1(){
		// Handles footer loads. The grid already exists, so it appends the page in msg.obj,
		// refreshes the adapter and ends the pull animation.
		return new Handler(){
	      	   public void handleMessage(Message msg){
	      		 pd.dismiss();
	      		 		if(msg.what < 0)
			        	   Toast.makeText(tuYa_MainList.this, "数据获取失败",Toast.LENGTH_SHORT).show();
			           else{
			        	   // Appending here, on the main thread, keeps every change to data on the
			        	   // thread that draws the grid.
			        	   data.addAll((List<Map<String, Object>>) msg.obj);
			        	   adapter.notifyDataSetChanged();
			        	    mPullRefreshGridView.onRefreshComplete();  
			           }
	      	      }
		};
	}
	/**
	 * Header refresh: sleeps 0.5 s in the background, ignores its result and ends the pull
	 * animation, leaving the grid content unchanged.
	 */
	private class DisplayDataTask extends AsyncTask<Void, Void, List<Map<String, Object>>>{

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
			Log.i("DisplayDataTask","===0000000000000000000000000");
			mPullRefreshGridView.onRefreshComplete();
			super.onPostExecute(result);
		}

	}
	/**
	 * The 1 s sleep only delays the work; the real fetch starts from onPostExecute on the main
	 * thread.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, List<Map<String, Object>>> {

		@Override
		protected List<Map<String, Object>> doInBackground(Void... params) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}

			return result;
		}

		@Override  
		protected void onPostExecute(List<Map<String, Object>> result) {
			// No next page before the first one is shown.
			if (adapter == null) {
				mPullRefreshGridView.onRefreshComplete();
				return;
			}
			CSDNURL = "http://news.4399.com/gonglue/zmxy4/yuanchuang/42589-"+ urlpage +".html";
			// The Handler is swapped before the thread starts, so the page's message is appended
			// instead of rebuilding the grid; every later message uses the appending Handler.
			handler = getHandler1();
			ThreadStart1();	
			// Incremented after the thread starts; the thread reads CSDNURL, which is already set,
			// so this change does not affect the current load.
			urlpage++;
			super.onPostExecute(result);
			
		}
	}
	
	public void BackHandle(View v){
		this.finish();
	}


	/**
	 * Starts MainActivity, then finishes this screen so it is not left on the back stack.
	 */
	public void HomeHandle(View v) {
		Intent intent = new Intent();
		intent.setClass(this, MainActivity.class);		
		startActivity(intent);
		this.finish();
	}
    

}
