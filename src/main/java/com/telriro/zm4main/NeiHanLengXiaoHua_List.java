/*
 * Shows a pull-to-refresh list of jokes scraped from web pages, with a banner ad under it.
 * onCreate reads the start URL and pageid from the intent. ThreadStart then fetches and parses the
 * first page on a worker thread and posts the row count to handler, whose callback builds the
 * adapter over the shared data list. A pull at the footer runs GetDataTask, which swaps in the
 * appending handler and has ThreadStart1 fetch the next page into a message that the main thread
 * adds to data. A pull at the header only closes the refresh indicator after a short pause.
 */
package com.telriro.zm4main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telriro.adapter.Constants;
import com.telriro.adapter.NeiHanLengXiaoAdapter;
import com.telriro.game.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.BannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.umeng.socialize.bean.LIKESTATUS;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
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

public class NeiHanLengXiaoHua_List extends Activity {
	ViewGroup bannerContainer;  
	BannerView bv;
	Button ucommentnumber;
	 private  NeiHanLengXiaoAdapter adapter;
	
	private Document doc;
	Handler handler;
	Button likebutton;
	Button likebutton1;
	private PullToRefreshListView mPullRefreshListView;
	private ArrayAdapter<String> mAdapter;
	private LinkedList<String> mListItems;
	LIKESTATUS likeStatus;
	private Matcher m;
	private ProgressDialog pd;
	private String url = "";
	private String nextpageurl = "";
	private String lastpageurl = "";
	private String tmpurl = "";
	private String title = "";
	boolean mystatus;
	boolean mystatus1;
	int likecount = 0 ;
	int likecount1 = 0 ;
	int commentcount = 0;
	int pageid = 1;
	int displaypage;
	int fenxicata = 1;
	int page = 2;
	/**
	 * The first load assigns this list before any adapter exists, and the adapter then wraps it.
	 * Later pages are appended in place, so reassigning it after initListview would leave the
	 * adapter showing the old list.
	 */
	List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();// 最后返回的结果集
	/**
	 * Both AsyncTasks return this list as their result, but neither onPostExecute reads its
	 * contents.
	 */
	List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();// 刷新缓存数据
	/**
	 * Address that ThreadStart1 fetches. GetDataTask rebuilds it from pageid and urlpage before
	 * each load-more.
	 */
	String CSDNURL = "http://www.neihan8.com/article/list_5_1.html";
	String likekey;
	ListView listview;
	UMSocialService mcontroller;
	UMSocialService mcontroller1;

