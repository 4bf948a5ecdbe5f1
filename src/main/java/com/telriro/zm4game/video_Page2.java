/*
 * Scrapes a paged list of videos from a web listing, shows them in a pull-to-refresh grid, and
 * opens a detail activity for the tapped entry, with a banner ad below. onCreate starts a worker
 * thread that downloads the first page with http_get, parses it into name/imgurl/url maps with
 * getData, and posts the item count to the current handler. That handler builds the grid around
 * the shared data list. Pulling the footer advances urlid, points myurl at the next page, swaps in
 * an appending handler and starts a second worker. Pulling the header only runs a short delay
 * before ending the refresh.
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
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import com.telriro.adapter.Constants;
import com.telriro.adapter.DBManager;
import com.telriro.adapter.videoAdapter;
import com.telriro.game.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.BannerADListener;
import com.qq.e.ads.banner.BannerView;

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

public class video_Page2 extends Activity {

	private Activity mActivity = null;

	private View view = null;
	/**
	 * Page number used to build myurl; onCreate loads page 1, and GetDataTask increments this
	 * before building each further page URL.
	 */
	int urlid = 1;
	private String myurl;
	String[] url = { "http://v.4399pk.com/zmxyol/list_page_1.htm",
			"http://v.4399pk.com/zmxyol/list_page_2.htm",
			"http://v.4399pk.com/zmxyol/list_page_3.htm" };

	private PullToRefreshGridView mPullRefreshGridView;
	private Document doc;
	private String html;
	/**
	 * Shown by ThreadStart; both handlers dismiss it when a worker's result arrives.
	 */
	private ProgressDialog pd;
	 public DBManager dbHelper;
	Cursor cursor;
	
	private String body;
	private videoAdapter adapter;

	GridView actualListView;

	/**
	 * Holds page 1's items and then becomes the adapter's backing list, so later pages are
	 * appended to it in place.
	 */
	List<Map<String, Object>> data;
	/**
	 * Both AsyncTasks return this field, but getData fills its own local list, so nothing ever
	 * adds to it and the tasks pass on an empty list.
	 */
	List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
	/**
	 * Workers post their result here; GetDataTask replaces it with getHandler1 so later pages
	 * append to the grid instead of rebuilding it.
	 */
	Handler handler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 设置视图层
		setContentView(R.layout.video_main);
		 myurl = "http://v.4399pk.com/zmxy4/list_new_22923_1.htm";
		 
		 Button view = (Button) findViewById(R.id.videotitle);
		 view.setText("孙悟空视频锦集");

		//获取当前handle值
		handler = getHandler();
		// Must run after handler is assigned, because the worker thread posts its message to that
		// field.
		ThreadStart();
		
		// Looked up before initBanner, which adds the banner view to this container.
		bannerContainer = (ViewGroup) this.findViewById(R.id.bannerContainer);
		this.initBanner();
		bv.loadAD();

		
	}
	BannerView bv;

	ViewGroup bannerContainer;

	/**
	 * @方法介绍 广告初始化 banner
	 */
	private void initBanner() {
		this.bv = new BannerView(this, ADSize.BANNER, Constants.APPID,
				Constants.BannerPosID);

		this.bv.setRefresh(30);
		this.bv.setADListener(new BannerADListener() {

			@Override
			public void onNoAD(int errorCode) {
				Log.i("AD_DEMO", "BannerNoAD，eCode=" + errorCode);
			}

			@Override
			public void onADReceiv() {
				Log.i("AD_DEMO", "ONBannerReceive");
			}

			@Override
			public void onADExposure() {

			}

			@Override
			public void onADClosed() {

			}

			@Override
			public void onADClicked() {
				// Clicking the ad removes and destroys the banner and sets bv to null, which is
				// why onDestroy checks for null.
				doCloseBanner();
				Toast.makeText(getApplicationContext(), "广告已关闭",
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onADLeftApplication() {

			}

			@Override
			public void onADOpenOverlay() {

			}

			@Override
			public void onADCloseOverlay() {

			}
		});
		this.bannerContainer.addView(this.bv);
	}

	@Override
	protected void onDestroy() {
		if (bv != null) {
			bv.destroy();
		}
		super.onDestroy();
	}

	/**
	 * @方法介绍 关闭广告条 banner
	 */
	private void doCloseBanner() {

		bannerContainer.removeAllViews();
		bv.destroy();
		bv = null;

	}
	
	/**
	 * @方法介绍 启动线程 Threadstart
	 */
	private void ThreadStart() {
		pd = ProgressDialog.show(this, "芝麻开门", "狗狗奔跑中……");
		// 设置ProgressDialog 是否可以按退回按键取消
		pd.setCancelable(true);

		new Thread() {
			@Override
			public void run() {
				// what carries the item count, or -1 on any exception; handlers branch on its
				// sign, so zero items still counts as success.
				Message msg = new Message();
				try {
					//调用自定义方法getData 
					data = getData(myurl);
					// data is written on the worker thread before the message is sent, so the
					// handler reads a complete list.
					msg.what = data.size();
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * @方法介绍 启动线程 Threadstart
	 */
	private void ThreadStart1() {

		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					//调用自定义方法getData 
					msg.obj = getData(myurl);
					msg.what = ((List<?>) msg.obj).size();
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	

	/**
	 * @方法介绍 获取Data地址
	 * @使用方法 抓取页面的  title, url等信息，并添加到list里
	 */
	private List<Map<String, Object>> getData(String strurl) {
		Log.i("url in getdata" ,"==="+strurl);
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		// http_get returns an empty string after a failed or non-200 fetch; Jsoup then finds no
		// items and an empty list is returned.
		String htmlstring = http_get(strurl);
		Log.i("htmlstring" ,"==="+htmlstring);
		doc = Jsoup.parse(htmlstring);
		// Selects the li children of a ul that carries the classes rlul, rl08 and cf; each li
		// becomes one grid item.
		Elements lists = doc.select("ul.rlul.rl08.cf>li");
		for (Element list : lists) {
			// If an li has no anchor or image, first() gives null and the exception reaches the
			// worker's catch, which reports -1.
			String name = list.select("a").first().text();
			String imgurl = list.select("a>img").first().attr("src");
			String url = list.select("a").first().attr("href");
			// The href is relative to the site root, so the host is prefixed to give the absolute
			// URL passed to the detail screen.
			url = "http://v.4399pk.com" + url;
			Log.i("name==", "==" + name);
			Log.i("imgurl==", "==" + imgurl);
			Log.i("url==", "==" + url);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("name", name);
			map.put("imgurl", imgurl);
			map.put("url", url);
			result.add(map);
		}
		return result;
	}

	/**
	 * @方法介绍 获取Listview的Handle
	 */
	private Handler getHandler() {
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Dismissed before checking the outcome so the dialog closes on failure too.
				pd.dismiss();
				if (msg.what < 0) {
					Toast.makeText(video_Page2.this, "数据获取失败", Toast.LENGTH_SHORT).show();
					return;
				} else {
					Toast.makeText(video_Page2.this, "获取成功", Toast.LENGTH_SHORT).show();
					// Builds the grid around data, which the worker has just filled.
					initListview();
				}
			}
		};
	}
	
	/**
	 * @方法介绍 获取Listview的Handle
	 */
	private Handler getHandler1() {
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {
				pd.dismiss();
				if (msg.what < 0) {
					Toast.makeText(video_Page2.this, "数据获取失败", Toast.LENGTH_SHORT).show();
					// Ends the footer's refreshing state on both branches so the loading indicator
					// stops.
					mPullRefreshGridView.onRefreshComplete();
					return;
				} else {
					// The worker's page is appended to the adapter's own list here, on the UI
					// thread, right before the notify.
					data.addAll((List<Map<String, Object>>) msg.obj);
					adapter.notifyDataSetChanged();
					mPullRefreshGridView.onRefreshComplete();

				}
			}
		};
	}

	/**
	 * @方法介绍 初始化ListView
	 * @使用方法  设置listview属性，点击事件，设置adapter
	 */
	private void initListview() {

		mPullRefreshGridView = (PullToRefreshGridView) findViewById(R.id.mygridview);

		// Set a listener to be invoked when the list should be refreshed.
		mPullRefreshGridView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<GridView> refreshView) {
						String label = DateUtils.formatDateTime(
								video_Page2.this,
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);

						// Update the LastUpdatedLabel

						if (refreshView.isShownHeader()) {

							mPullRefreshGridView.getLoadingLayoutProxy()
									.setRefreshingLabel("正在刷新");
							mPullRefreshGridView.getLoadingLayoutProxy()
									.setPullLabel("下拉刷新");
							mPullRefreshGridView.getLoadingLayoutProxy()
									.setReleaseLabel("释放开始刷新");

							refreshView.getLoadingLayoutProxy()
									.setLastUpdatedLabel("最后更新时间:" + label);

							// 下拉刷新,延时后结束刷新状态

							 new DisplayDataTask().execute();
						}

						// A footer pull starts GetDataTask, which loads the next page if any
						// remain.
						if (refreshView.isShownFooter()) {
							mPullRefreshGridView.getLoadingLayoutProxy()
									.setRefreshingLabel("正在加载");
							mPullRefreshGridView.getLoadingLayoutProxy()
									.setPullLabel("上拉加载更多");
							mPullRefreshGridView.getLoadingLayoutProxy()
									.setReleaseLabel("释放开始加载");

							refreshView.getLoadingLayoutProxy()
									.setLastUpdatedLabel("最后加载时间:" + label);

							// 上拉加载更多,添加更多的数据

							new GetDataTask().execute();
						}
					}
				});

		actualListView = mPullRefreshGridView.getRefreshableView();
		// The adapter gets the data list itself, so getHandler1 can add to that list and then
		// notify.
		adapter = new videoAdapter(this, data);
		Log.i("data",""+data);
		actualListView.setAdapter(adapter);
		actualListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// 得到选中视图
						GridView gridview = (GridView) parent;
						// 得到选中Item的数据
						Map<String, Object> map = (Map<String, Object>) gridview
								.getItemAtPosition(position);
						String name = (String) map.get("name");
						String url = (String) map.get("url");
						Intent intent = new Intent();
						Log.i("imgname", "===" + name);
						// video_Content receives the page URL and the item's name under the keys
						// url and title.
						intent.putExtra("url", url);
						intent.putExtra("title", name);
						// 这里Intent传值,根据图片title,传递Url值.url为字符串值
						intent.setClass(video_Page2.this,
								video_Content.class);
						startActivity(intent);
					}

				});

	}
	
	
	/**
	 * @方法介绍 刷新界面任务 延时后结束下拉刷新状态
	 */

	private class DisplayDataTask extends
			AsyncTask<Void, Void, List<Map<String, Object>>> {

		protected List<Map<String, Object>> doInBackground(Void... params) {

			// Simulates a background job.
			try {
				// A fixed 500 ms pause so the refresh animation is seen before onRefreshComplete.
				Thread.sleep(500);
			} catch (InterruptedException e) {

			}
			return result;
		}

		@Override
		protected void onPostExecute(List<Map<String, Object>> result) {

			Log.i("DisplayDataTask", "===0000000000000000000000000");

			// Call onRefreshComplete when the list has been refreshed.
			mPullRefreshGridView.onRefreshComplete();

			super.onPostExecute(result);
		}
	}

	/**
	 * @方法介绍 刷新界面线程 获取更多数据
	 * @使用方法 调用此方法，获取更多数据 Listview
	 */
	private class GetDataTask extends
			AsyncTask<Void, Void, List<Map<String, Object>>> {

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

			// Example: the first footer pull makes urlid 2 and loads page _2; pulls continue
			// through page _6, and once urlid reaches 7 or more a pull only ends the refresh.
			urlid++;
			if (urlid <= 6) {
				myurl = "http://v.4399pk.com/zmxy4/list_new_22923_" + urlid
						+ ".htm";
				
				// Swapped before the worker starts so its message reaches the appending handler
				// rather than the one that rebuilds the grid.
				handler = getHandler1();
				ThreadStart1();
			} else {
				mPullRefreshGridView.onRefreshComplete();
			}

			super.onPostExecute(result);
		}
	}

	/**
	 * @方法介绍 http get 方法，获取网页的html信息
	 */
	private String http_get(String url) {
		// Stays empty if every attempt fails or the status is not 200.
		String responseBody = "";
		int time = 0;
		// Any completed response ends the loop, so a non-200 status is not retried; only
		// IOExceptions lead to another attempt.
		do {
			try {
				HttpClient httpClient = getHttpClient();
				HttpGet request = new HttpGet(url);
				HttpResponse response = httpClient.execute(request);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					byte[] bResult = EntityUtils.toByteArray(response
							.getEntity());
					if (bResult != null) {
						// The body is always decoded as GB2312, whatever charset the response
						// declares.
						responseBody = new String(bResult, "gb2312");
					}
				}
				break;
			} catch (IOException e) {
				// time counts failed attempts: the first two wait one second and retry, and the
				// third prints the trace and lets the loop end.
				if (++time < 3) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e1) {
					}
					continue;
				} else {
					e.printStackTrace();
				}
			}
		} while (time < 3);
		return responseBody;
	}

	/**
	 * Builds a fresh client for each attempt with a 6-second connect timeout and a 30-second read
	 * timeout.
	 */
	private HttpClient getHttpClient() {
		HttpParams httpParameters = new BasicHttpParams();
		// Set the timeout in milliseconds until a connection is established.
		int timeoutConnection = 6000;
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				timeoutConnection);
		// Set the default socket timeout (SO_TIMEOUT)
		// in milliseconds which is the timeout for waiting for data.
		int timeoutSocket = 30000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		return new DefaultHttpClient(httpParameters);
	}

}
