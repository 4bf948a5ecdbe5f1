/*
 * Shows a pull-to-refresh grid of news items scraped from HTML list pages. onCreate picks the
 * title and charset from the "pageid" extra and starts a worker that downloads and parses the
 * first page. A main-thread Handler then builds a zxAdapter over the shared data list. A header
 * pull only closes the indicator after a delay. A footer pull builds the next page URL from pageid
 * and urlpage, swaps in a second handler that appends the parsed items to that same list, and
 * starts another worker. Tapping an item opens zx_Content with its url and title.
 */
package com.telriro.zm4main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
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
import java.util.List;
import java.util.Map;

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

/**
 * Grid of news items: the 4399 news (pageid 1), the 4399 tips (pageid 2), or the leiphone list (no
 * pageid). The first page is the "url" extra; pulling the footer appends the next page of that
 * series.
 */
public class zx_MainList extends Activity{
	GridView actualListView;
	/**
	 * The values 1 and 2 select one HTML layout and gb2312. Any other value, including the 0 that
	 * a missing extra gives, selects the other layout and UTF-8.
	 */
	int pageid = 0;
	Handler handler; 
	private PullToRefreshGridView mPullRefreshGridView;
	List<Map<String,Object>> data = new ArrayList<Map<String, Object> >();
	List<Map<String,Object>> result = new ArrayList<Map<String, Object> >();
	private Document doc;
	private String url = "";
	private String title = "";
	// 4399 pages are gb2312, the leiphone pages UTF-8
	private String charset = "utf-8";
	private	ProgressDialog pd;
	private zxAdapter adapter;
	/**
	 * Written on the main thread in GetDataTask.onPostExecute, then read by the worker that
	 * ThreadStart1 starts.
	 */
	String CSDNURL = "";
	/**
	 * The page number of the next footer request. The first page comes from the url extra, so
	 * counting starts at 2 and rises by one on each footer pull.
	 */
	private int urlpage = 2;
	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zxmain);
		Intent intent = getIntent();
		url = intent.getStringExtra("url");
		// A missing extra gives 0, which falls to the default branch below.
		pageid = intent.getIntExtra("pageid", 0);
		switch (pageid) {
		case 1:
			title = "游戏资讯";
			charset = "gb2312";
			break;
		case 2:
			title = "玩家心得";
			charset = "gb2312";
			break;
		default:
			title = "业界资讯";
			break;
		}
		TextView title2tv = (TextView) findViewById(R.id.webhtmltitle);
		title2tv.setText(""+title);
		
		mPullRefreshGridView = (PullToRefreshGridView) findViewById(R.id.mygridview);	
		//显示数据
		handler = getHandler();
		ThreadStart();	
     
		mPullRefreshGridView.setOnRefreshListener(new OnRefreshListener<GridView>() {

			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				String label = DateUtils.formatDateTime(zx_MainList.this,System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME| DateUtils.FORMAT_SHOW_DATE| DateUtils.FORMAT_ABBREV_ALL);
				// A header pull reloads nothing: it relabels the indicator and closes it after
				// DisplayDataTask's delay.
				if (refreshView.isShownHeader()) {
					mPullRefreshGridView.getLoadingLayoutProxy().setRefreshingLabel("正在刷新");						
					mPullRefreshGridView.getLoadingLayoutProxy().setPullLabel("下拉刷新");
					mPullRefreshGridView.getLoadingLayoutProxy().setReleaseLabel("释放开始刷新");
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("最后更新时间:" + label);	
					new DisplayDataTask().execute();
				}
				
				// A footer pull fetches the next page through GetDataTask, which builds the page
				// URL once its delay ends.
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
	 * Called only by the first handler. The adapter keeps the data list itself, so items appended
	 * to data later appear after notifyDataSetChanged.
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
				String url = (String)map.get("url");
		        String title = (String)map.get("title");
		        Log.i("url--page","==="+url);
		     
		        Intent intent =new Intent();
                intent.putExtra("url",url);
                intent.putExtra("title",title);
                intent.setClass(zx_MainList.this,zx_Content.class);
                startActivity(intent);
			}	
    	});
	}
	
	/**
	 * Makes up to three attempts. Each IOException adds one to time and, while time is below 3,
	 * waits one second before trying again; the third failure prints the trace and returns "".
	 * Example: fail, fail, succeed gives two one-second waits, then the decoded body. A non-200
	 * status or a null entity leaves the loop at once and returns "" without retrying.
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
					// The bytes are decoded with the charset chosen from pageid, not with any
					// charset the response declares.
					responseBody = new String(bResult, charset);
				}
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
	
	private HttpClient getHttpClient() {
		HttpParams httpParams = new BasicHttpParams();
		// A new client is built for each attempt, with a 6 s connect timeout and a 30 s read
		// timeout.
		HttpConnectionParams.setConnectionTimeout(httpParams, 6000);
		HttpConnectionParams.setSoTimeout(httpParams, 30000);
		return new DefaultHttpClient(httpParams);
	}
	
	/**
	 * Returns the items of one page in a new list. 4399 pages: li of ul.rlul.rl08.cf, as tuYa_MainList
	 * reads them. The leiphone page: li of ul.list, each with an a (href, title), an img and a
	 * span.date.
	 */
	private List<Map<String, Object>> getData(String url){
		// A new list is returned on each call, so the first load can replace data while later
		// pages are appended to it.
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		Log.i("url", "==="+url);
		String htmlstring = http_get(url);	   
		// An empty body parses to a document with no matching li, so getData returns an empty list
		// rather than throwing.
		doc = Jsoup.parse(htmlstring);
		if (pageid == 1 || pageid == 2) {
			Elements listtitles = doc.select("ul.rlul.rl08.cf>li");
			for (Element list : listtitles) {
				try{
					// An li that lacks a link or an image makes first() null and throws inside the
					// try, so only that li is skipped and the others are kept.
					String listtitle = list.select("a").first().text();
					// The href is treated as a path on the site and joined to its host.
					String listurl = "http://news.4399.com"+list.select("a").first().attr("href");
					String imageurl = list.select("a>img").first().attr("src");
					Map<String, Object> m = new HashMap<String, Object>();
					m.put("title", listtitle);
					m.put("content", listtitle);
					m.put("img", imageurl);
					m.put("url", listurl);
					// Every item of these pages gets the same fixed date string, because the date
					// is not read from the page.
					m.put("date", "2015-10-29");
					items.add(m);
				}catch (Exception e1){e1.printStackTrace();	}
			}
		} else {
			Elements listtitles = doc.select("ul.list>li");
			for (Element list : listtitles) {
				try{
					// In this layout the title comes from the link's title attribute, not its
					// text, and an li without span.date is skipped.
					String listtitle = list.select("a").first().attr("title");
					String listurl = list.select("a").first().attr("href");
					String imageurl = list.select("img").first().attr("src");
					String date = list.select("span.date").first().text();
					Map<String, Object> m = new HashMap<String, Object>();
					m.put("title", listtitle);
					m.put("content", listtitle);
					m.put("img", imageurl);
					m.put("url", listurl);
					m.put("date", date);
					items.add(m);
				}catch (Exception e1){e1.printStackTrace();	}
			}
		}
		return items;	
	}

	private void ThreadStart(){
        pd = ProgressDialog.show(this, "芝麻开门", "努力加载中……");
        pd.setCancelable(true);	
        new Thread(){  
            public void run() {  
                     Message msg = new Message();                      	
                     try {  
                         // data is replaced on the worker thread; the handler reads it on the main
                         // thread only after sendMessage.
                         data = getData(url);
                         // The item count is sent, so a page with no items still builds an empty
                         // grid; only an exception sends -1.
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
	 * Leaves data alone and passes the parsed page in msg.obj, so the append happens on the UI
	 * thread in getHandler1.
	 */
	private void ThreadStart1(){		
    	new Thread(){  
           public void run() {  
                 	Message	 msg = new Message();                      	
                    	try { 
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
	
	private Handler getHandler(){
		return new Handler(){
	      	   public void handleMessage(Message msg){
	      		 // Dismisses the dialog shown by ThreadStart, on failure as well as on success.
	      		 pd.dismiss();
	      		 		if(msg.what < 0)
			        	   Toast.makeText(zx_MainList.this, "数据获取失败",Toast.LENGTH_SHORT).show();
			           else{
			        	   initListview();
			           }
	      	      }
		};
	}

	private Handler getHandler1(){
		return new Handler(){
	      	   public void handleMessage(Message msg){
	      		 pd.dismiss();
	      		 		if(msg.what < 0)
			        	   Toast.makeText(zx_MainList.this, "数据获取失败",Toast.LENGTH_SHORT).show();
			           else{
			        	   // Appends in place to the list the adapter already holds, so
			        	   // notifyDataSetChanged shows the new items below the old ones.
			        	   data.addAll((List<Map<String, Object>>) msg.obj);
			        	   adapter.notifyDataSetChanged();
			        	    mPullRefreshGridView.onRefreshComplete();  
			           }
	      	      }
		};
	}
	/**
	 * Sleeps 500 ms off the UI thread, then closes the indicator in onPostExecute; the returned
	 * list is not used.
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
			mPullRefreshGridView.onRefreshComplete();
			super.onPostExecute(result);
		}

	}
	/**
	 * Sleeps one second in the background, then does all its real work in onPostExecute on the UI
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
			// The first footer pull asks for page 2 of the series it was started with.
			switch (pageid) {
			case 1:
				CSDNURL = "http://news.4399.com/gonglue/zmxyol/zixun/7203-"+ urlpage +".html";
				break;
			case 2:
				CSDNURL = "http://news.4399.com/gonglue/zmxyol/xinde/7204-"+ urlpage +".html";
				break;
			default:
				CSDNURL = "http://www.leiphone.com/category/zixun/page/"+ urlpage;
				break;
			}
			// The handler is swapped before the worker starts, so that worker's message reaches
			// the append handler.
			handler = getHandler1();
			ThreadStart1();	
			// Raised after the URL is built, so successive footer pulls request pages 2, 3, 4 and
			// so on; a failed fetch does not lower it.
			urlpage++;
			super.onPostExecute(result);
		}
	}
	
	public void BackHandle(View v){
		this.finish();
	}

	/**
	 * Opens MainActivity and finishes this screen.
	 */
	public void HomeHandle(View v) {
		Intent intent = new Intent();
		intent.setClass(this, MainActivity.class);		
		startActivity(intent);
		this.finish();
	}
}