	/**
	 * Page number of the next load-more. It starts at 2 because the intent URL supplies the first
	 * page, so successive footer pulls fetch pages 2, 3, 4 and so on.
	 */
	private int urlpage = 2;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.faxingmain);
		Intent intent = this.getIntent();
		url = intent.getStringExtra("url");
		pageid = intent.getIntExtra("pageid", 1);
		// A pageid of 1 or 2 picks the header title, and any other value leaves it empty.
		// GetDataTask later uses the same pageid to choose the next-page URL pattern.
		switch(pageid){
		case 1:	title = "文字乐哈哈";
		break;
		case 2:	title = "视频乐哈";
		break;
		}
		bannerContainer = (ViewGroup)this.findViewById(R.id.bannerContainer);
		TextView title2tv = (TextView) this.findViewById(R.id.webhtmltitle);
		title2tv.setText(""+title);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.htmllistshow);
		// This must be set before ThreadStart, because the worker thread posts to whatever object
		// the handler field holds when it finishes.
		handler = getHandler();
		ThreadStart();
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(
								NeiHanLengXiaoHua_List.this,
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);

						// A header pull does no network work. DisplayDataTask only pauses and then
						// ends the refresh animation.
						if (refreshView.isShownHeader()) {
							mPullRefreshListView.getLoadingLayoutProxy()
									.setRefreshingLabel("正在刷新");
							mPullRefreshListView.getLoadingLayoutProxy()
									.setPullLabel("下拉刷新");
							mPullRefreshListView.getLoadingLayoutProxy()
									.setReleaseLabel("释放刷新");
							refreshView.getLoadingLayoutProxy()
									.setLastUpdatedLabel("更新时间:" + label);

							new DisplayDataTask().execute();
						}

						// A footer pull updates the labels and then starts GetDataTask, which
						// loads and appends the next page.
						if (refreshView.isShownFooter()) {
							mPullRefreshListView.getLoadingLayoutProxy()
									.setRefreshingLabel("正在加载");
							mPullRefreshListView.getLoadingLayoutProxy()
									.setPullLabel("上拉加载更多");
							mPullRefreshListView.getLoadingLayoutProxy()
									.setReleaseLabel("释放加载");
							mPullRefreshListView.getLoadingLayoutProxy()
									.setLastUpdatedLabel("加载时间:" + label);

							// Do work to refresh the list here.
							new GetDataTask().execute();
						}

					}
				});
	}

	/**
	 * 初始化广告条
	 */
	private void initBanner(){
		// The banner is created only from initListview, so it appears after the first page has
		// loaded successfully.
		bv = new BannerView(this, ADSize.BANNER, Constants.APPID,Constants.BannerPosID);
		bv.setRefresh(30);
		bv.setShowClose(true);
		bv.setADListener(new BannerADListener() {
			@Override
			public void onNoAD(int errorCode) {
				Log.i("AD_DEMO", "BannerNoAD，eCode=" + errorCode);

			}
			@Override
			public void onADReceiv() {
				Log.i("AD_DEMO", "ONBannerReceive");

			}
			@Override
			public void onADExposure() {// Banner广告曝光时调用

			}
			@Override
			public void onADClosed() {// Banner广告关闭时调用

			}
			@Override
			public void onADClicked() {// Banner广告被点击时调用
				// Clicking the ad removes and destroys the banner and sets bv to null, which is
				// why onDestroy checks bv before destroying it.
				doCloseBanner();
				Toast.makeText(getApplicationContext(), "广告已关闭", Toast.LENGTH_SHORT).show();

			}
			@Override
			public void onADLeftApplication() {// 当Banner广告栏目条因用户点击而离开当前应用时调用
				
			}
			
			@Override
			public void onADCloseOverlay() {// 用户触发关闭遮罩层后触发

			}

			@Override
			public void onADOpenOverlay() {// 用户被弹出遮罩层时触发

			}
		});
	
			bannerContainer.addView(bv);  
	}
	@Override
	protected void onDestroy() {
		if (bv != null) {
			bv.destroy();
		}
		super.onDestroy();
	}

	private void doCloseBanner() {
        bannerContainer.removeAllViews();
        // bv is cleared after destroy so that onDestroy does not destroy it a second time.
        bv.destroy();
        bv = null;
    }
	private void initListview() {

		// The adapter holds the data list itself, so the appending handler only has to add to data
		// and call notifyDataSetChanged.
		adapter = new NeiHanLengXiaoAdapter(this, data);

		ListView actualListView = mPullRefreshListView.getRefreshableView();

		registerForContextMenu(actualListView);
		
		actualListView.setAdapter(adapter);
		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				ListView listview = (ListView) parent;
				
				// Each row is one of the maps built by getData.
				Map<String, Object> map = (Map<String, Object>) listview
						.getItemAtPosition(position);

				String url = (String) map.get("listurl");
				String title = (String) map.get("title");
				Log.i("url--page", "===" + url);
				Intent intent = new Intent();
				intent.putExtra("url", url);
				intent.putExtra("title", title);
				intent.putExtra("pageid", pageid);

			}
		});
		initBanner();
		bv.loadAD();
	}

	/**
	 * Downloads and decodes an image on the calling thread. It returns null when an IOException
	 * occurs or the stream cannot be decoded as a bitmap.
	 */
	public Bitmap returnBitMap(String url) {
		URL myFileUrl = null;
		Bitmap bitmap = null;
		try {
			myFileUrl = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

		try {
			HttpURLConnection conn = (HttpURLConnection) myFileUrl
					.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return bitmap;
	}

	/**
	 * Returns the body decoded as UTF-8, or an empty string. A non-200 status returns at once with
	 * no retry. An IOException is retried: after three straight failures trycount reaches 3
	 * (sleeping one second after the first two), and the method returns "".
	 */
	private String http_get(String url) {
		int count = 0;
		// 内容
		String response_body = "";
		// 被中断多少次
		int trycount = 0;
		// 响应
		HttpResponse response = null;

		while (count < 3) {
			HttpClient client = getHttpClient();
			HttpGet get = new HttpGet(url);
			try {
				// 执行Get获取相应实体
				response = client.execute(get);
				// 等于200为正常返回
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					byte[] result_byte = null;
					// 判断回传内容是否有错
					if ((result_byte = EntityUtils.toByteArray(response
							.getEntity())) != null) {
						// 字节转换为utf-8编码字符串
						response_body = new String(result_byte, "utf-8");
						return response_body;
					} else {
						return response_body;
					}
				} else {

					return response_body;
				}
			} catch (IOException e) {
				// Only IOExceptions count toward the three tries. The count variable is never
				// advanced, so this counter is what ends the loop.
				trycount = trycount + 1;
				if (trycount < 3) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException ie) {
					}
				} else {
					
					e.printStackTrace();
				}
			}

			if (trycount < 3)
				continue;

			return response_body;
		}
		return response_body;

	}

	/**
	 * Builds a fresh client for each attempt, with a 6-second connect timeout and a 30-second read
	 * timeout.
	 */
	private HttpClient getHttpClient() {
		HttpParams httpParameters = new BasicHttpParams();
		// 设置连接超时和 Socket 超时
		HttpConnectionParams.setConnectionTimeout(httpParameters, 6000);
		HttpConnectionParams.setSoTimeout(httpParameters, 30000);
		return new DefaultHttpClient(httpParameters);
	}

	/**
	 * Parses one list page into row maps with the keys title, content and date. An empty body from
	 * http_get parses to a document with no posts, so the result is an empty list rather than an
	 * error.
	 */
	private List<Map<String, Object>> getData(String url) {
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		String listtitle;
		String listcontent;
		String date;
		
		Log.i("url","==="+url);
		String htmlstring = http_get(url);
		doc = Jsoup.parse(htmlstring);
		// 文字段子 div.panel.panel20.post-item.post-box
		Elements lists = doc.select("div.panel.panel20.post-item.post-box");
		// These nodes are removed from the document before the text is read, so the "read more"
		// prompt and the i.cgray elements do not end up in the row content.
		Elements rev6 = doc.select("span:contains(继续阅读全文>>>)");
		if (rev6 != null) {
			for (Element rev : rev6) {
				rev.remove();
			}
		}
		Elements rev7 = doc.select("i.cgray");
		if (rev7 != null){
			
			rev7.remove();
		}
		
		Log.i("lists","==="+lists);
		for (Element list : lists) {
			try {
				Map<String, Object> map = new HashMap<String, Object>();
				// If a post lacks any of the three elements, first() yields null and the resulting
				// exception is caught, so only that post is skipped.
				listtitle = list.select("div.item-detail>h2.item-title>a").first().text();
				listcontent = list.select("div.item-detail>div.item-content").first().text();
				// The "date" value is the text of the post-author link.
				date = list.select("div.post-author>a").first().text();
				// After the loop, likekey holds the title of the last post parsed, which
				// initLikeThread uses as its key.
				likekey = listtitle;
				map.put("title", listtitle);
				map.put("content", listcontent);
				map.put("date", date);
				items.add(map);
				
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		return items;
	}

	/**
	 * Shows a cancelable progress dialog and loads the intent URL off the main thread. The handler
	 * must already be the one from getHandler so that a successful result builds the list view.
	 */
	private void ThreadStart() {

		pd = ProgressDialog.show(NeiHanLengXiaoHua_List.this, "芝麻开门","努力加载中");
		pd.setCancelable(true);
		// 子线程发送消息并结束，等待主线程处理事件
		new Thread() {
			public void run() {
				// 初始化消息
				Message msg = new Message();
				// 尝试获取数据
				try {

					// 获取数据并反写消息
					data = getData(url);
					// An empty page gives 0, which is not negative, so the list and banner are
					// still set up with no rows.
					msg.what = data.size();

				} catch (Exception e) {
					e.printStackTrace();
					// 错误则表示-1
					msg.what = -1;
				}
				// 发送消息
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Fetches CSDNURL on a worker thread and carries the parsed rows in msg.obj, leaving it to the
	 * main thread to change data.
	 */
	private void ThreadStart1() {

		
		// 子线程发送消息并结束，等待主线程处理事件
		new Thread() {
			public void run() {
				// 初始化消息
				Message msg = new Message();
				// 尝试获取数据
				try {
					// 获取数据并反写消息
					Log.i("up lalalalllalalalal","===99999");
					// 新的一页交给主线程，由它加进列表
					msg.obj = getData(CSDNURL);
					msg.what = ((List<?>) msg.obj).size();
				} catch (Exception e) {
					e.printStackTrace();
					// 错误则表示-1
					msg.what = -1;
				}
				// 发送消息
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Handles the first load: a negative what shows an error toast, and any other value builds the
	 * list view once.
	 */
	private Handler getHandler() {
		return new Handler() {
			public void handleMessage(Message msg) {
				// 收到消息后将显示进度条去除，显示数据
				pd.dismiss();
				if (msg.what < 0) {
					Toast.makeText(NeiHanLengXiaoHua_List.this, "数据获取失败",
							Toast.LENGTH_SHORT).show();
				} else {
					// 显示数据
					initListview();
				}
			}
		};
	}
	/**
	 * Handles load-more. The pd it dismisses is the dialog from the first load, which has already
	 * been closed.
	 */
	private Handler getHandler1() {
		return new Handler() {
			public void handleMessage(Message msg) {
				// 收到消息后将显示进度条去除，显示数据
				pd.dismiss();
				if (msg.what < 0) {
					Toast.makeText(NeiHanLengXiaoHua_List.this, "数据获取失败",
							Toast.LENGTH_SHORT).show();
				} else {
					// 显示数据
					data.addAll((List<Map<String, Object>>) msg.obj);
					adapter.notifyDataSetChanged();
					// This is reached only on success; on failure the footer indicator is not
					// completed here.
					mPullRefreshListView.onRefreshComplete();
				}
			}
		};
	}
	/**
	 * Takes a View so it can act as a click handler; it only closes this screen.
	 */
	public void BackHandle(View v){
		finish();
		
	}
	/**
	 * Goes to MainActivity and finishes this screen, so back does not return here.
	 */
	public void HomeHandle(View v){
		Intent intent = new Intent();
		intent.setClass(this, MainActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Reads like counts for two keys, likekey and likekey plus "1", on a worker thread into
	 * likecount and likecount1. Any exception, such as likekey still being null before a page is
	 * parsed, is caught and logged.
	 */
	public void initLikeThread(){
		
		
		new Thread(){
			public void run()
			{
				try{
				Log.i("likekey in list",likekey);
				UMSocialService umcontroller = UMServiceFactory.getUMSocialService(likekey);
				UMSocialService umcontroller1 = UMServiceFactory.getUMSocialService(likekey+"1");
				likecount = umcontroller.getEntity().getLikeCount();
				likecount1 = umcontroller1.getEntity().getLikeCount();
				Log.i("likecount in list",""+likecount+"---"+likekey);
				Log.i("likecount1 in list",""+likecount1+"---"+likekey);
				}catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}.start();
		
			
	}
	/**
	 * Waits one second off the main thread, then in onPostExecute on the main thread prepares and
	 * starts the next-page fetch.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, List<Map<String, Object>>> {

		@Override
		protected List<Map<String, Object>> doInBackground(Void... params) {
			// Simulates a background job.
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			return result;
		}

		@Override
		protected void onPostExecute(List<Map<String, Object>> result) {
			// 第一页还没显示时不加载下一页
			if (adapter == null) {
				mPullRefreshListView.onRefreshComplete();
				return;
			}
			// The URL is built from the current urlpage. A pageid other than 1 or 2 leaves CSDNURL
			// at its previous value.
			switch(pageid){
			case 1:	CSDNURL = "http://www.waduanzi.com/joke/page/"+urlpage;
			break;
			case 2:	CSDNURL = "http://www.neihan8.com/lxh/list_63451_"+urlpage+".html";
			break;
			}

			// The swap happens on the main thread before ThreadStart1 starts, so the worker's
			// message always reaches the appending handler.
			handler = getHandler1();
			ThreadStart1();
			// The increment comes after CSDNURL was built, so this pull fetches page N and the
			// next pull fetches page N+1.
			urlpage++;
			super.onPostExecute(result);
		}
	}

	/**
	 * Pauses half a second and then only ends the header refresh animation; the list contents are
	 * left unchanged.
	 */
	private class DisplayDataTask extends AsyncTask<Void, Void, List<Map<String, Object>>> {

		@Override
		protected List<Map<String, Object>> doInBackground(Void... params) {
			// Simulates a background job.
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}
			return result;
		}

		@Override
		protected void onPostExecute(List<Map<String, Object>> result) {
			Log.i("DisplayDataTask","===0000000000000000000000000");
			mPullRefreshListView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}
	

}
