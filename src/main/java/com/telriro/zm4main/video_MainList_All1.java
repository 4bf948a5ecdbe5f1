/*
 * Loads video entries scraped from paged HTML into a pull-to-refresh grid, one page per fetch.
 * onCreateView inflates the layout once and starts a background thread. That thread downloads the
 * first page with http_get, parses it in getData and posts the item count to a main-thread
 * Handler, which builds the grid in initListview. Pulling up the footer runs GetDataTask, which
 * advances urlid, swaps the handler field for the paging handler and starts ThreadStart1, whose
 * message carries the new page in obj. Pulling down the header only closes the refresh indicator
 * after a short delay. Each fetch thread posts to whatever the handler field holds when it
 * finishes, so the field must be set before the thread starts.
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
import android.text.format.DateUtils;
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
import com.handmark.pulltorefresh.library.PullToRefreshBase;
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

public class video_MainList_All1 extends Fragment {

    /**
     * Shown by ThreadStart for the first load only and dismissed by both handlers; later page
     * loads show no dialog.
     */
    private ProgressDialog pd;
	private videoAdapter adapter;

    private String html;
    private String body;

    private String myurl;

    /**
     * Created on the main thread in onCreateView, so its handleMessage runs on the UI thread;
     * fetch threads read this field only when sending.
     */
    Handler handler;
    private Document doc;

  
    /**
     * Index into url of the page last requested: 0 for the first load, then raised by one per
     * pull-up, so 1 and 2 load the later pages and 3 or more loads nothing.
     */
    int urlid=0;

    private View view;
    

    public DBManager dbHelper;
	Cursor cursor;
	private Activity mActivity = null;	
	
    private PullToRefreshGridView mPullRefreshGridView;
    
    String url[] = {"http://v.4399pk.com/zmxyol/list_page_1.htm"
    				,"http://v.4399pk.com/zmxyol/list_page_2.htm"
    				,"http://v.4399pk.com/zmxyol/list_page_3.htm"
					};	
    /**
     * Set to the first page's list by the first fetch thread and handed to the adapter; later
     * pages are added to it in place, so the adapter sees them.
     */
    List<Map<String,Object>> data;
    List<Map<String,Object>> result=new ArrayList<Map<String,Object>>();   

    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mActivity=getActivity();
        // The view is kept across onCreateView calls, so inflation and the first fetch run once
        // per fragment instance and a returning user sees the grid already loaded.
        if(view==null){
            view = inflater.inflate(R.layout.video_main,null);
            // Must come before ThreadStart, because the fetch thread posts to this field.
            handler= getHandler();
            ThreadStart();
        }
        // A kept view may still hang under the previous container, and a view can have only one
        // parent, so it is detached before being returned for reattachment.
        ViewGroup p = (ViewGroup)view.getParent();
        if(p!=null){
            p.removeView(view);
        }
        return view;
    }
   
    
    private void ThreadStart() {
        // Cancelable; the handler dismisses it when the fetch ends, whether it succeeded or
        // failed.
        pd = ProgressDialog.show(mActivity, "芝麻开门", "狗狗奔跑中……");
        pd.setCancelable(true);
        new Thread() {

            public void run() {

                Message msg=new Message();
                try {

                	// Runs off the UI thread; any exception from getData, such as a null from
                	// first() on an entry missing a tag, becomes what=-1.
                	myurl=url[urlid];
    				data=getData(myurl);
    				// The count rides in what, so an empty page gives 0 and still takes the
    				// success branch in the handler.
    				msg.what = data.size();
                }catch(Exception e){
                    e.printStackTrace();
                    msg.what = -1;
                }

                handler.sendMessage(msg);
            }

        }.start();
    }
    
