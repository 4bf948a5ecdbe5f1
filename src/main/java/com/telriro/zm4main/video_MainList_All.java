/*
 * Scrapes video entries from a fixed set of three list pages and shows them in a grid inside a
 * Fragment. The first onCreateView inflates the layout and starts ThreadStart, whose worker thread
 * calls getData. getData walks from the page index urlid to the last page and appends every entry
 * to the shared result list; the handler field then builds the grid on the main thread. The cached
 * view is reused on later onCreateView calls, so the fetch runs once per fragment instance.
 * GetDataTask and getHandler1 form a load-more path that advances urlid and refreshes the adapter
 * over the same list.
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
import android.widget.AdapterView.OnItemClickListener;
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

public class video_MainList_All extends Fragment {
	/**
	 * After the first load this is the same list object as result, so entries appended to result
	 * show up through the adapter.
	 */
	List<Map<String, Object>> data ;	
	Cursor cursor;
	Handler handler;
	/**
	 * Index into url of the next page to fetch; getData advances it once per page, so a call
	 * starting at 0 ends with it at 3.
	 */
	int urlid = 0;
	public DBManager dbHelper;
	private ProgressDialog pd;
	private PullToRefreshGridView mPullRefreshGridView;
	private Activity mActivity = null;
	private View view = null;
	private videoAdapter adapter;	
	private Document doc;
	private String html;
	private String body;
	 private String myurl;
	 /**
	  * Three page addresses read by index; getData and GetDataTask both stop at index 3.
	  */
	 String [] url = new String [] 
			            {"http://v.4399pk.com/zmxyol/list_page_1.htm",
		                "http://v.4399pk.com/zmxyol/list_page_2.htm",
			            "http://v.4399pk.com/zmxyol/list_page_3.htm",
			            };
	List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.d("mark", "onCreate()--------->" + "news Fragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d("mark", "onPause()--------->" + "news Fragment");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d("mark", "onCreateView()--------->" + "news Fragment");
		mActivity = getActivity();
		// Inflates and fetches only on the first call; the view and its grid are kept when the
		// fragment's view is recreated.
		if (view == null) {
			view = inflater.inflate(R.layout.video_main, null);
		
			//显示数据
			handler = getHandler();
			ThreadStart();	
		}

		// A View can have only one parent, so detaching the cached view from its old container
		// lets it be added again without an IllegalStateException.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		
		
		return view;
	}
	
	/**
	 * 启动解析线程
	 */
	private void ThreadStart(){
		
    	// Uses the Activity captured in onCreateView as the dialog context.
    	pd = ProgressDialog.show(mActivity, "芝麻开门", "狗狗奔跑中……");
		    pd.setCancelable(true);	
    new Thread(){  
        public void run() {  
                 Message msg = new Message();                      	
                 try {  
                	 // myurl is only logged by getData; urlid decides which pages are fetched.
                	 myurl  = url[urlid];
                     data = getData(myurl);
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
    	// Same fetch as ThreadStart but without a dialog; the result goes to whichever Handler is
    	// in the handler field when the message is sent.
    	new Thread(){  
           public void run() {  
                 	Message	 msg = new Message();                      	
                    	try { 
                    		 myurl  = url[urlid];
                        	 data = getData(myurl);                        	
                            msg.what = data.size();  
                            	}catch (Exception e) {
                            		e.printStackTrace();
                             		msg.what = -1;} 
                      handler.sendMessage(msg);  
                 }  
         }.start(); 		
	}
	/**
	 * Fetches pages url[urlid] through url[2] in order and parses each li of ul.sp_list into a map
	 * with name, imgurl and url, appended to result. With urlid 0 it loads all three pages and
	 * leaves urlid at 3. There is no per-item catch, so a missing element throws out of getData
	 * and the caller sends -1; entries added before the failure stay in result.
	 */
	private List<Map<String, Object>> getData(String strurl){

		Log.i("url", "==="+ strurl);
		for (int i = urlid; i < 3; i++) {
			String htmlstring = http_get(url[i]);
			doc = Jsoup.parse(htmlstring);
			Elements lists = doc.select("ul.sp_list>li");	
			for (Element list:lists ) {
				String name = list.select("a>p").first().text();
				String imgurl = list.select("a>img").first().attr("src");
				// The href is joined to a fixed host with a slash.
				String url = "http://news.4399.com/"+list.select("a").first().attr("href");
				 Log.i("name==","=="+name);
				 Log.i("imgurl==","=="+imgurl);
				 Log.i("url==","=="+url);		
				Map<String, Object> m = new HashMap<String, Object>();
			    m.put("name", name);
				m.put("imgurl", imgurl);
			    m.put("url", url);
			    result.add(m);    			    	
    			}
			urlid = urlid+1;
			}
		
		return result;		
	}
	
	/**
	 * 解析完成后执行此方法
	 */
	private Handler getHandler(){
		
		return new Handler(){
	      	   public void handleMessage(Message msg){
	      		 // The message can arrive after the fragment is detached; then nothing is shown
	      		 // and the dialog is left as it is.
	      		 if (!isAdded()) return;
	      		 pd.dismiss();
	      		 		if(msg.what < 0)
			        	   Toast.makeText(mActivity, "数据获取失败",Toast.LENGTH_SHORT).show();
			           else{
			        	   Toast.makeText(mActivity, "gagaga获取成功",Toast.LENGTH_SHORT).show();
			        	   initListview();	
			           }
	      	      }
		};
	}
	/**
	 * 解析完成后执行此方法
	 */
	private Handler getHandler1(){
		return new Handler(){
	      	   public void handleMessage(Message msg){
	      		 pd.dismiss();
	      		 		if(msg.what < 0)
			        	   Toast.makeText(mActivity, "数据获取失败",Toast.LENGTH_SHORT).show();
			           else{
			        	   // The list itself needs no change here, because data and result are the
			        	   // same object and getData has already appended to it.
			        	   adapter.notifyDataSetChanged();
			        	    mPullRefreshGridView.onRefreshComplete();
			           }
	      	      }
		};
	}
	private void initListview(){
	
 		// The grid is looked up in the cached view, so this works only after onCreateView has
 		// inflated it.
 		GridView actualListView = (GridView) view.findViewById(R.id.mygridview);
	  	adapter = new videoAdapter(mActivity, data);		
    	actualListView.setVerticalSpacing(10);  
    	actualListView.setHorizontalSpacing(10);  
    	
   	registerForContextMenu(actualListView);

		actualListView.setAdapter(adapter);
    	
		// A tap only logs the entry's name.
		actualListView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				GridView gridview = (GridView) parent;
				@SuppressWarnings("unchecked")
				Map<String, Object> map = (Map<String, Object>) gridview.getItemAtPosition(position);
				String name = (String)map.get("name");
		        Log.i("imgname","===" + name);
	}
    });
	
}
	
	/**
	 * Downloads a page decoded as GB2312, retrying up to 3 attempts 1 s apart only on IOException;
	 * a non-200 status, a null body or three failures all return the empty string, which parses
	 * into no entries.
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
		HttpConnectionParams.setConnectionTimeout(httpParams, 6000);
		HttpConnectionParams.setSoTimeout(httpParams, 30000);
		return new DefaultHttpClient(httpParams);
	}

	/**
	 * Waits 0.5 s, then ends the pull animation; it fetches nothing.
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
	private class GetDataTask extends AsyncTask<Void, Void, List<Map<String, Object>>> {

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
			// After the first load, urlid is already 3, so this makes it 4 and only ends the
			// animation; a fetch starts only while the incremented index is below 3.
			urlid ++;
			if(urlid<3){
			handler = getHandler1();
				ThreadStart1();	
			}
			else
			    mPullRefreshGridView.onRefreshComplete();
			super.onPostExecute(result);
			
		}
	}
}
