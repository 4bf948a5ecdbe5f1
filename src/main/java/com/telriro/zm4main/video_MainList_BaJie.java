/*
 * Loads video entries scraped from one HTML page into a grid. onCreateView inflates the layout
 * once and starts ThreadStart. Its thread fetches and parses the page in getData, stores the list
 * in data and posts the size to a main-thread Handler, which on success calls initListview to
 * attach a videoAdapter over data. getData appends to the field result and returns that field, so
 * data and result end up as one list object. ThreadStart1, getHandler1 and GetDataTask follow the
 * same urlid scheme as video_MainList_All1 but re-parse the same page into that shared list.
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
 * Same layout as video_MainList_All1, but getData always loads one fixed page and no pull is set up.
 */
public class video_MainList_BaJie extends Fragment {

    /**
     * Shown by ThreadStart and dismissed by whichever handler receives the fetch result.
     */
    private ProgressDialog pd;
	private videoAdapter adapter;

    private String html;
    private String body;

    private String myurl;

    /**
     * Created on the main thread in onCreateView, so messages from the fetch threads are handled
     * on the UI thread.
     */
    Handler handler;
    private Document doc;

  
    /**
     * Read by both fetch threads as an index into url, although getData does not use the URL it
     * receives; GetDataTask raises it and stops fetching at 3.
     */
    int urlid=0;

    private View view;
    

    public DBManager dbHelper;
	Cursor cursor;
	private Activity mActivity = null;	
	
 GridView gridview;
	
    private PullToRefreshGridView mPullRefreshGridView;
    