private void ThreadStart1() {
        new Thread() {

            public void run() {

                Message msg=new Message();
                try {

                	myurl=url[urlid];
    				// Unlike ThreadStart, the page goes into obj and data is left alone; the
    				// paging handler appends it on the UI thread.
    				msg.obj=getData(myurl);
    				msg.what = ((List<?>) msg.obj).size();
                }catch(Exception e){
                    e.printStackTrace();
                    msg.what = -1;
                }

                handler.sendMessage(msg);
            }

        }.start();
    }
    
    /**
     * Turns every li under ul.sp_list into a map with name, imgurl and url, in a new list for
     * each call; the paging handler appends it to the adapter's list.
     */
    private List<Map<String,Object>> getData(String strurl) {
    	Log.i("url","==="+strurl);
    	List<Map<String,Object>> result=new ArrayList<Map<String,Object>>();
    	// http_get returns an empty string after failure, so an unreachable page parses to an
    	// empty document and yields an empty list, not an exception.
    	String htmlstring=http_get(strurl);
		doc = Jsoup.parse(htmlstring);	
    	// Each direct li child of ul.sp_list is one entry; first() gives null when an entry lacks
    	// a>p, a>img or a, and the next call then throws, losing the whole page.
    	Elements lists=doc.select("ul.sp_list>li");
		for (Element list:lists){
			
		String name=list.select("a>p").first().text();
		String imgurl=list.select("a>img").first().attr("src");
		// The href is appended to a fixed host prefix, so it is treated as a path relative to that
		// host.
		String url="http://news.4399.com/"+list.select("a").first().attr("href");
			Log.i("name==","=="+name);
			Log.i("imgurl==","=="+imgurl);
			Log.i("url==","=="+url);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("name", name);
		map.put("imgurl", imgurl);
		map.put("url", url); 
		result.add(map);		
		}
		return result;
    }
    
    private Handler getHandler() {
        return new Handler() {
            // 重写消息处理函数
            public void handleMessage(Message msg) {
                if (!isAdded()) return;
                pd.dismiss();
                if (msg.what < 0) {
                    Toast.makeText(mActivity, "数据获取失败", Toast.LENGTH_SHORT).show();
                }
                else {
                   Toast.makeText(mActivity,
                            "huhu获取成功", Toast.LENGTH_SHORT).show();
                    // data was assigned by the fetch thread before it sent the message, so
                    // initListview can wrap it.
                    initListview();
                }
            }
        };
    }
    
    /**
     * Handler for later pages. It appends the page in msg.obj to the adapter's list and notifies
     * the adapter.
     */
    private Handler getHandler1() {
        return new Handler() {
            // 重写消息处理函数
            public void handleMessage(Message msg) {
                pd.dismiss();
                if (msg.what < 0) {
                    Toast.makeText(mActivity, "数据获取失败", Toast.LENGTH_SHORT).show();
                    // The footer indicator is closed on failure too, so the grid does not stay in
                    // its loading state.
                    mPullRefreshGridView.onRefreshComplete();
                }
                else {                
                	// The cast matches the List that ThreadStart1 put in obj; appending in place
                	// keeps the adapter's list reference, so notifyDataSetChanged shows the new
                	// rows.
                	data.addAll((List<Map<String,Object>>) msg.obj);
                	adapter.notifyDataSetChanged();
    	            mPullRefreshGridView.onRefreshComplete(); 
                }
            }
        };
    }
    
    private void initListview(){
    	
    	Log.i("data","kakakkakakakkakakaka");
    	
    	// mPullRefreshGridView is first assigned here, so the tasks and the paging handler depend
    	// on initListview having run.
    	mPullRefreshGridView=(PullToRefreshGridView)view.findViewById(R.id.mygridview);
    	
		mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>(){


		
		@Override
		public void onRefresh(PullToRefreshBase<GridView> refreshView) {
            
            // Current date and time in abbreviated form, used in the last-updated label.
            String label = DateUtils.formatDateTime(mActivity, System.currentTimeMillis(),
                    DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                            | DateUtils.FORMAT_ABBREV_ALL);
            // 下拉刷新
            
            if (refreshView.isShownHeader()) {   

                mPullRefreshGridView.getLoadingLayoutProxy()
						.setRefreshingLabel("正在刷新");   
			
               mPullRefreshGridView.getLoadingLayoutProxy().setPullLabel("下拉刷新");    

                 mPullRefreshGridView.getLoadingLayoutProxy().setReleaseLabel(
						"释放开始刷新");    

                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("最后更新时间:"+label);
                new DisplayDataTask().execute();      
                
            }
            // A footer pull loads the next page through GetDataTask.
            if (refreshView.isShownFooter()) { 
            	 mPullRefreshGridView.getLoadingLayoutProxy()
					.setRefreshingLabel("正在加载");

          		mPullRefreshGridView.getLoadingLayoutProxy().setPullLabel(
				"上拉加载更多");

          		mPullRefreshGridView.getLoadingLayoutProxy().setReleaseLabel(
			           "释放开始加载");
           	 mPullRefreshGridView.getLoadingLayoutProxy().setLastUpdatedLabel("最后加载时间:"+label);
           	 new GetDataTask().execute();          
            }
			
		}
		

		
	});
	   
    	
		 Log.i("data",""+data);
		// The adapter holds data, to which the paging handler appends each later page.
		adapter = new videoAdapter(mActivity,data);
		// The adapter and listeners go on the inner GridView, not on the pull-to-refresh wrapper.
		GridView actualListView = mPullRefreshGridView.getRefreshableView();
		
		actualListView.setVerticalSpacing(10);
		actualListView.setHorizontalSpacing(10);
		registerForContextMenu(actualListView);
		actualListView.setAdapter(adapter);
		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				  String name;
				  GridView gridview = (GridView)parent;
				  // The cast relies on the adapter's getItem returning the row map; a click only
				  // logs the entry's name.
				  @SuppressWarnings("unchecked")
				  Map<String, Object> info = (Map<String, Object>) gridview.getItemAtPosition(position);
				   name =(String) info.get("name");

				  Log.i("imgname","==="+name);
				
			}});

    }
