/*
 * Loads video entries from a fixed web page on a background thread, parses them with Jsoup into
 * maps with name, imgurl and url keys, and shows them in a grid. onCreateView inflates the layout
 * once, installs the main-thread handler and starts the load. The worker thread posts a Message
 * whose what is the row count or -1, and the handler then either builds the adapter or shows a
 * failure toast. Rows live in the shared result list, which data and the adapter also hold after
 * the first load, so later handlers only call notifyDataSetChanged.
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

public class video_MainList_SaSeng extends Fragment{
	GridView gridview;
	private videoAdapter adapter; 
	private PullToRefreshGridView mPullRefreshGridView;
	List<Map<String,Object>> data;
	/**
	 * Page addresses indexed by urlid; only indices 0 to 2 exist, which is why GetDataTask stops
	 * once urlid reaches 3.
	 */
	String[] url = new String[] {
			"http://v.4399pk.com/zmxyol/list_page_1.htm",
			"http://v.4399pk.com/zmxyol/list_page_2.htm",
			"http://v.4399pk.com/zmxyol/list_page_3.htm" };

	private Activity mActivity = null;
	private View view;
	private Document doc;
	private String html;
	private ProgressDialog pd;
	Handler handler;
	public DBManager dbHelper;
	private String body;
	private String myurl;
	int urlid=0;
	/**
	 * Collects every parsed row across loads; getData appends to it and returns it, so data and
	 * the adapter share this one list.
	 */
	List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
	Cursor cursor;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mActivity = super.getActivity();

		// The inflated view is kept on the fragment, so the layout is built and the first load
		// started only once per instance.
		if (view == null) {
			view = inflater.inflate(R.layout.video_main, null);
			
			handler = getHandler();
			ThreadStart();		

		}
		// A reused view may still be attached to an earlier container; detaching it avoids adding
		// a child that already has a parent.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

	/**
	 * The handler must be assigned before this runs, because the worker thread posts its result
	 * through it; the network call runs off the main thread so the UI is not blocked.
	 */
	private void ThreadStart() {
		pd = ProgressDialog.show(mActivity, "芝麻开门", "狗狗奔跑中……");
		pd.setCancelable(true);	
		new Thread() {
			public void run() {	
				Message msg = new Message();
				try {
					myurl=url[urlid];
					data=getData(myurl);
					//使用data.size()将大于0的消息发送出去
					msg.what = data.size();
				} catch (Exception e) {
					// Any exception, such as a null from first() when an item lacks a matching
					// tag, becomes what = -1 so the handler shows the failure toast.
					e.printStackTrace();
					//使用负数通知数据获取失败
					msg.what = -1;
				}
				// A successful but empty page gives what = 0, which the handler treats as success
				// and still builds the grid.
				handler.sendMessage(msg);	
				}						
		}.start();
	}	

	/**
	 * Same fetch as ThreadStart but with no progress dialog; it is started only after getHandler1
	 * has replaced handler.
	 */
	private void ThreadStart1() {
		new Thread() {
			public void run() {	
				Message msg = new Message();
				try {
					myurl=url[urlid];
					data=getData(myurl);
					//使用data.size()将大于0的消息发送出去
					msg.what = data.size();
				} catch (Exception e) {
					e.printStackTrace();
					//使用负数通知数据获取失败
					msg.what = -1;
				}
				handler.sendMessage(msg);	
				}						
		}.start();
	}	

	/**
	 * strurl is only logged; the page fetched is the one in the local url. Rows are appended to
	 * result, so with 10 items per page a first call returns size 10 and a second returns 20.
	 */
	private List<Map<String,Object>> getData(String strurl){  
		//将数据添加到List<Map<String,Object>>对象中  
		Log.i("url","==="+strurl);
		String url =  "http://v.4399pk.com/zmxyol/list_new_21703.htm";
		String htmlstring = this.http_get(url);

		// 开始解析链接
		doc = Jsoup.parse(htmlstring);
		// If http_get returned an empty string, the parsed document has no matching items and
		// result comes back unchanged.
		Elements lists = doc.select("ul.sp_list>li");
		for (Element list : lists) {			
			String name = list.select("a>p").first().text();
			String imgurl = list.select("a>img").first().attr("src");
			// The first link's href is prefixed with a fixed base address to form the item
			// address.
			String itemUrl = "http://news.4399.com/"+list.select("a").first().attr("href");
			Log.i("name==",  "=="+name);
			Log.i("imgurl==",  "=="+imgurl);
			Log.i("url==",  "=="+itemUrl);
			// 加入集合
			Map<String,Object> map=new HashMap<String, Object>(); 
			map.put("name",name);
			map.put("imgurl",imgurl);
			map.put("url",itemUrl);			
			result.add(map);											
		}
		return result;  
	}  
	
	 /**
	  * Created on the main thread in onCreateView, so handleMessage runs there and may touch the
	  * dialog and views.
	  */
	 private Handler getHandler() {  
			return new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (!isAdded()) return;
					// 关闭ProgressDialog
					pd.dismiss();
					// Only a negative what means failure; zero or any row count counts as success.
					if (msg.what < 0){
						Toast.makeText(
								mActivity,
								"数据获取失败",
								Toast.LENGTH_SHORT).show();
					} else {
						initListview();
					}
				}
			};
		}

		/**
		 * For later pages the grid already holds an adapter over result, so new rows only need a
		 * data-change notice and the end of the refresh state.
		 */
		private Handler getHandler1() {  
			return new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// 关闭ProgressDialog
					pd.dismiss();
					if (msg.what < 0){
						Toast.makeText(
								mActivity,
								"数据获取失败",
								Toast.LENGTH_SHORT).show();
					} else {
						adapter.notifyDataSetChanged();
						mPullRefreshGridView.onRefreshComplete();
					}
				}
			};
		}		

		/**
		 * Builds a new videoAdapter over data, sets a spacing of 10 both ways, registers the grid
		 * for context menus and logs a tapped item's name.
		 */
		private void initListview() {
			GridView actualListView = (GridView) (view.findViewById(R.id.mygridview));
			
			
			adapter = new videoAdapter(mActivity, data);//自定义适配器
			actualListView.setVerticalSpacing(10);//GridView之间的垂直距离
			actualListView.setHorizontalSpacing(10);
			registerForContextMenu(actualListView);
			actualListView.setAdapter(adapter);//为GrideView添加适配器
			
			actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					GridView gridview = (GridView) parent;
					// Items are the maps built by getData, which is why the cast and the name key
					// match.
					Map<String, Object> item = (Map<String, Object>) gridview
							.getItemAtPosition(position);// 获取到选中条目对象
					String name = (String) item.get("name");//获得标题
					Log.i("imgname",  "==="+name);
				}				
			});								
		}			

		/**
		 * Waits 500 ms off the main thread, then on the main thread advances urlid and loads the
		 * next page: 0 to 1 loads url[1], 1 to 2 loads url[2], and 2 to 3 only ends the refresh.
		 */
		private class GetDataTask extends AsyncTask<Void,Void,List<Map<String, Object>>>{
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
				
				urlid++;
				if(urlid<3){
					// Swapping the handler first makes the result update the existing adapter
					// instead of rebuilding the grid.
					handler = getHandler1();
					ThreadStart1();
				}
				else{
					mPullRefreshGridView.onRefreshComplete();
				}
				
				
				
				super.onPostExecute(result);
			}		
		}
		
		/**
		 * Waits 500 ms, then only ends the pull-to-refresh state without loading anything.
		 */
		private class DisplayDataTask extends AsyncTask<Void,Void,List<Map<String, Object>>>{
			protected List<Map<String, Object>> doInBackground(Void... params) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					
				}
				return result;	
			}
			
			protected void onPostExecute(List<Map<String, Object>> result){
				Log.i("DisplayDataTask","===0000000000000000000000000");
				mPullRefreshGridView.onRefreshComplete();
				super.onPostExecute(result);
			}
		}

	/**
	 * Only IOException causes a retry: failures 1 and 2 sleep 1 s and try again, and the third
	 * prints the trace and gives up, so there are at most three attempts. A non-200 reply breaks
	 * out at once and, like total failure, yields an empty string.
	 */
	private String http_get(String url){ 
		String strResult="";
		int time=0;
		while(true){
			try{
		    	HttpClient httpClient=this.getHttpClient();
			    HttpGet httpGet=new HttpGet(url);
			    HttpResponse response=httpClient.execute(httpGet);
			    if(response.getStatusLine().getStatusCode()==HttpStatus.SC_OK){//成功响应
				    byte[] bResult=EntityUtils.toByteArray(response.getEntity());
				    if(bResult!=null){
					    // The body is decoded as gb2312 rather than the platform default.
					    strResult=new String(bResult, "gb2312");
				    }
			    }
			    break;
			}
			catch(IOException e){
				time++;
				if(time<3){				
					try{
						Thread.sleep(1000);
					}
					catch(InterruptedException e1){
					}
				}
				else{
					e.printStackTrace();
				}
				if(time<3)continue;
				break;
			}
		}
			    
		return strResult;
	}	
	
	/**
	 * The 6000 ms connect and 30000 ms read timeouts make a stalled attempt end in an IOException
	 * that http_get can retry.
	 */
	private HttpClient getHttpClient(){
		HttpParams httpParams=new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 6000);//连接超时
		HttpConnectionParams.setSoTimeout(httpParams, 30000);
		return new DefaultHttpClient(httpParams);
	}
}