    String url[] = {"http://v.4399pk.com/zmxyol/list_page_1.htm"
    				,"http://v.4399pk.com/zmxyol/list_page_2.htm"
    				,"http://v.4399pk.com/zmxyol/list_page_3.htm"
					};	
    /**
     * The same list object as result after any fetch, because getData returns that field.
     */
    List<Map<String,Object>> data;
    List<Map<String,Object>> result=new ArrayList<Map<String,Object>>();   

    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mActivity=getActivity();
        // The view is kept across onCreateView calls, so inflation and the first fetch run once
        // per fragment instance.
        if(view==null){
            view = inflater.inflate(R.layout.video_main,null);
            // Must come before ThreadStart, because the fetch thread posts to this field.
            handler= getHandler();
            ThreadStart();
        }
        // A kept view may still hang under the previous container, and a view can have only one
        // parent, so it is detached first.
        ViewGroup p = (ViewGroup)view.getParent();
        if(p!=null){
            p.removeView(view);
        }
        return view;
    }
   
    
    private void ThreadStart() {
        pd = ProgressDialog.show(mActivity, "芝麻开门", "狗狗奔跑中……");
        pd.setCancelable(true);
        new Thread() {

            public void run() {

                Message msg=new Message();
                try {

                	// myurl only reaches the log line in getData; the page fetched is fixed.
                	myurl=url[urlid];
    				data=getData(myurl);
    				// An empty page gives 0, which the handler still treats as success; any
    				// exception, for example after a null from first(), gives -1.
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
    				// Each call adds the page's entries again to the list shared by data, result
    				// and the adapter.
    				data=getData(myurl);
    				msg.what = data.size();
                }catch(Exception e){
                    e.printStackTrace();
                    msg.what = -1;
                }

                handler.sendMessage(msg);
            }

        }.start();
    }
    
    private List<Map<String,Object>> getData(String strurl) {
    	Log.i("url","==="+strurl);
    	// strurl is logged, but the request always goes to this one page.
    	String htmlstring=http_get("http://v.4399pk.com/zmxyol/list_new_21702.htm");
		doc = Jsoup.parse(htmlstring);	
    	// Each direct li child of ul.sp_list is one entry; an entry missing a>p, a>img or a makes
    	// first() return null, and the next call throws.
    	Elements lists=doc.select("ul.sp_list>li");
		for (Element list:lists){
			
		String name=list.select("a>p").first().text();
		String imgurl=list.select("a>img").first().attr("src");
		String url="http://news.4399.com/"+list.select("a").first().attr("href");
			Log.i("name==","=="+name);
			Log.i("imgurl==","=="+imgurl);
			Log.i("url==","=="+url);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("name", name);
		map.put("imgurl", imgurl);
		map.put("url", url); 
		// Entries go into the field result rather than a new list, so repeated calls grow one
		// list: a page of 10 entries leaves 20 after a second call.
		result.add(map);		
		}
		return result;
    }
    
    private Handler getHandler() {
        return new Handler() {
            // 重写消息处理函数
            public void handleMessage(Message msg) {
                // The fetch may finish after the fragment is detached, so nothing is touched then.
                if (!isAdded()) return;
                pd.dismiss();
                if (msg.what < 0) {
                    Toast.makeText(mActivity, "数据获取失败", Toast.LENGTH_SHORT).show();
                }
                else {                
                	// No success toast here; data already holds the list when the message arrives.
                	initListview();
                }
            }
        };
    }
    
    private Handler getHandler1() {
        return new Handler() {
            // 重写消息处理函数
            public void handleMessage(Message msg) {
                pd.dismiss();
                if (msg.what < 0) {
                    Toast.makeText(mActivity, "数据获取失败", Toast.LENGTH_SHORT).show();
                }
                else {                
                	// No append is needed, because ThreadStart1's getData call already grew the
                	// list the adapter holds.
                	adapter.notifyDataSetChanged();
    	            mPullRefreshGridView.onRefreshComplete(); 
                }
            }
        };
    }
    
 private void initListview(){		
		// The adapter wraps data directly, so later additions to that list show after
		// notifyDataSetChanged.
		adapter = new videoAdapter(mActivity,data);
 		GridView actualListView=(GridView)view.findViewById(R.id.mygridview);
 		
 		actualListView.setVerticalSpacing(10);
 		actualListView.setHorizontalSpacing(10);
 		registerForContextMenu(actualListView);
 		actualListView.setAdapter(adapter);
 		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

 			@Override
 			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
 				  String name;
 				  GridView gridview = (GridView)parent;
 				  @SuppressWarnings("unchecked")
 				  Map<String, Object> info = (Map<String, Object>) gridview.getItemAtPosition(position);
 				   name =(String) info.get("name");

 				  Log.i("imgname","==="+name);
 				
 			}});
 	}
//获取网页内容
private String http_get(String url) {
	// Stays empty on a non-200 status or once all tries fail.
	String responseBody = "";
	int time = 0;
	do {
		try {
			HttpClient httpClient = getHttpClient();
			HttpGet httpGet = new HttpGet(url);
			HttpResponse httpResponse = httpClient.execute(httpGet);
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			// A non-200 status leaves through break without a retry.
			if (statusCode == HttpStatus.SC_OK) {
				byte[] bResult = EntityUtils.toByteArray(httpResponse.getEntity());
				if (bResult != null) {
					// The body is decoded as gb2312 regardless of the declared charset.
					responseBody = new String(bResult, "gb2312");
				}
			}
			break;
		} catch (IOException e) {
			// Up to three tries, with 1000 ms between them after each of the first two
			// IOExceptions; time=3 ends the loop.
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
	// 6000 ms to connect and 30000 ms per read; a fresh client is built for every try.
	HttpConnectionParams.setConnectionTimeout(httpParams, 6000);
	HttpConnectionParams.setSoTimeout(httpParams, 30000);	
	return new DefaultHttpClient(httpParams);
}

/**
 * After a 500 ms pause, onPostExecute raises urlid and refetches while it is below 3; otherwise it
 * only ends the refresh.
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
		// The handler swap comes before ThreadStart1, so the result goes to the paging handler.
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
 * Waits 500 ms, then only closes the refresh indicator without reloading.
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