//获取网页内容
private String http_get(String url) {
	// Stays empty unless a 200 response with a body arrives.
	String responseBody = "";
	int time = 0;
	do {
		try {
			HttpClient httpClient = getHttpClient();
			HttpGet httpGet = new HttpGet(url);
			HttpResponse httpResponse = httpClient.execute(httpGet);
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			// A non-200 status still leaves through break, so only an IOException is retried.
			if (statusCode == HttpStatus.SC_OK) {
				byte[] bResult = EntityUtils.toByteArray(httpResponse.getEntity());
				if (bResult != null) {
					// The body is decoded as gb2312 whatever charset the response declares.
					responseBody = new String(bResult, "gb2312");
				}
			}
			break;
		} catch (IOException e) {
			// Up to three attempts: failures one and two each wait 1000 ms, and the third prints
			// the trace, leaving time=3, which ends the loop with the empty body.
			time++;
			if (time < 3) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException ie) {
				}
			} else {
				e.printStackTrace();
			}
		}
	} while (time < 3);
	return responseBody;
}
private HttpClient getHttpClient() {
	HttpParams httpParams = new BasicHttpParams();	
	// 6000 ms to connect and 30000 ms per socket read; a new client is built for every attempt.
	HttpConnectionParams.setConnectionTimeout(httpParams, 6000);
	HttpConnectionParams.setSoTimeout(httpParams, 30000);	
	return new DefaultHttpClient(httpParams);
}

/**
 * After a 500 ms pause on a worker thread, onPostExecute runs on the UI thread and starts the next
 * page fetch.
 */
private class GetDataTask extends AsyncTask<Void, Void, List<Map<String,Object>>> {
	
	@Override
	protected List<Map<String,Object>> doInBackground(Void... params) {
		// Simulates a background job.
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
		}
		return result;
	}
	@Override
	protected void onPostExecute(List<Map<String,Object>> results)
    {   
		// urlid advances before the fetch: pulls one and two load url[1] and url[2], and the third
		// reaches urlid=3 and only closes the indicator. The handler swap precedes the thread
		// start, so the page reaches the paging handler.
		urlid++;
		if(urlid<3){
			handler=getHandler1();
			ThreadStart1();
		}
		else{
			mPullRefreshGridView.onRefreshComplete(); 
		}
        super.onPostExecute(results);
    }
	
}

/**
 * Only a 500 ms delay before closing the header indicator; the grid's contents are not reloaded.
 */
private class DisplayDataTask extends AsyncTask<Void, Void, List<Map<String,Object>>> {
	
	@Override
	protected List<Map<String,Object>> doInBackground(Void... params) {
		// Simulates a background job.
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
		}
		return result;
	}
	@Override
	protected void onPostExecute(List<Map<String,Object>> results)
    {   
		Log.i("DisplayDataTask", "===0000000000000000000000000");
		mPullRefreshGridView.onRefreshComplete(); 
        super.onPostExecute(results);
    }
	
}

}
