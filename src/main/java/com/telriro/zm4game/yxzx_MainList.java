/*
 * Shows a pull-to-refresh list of article titles, links and dates scraped from web pages, with an
 * ad banner above it, and opens yxzx_Content for a tapped row. onCreate reads the start url and
 * pageid from the intent, then ThreadStart fetches and parses that page on a worker thread and
 * posts the item count to handler, whose first version builds the adapter over data. Pulling the
 * footer swaps handler for getHandler1, points CSDNURL at the next numbered page for pageid 1 or
 * 2, and starts ThreadStart1, whose items are appended to data on the main thread. Pulling the
 * header only ends the refresh animation after a short wait.
 */
package com.telriro.zm4game;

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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telriro.adapter.Constants;
import com.telriro.adapter.glmjAdapter;
import com.telriro.game.R;
import com.telriro.zm4main.MainActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.BannerADListener;
import com.qq.e.ads.banner.BannerView;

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

public class yxzx_MainList extends Activity {

	BannerView bv;
	
	Button Btn;
	private Document doc;
	Handler handler;
	/**
	 * Replaced in onCreate by the "url" extra, which is null when the intent carries no such
	 * extra.
	 */
	private String url = "http://news.4399.com/gonglue/zmxyol/zixun/7203-1.html";
	private String nextpageurl = "";
	private String lastpageurl = "";
	private String tmpurl = "";
	private String title = "";
	/**
	 * Picks the screen title in onCreate and the next-page url pattern in GetDataTask; it is 1
	 * when the intent has no "pageid" extra.
	 */
	int pageid = 1;
	int fenxicata = 1;
	int page = 2;
	/**
	 * Counts the li elements getData visits, including ones that fail to parse; it is reset to 0
	 * before each next-page load, so each toast reports only that load.
	 */
	int count = 0;
	/**
	 * Holds every row shown in the list: ThreadStart replaces it with the first page's list, then
	 * getHandler1 grows it in place.
	 */
	List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	private ProgressDialog pd;
	TableLayout table;
	private Matcher m;
	// listview的adapter
	private glmjAdapter adapter;
	// pull to refresh(下拉刷新)列表视图
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * Nothing in this class adds to it; both AsyncTasks return it unchanged.
	 */
	List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();

	/**
	 * Url of the next page to load; GetDataTask rewrites it from pageid and urlpage before each
	 * ThreadStart1.
	 */
	String CSDNURL = "http://news.4399.com/gonglue/zmxyol/zixun/7203-1.html";
	private LinkedList<String> mListItems;
	private ArrayAdapter<String> mAdapter;
	/**
	 * Starts at 2, so the first pull-up with pageid 1 loads .../xinwen/2.html, the next one
	 * 3.html, and so on.
	 */
	private int urlpage = 2;
	Drawable drawable;
	ListView listview;
	ViewGroup bannerContainer;
	
	int displaypage;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.glmjmain);

		Intent intent = getIntent();
		url = intent.getStringExtra("url");// 得到从主页传来的url
		pageid = intent.getIntExtra("pageid", 1);// 从哪个页面url来
		// 加载广告条
		bannerContainer = (ViewGroup) this.findViewById(R.id.bannerContainer);
		// initBanner must run before loadAD, because it is what creates bv.
		initBanner();
		bv.loadAD();
		// Only pageid 1 hides the table; pageid 2 keeps it, and any other value leaves the title
		// empty.
		switch (pageid) {
		case 1:
			title = "游戏资讯";
			table = (TableLayout) findViewById(R.id.table);
			table.setVisibility(View.GONE);

			break;
		case 2:
			title = "造梦问答";
			
			break;

		default:
			break;

		}

		final TextView title2tv = (TextView) this.findViewById(R.id.webhtmltitle);
		title2tv.setText(title + "");
		
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.htmllistshow);
		// The handler is set before the worker starts, so the first result always finds it.
		handler = getHandler();
		ThreadStart();

		// Set a listener to be invoked when the list should be refreshed.
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// One timestamp serves as the last-updated label for whichever end of the list was
				// pulled.
				String label = DateUtils.formatDateTime(yxzx_MainList.this,
						System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				
				// Update the LastUpdatedLabel
				if (refreshView.isShownHeader()) {
					mPullRefreshListView.getLoadingLayoutProxy().setRefreshingLabel("正在刷新");
					mPullRefreshListView.getLoadingLayoutProxy().setPullLabel("下拉刷新");
					mPullRefreshListView.getLoadingLayoutProxy().setReleaseLabel("释放开始刷新");
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("最后更新时间:" + label);
					// A header pull reloads nothing: DisplayDataTask waits half a second and then
					// only ends the refresh animation.
					new DisplayDataTask().execute();

				}

				if (refreshView.isShownFooter()) {
					mPullRefreshListView.getLoadingLayoutProxy().setRefreshingLabel("正在加载");
					mPullRefreshListView.getLoadingLayoutProxy().setPullLabel("上拉加载更多");
					mPullRefreshListView.getLoadingLayoutProxy().setReleaseLabel("释放开始加载");
					mPullRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel("最后加载时间:" + label);
					// A footer pull is the only path that loads and appends the next page.
					new GetDataTask().execute();
				}
			}

		});

	}

	// 加载Banner
	private void initBanner() {
		this.bv = new BannerView(this, ADSize.BANNER, Constants.APPID, Constants.BannerPosID);
		// 注意：如果开发者的banner不是始终展示在屏幕中的话，请关闭自动刷新，否则将导致曝光率过低。
		// 并且应该自行处理：当banner广告区域出现在屏幕后，再手动loadAD。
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
				// A click removes and destroys the banner, and nothing here loads it again while
				// this activity lives.
				doCloseBanner();
				Toast.makeText(getApplicationContext(), "广告已关闭", Toast.LENGTH_SHORT).show();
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
		// 将广告条加入到界面中
		bannerContainer.addView(this.bv);
	}

	/**
	 * Destroys the banner, unless a click on it already has: doCloseBanner leaves bv null.
	 */
	@Override
	protected void onDestroy() {
		if (bv != null) {
			bv.destroy();
		}
		super.onDestroy();
	}

	/**
	 * Leaves bv null, so any later use of bv must check for null, as onDestroy does.
	 */
	private void doCloseBanner() {
		bannerContainer.removeAllViews();
		bv.destroy();
		bv = null;
	}

	private void initListview() {

		// The adapter keeps data itself: getHandler1 appends later pages to it, then calls
		// notifyDataSetChanged.
		adapter = new glmjAdapter(yxzx_MainList.this, data);

		// The pull-to-refresh view wraps a plain ListView; the adapter, context menu and click
		// listener all go on that inner list.
		ListView actualListView = mPullRefreshListView.getRefreshableView();
		registerForContextMenu(actualListView);

		actualListView.setAdapter(adapter);
		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ListView listview = (ListView) parent;
				@SuppressWarnings("unchecked")
				Map<String, Object> map = (Map<String, Object>) listview.getItemAtPosition(position);
				String url = (String) map.get("url");
				String title = (String) map.get("title");

				Log.i("url--page", "===" + url);

				Intent intent = new Intent();
				intent.putExtra("url", url);
				intent.putExtra("title", title);
				intent.setClass(yxzx_MainList.this, yxzx_Content.class);
				startActivity(intent);
			}
		});
		// At this point count is the number of li elements getData visited on the first page.
		Toast.makeText(this, "数据获取" + count + "条", Toast.LENGTH_SHORT).show();
	}

	/**
	 * get请求URL，失败时最多重试3次
	 * 
	 * @param url
	 */
	private String http_get(String url) {
		// Stays empty when every attempt throws or when the status is not 200, so callers get ""
		// rather than an exception.
		String result = "";
		String content = "";
		int m = 0;
		int tryagain = 3;
		// Trace: m is 1, 2 and 3 on the three attempts; an IOException on attempt 1 or 2 sleeps
		// one second and retries, while one on attempt 3 prints the trace and returns "".
		while (m++ < tryagain) {
			try {
				HttpClient client = getHttpClient();
				HttpGet myget = new HttpGet(url);
				HttpResponse response = client.execute(myget);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					byte[] bResult = EntityUtils.toByteArray(response.getEntity());
					if (bResult != null) {
						// The body is decoded as UTF-8 whatever charset the server declares.
						content = new String(bResult, "utf-8");
						result = content;
					}
				}
				// Any response, 200 or not, ends the loop; only an IOException leads to a retry.
				break;
			} catch (IOException e) {
				if (m < 3) {
					try {
						Thread.sleep(1 * 1000);
					} catch (InterruptedException ie) {
					}
				} else {
					e.printStackTrace();
				}
				if (m < 3) {
					continue;
				} else {
					return result;
				}
			}

		}
		return result;
	}

	/**
	 * 获得HttpClient，设置了连接超时和 Socket 超时
	 * 
	 * @return HttpClient
	 */
	private HttpClient getHttpClient() {
		HttpParams httpParameters = new BasicHttpParams();

		// 设置连接超时和 Socket 超时
		HttpConnectionParams.setConnectionTimeout(httpParameters, 6000);
		HttpConnectionParams.setSoTimeout(httpParameters, 30000);
		return new DefaultHttpClient(httpParameters);
	}

	/**
	 * Returns the items of one page in a new list.
	 */
	private List<Map<String, Object>> getData(String url) {
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		Log.i("url", "===" + url);
		String htmlstring = http_get(url);
		// An empty string parses to an empty document, so a failed fetch yields an empty list
		// rather than an exception.
		this.doc = Jsoup.parse(htmlstring);

		// Each li directly under a ul carrying all four classes t_ul, dot, mb20 and cf is one
		// article.
		Elements listtitles = this.doc.select("ul.t_ul.dot.mb20.cf>li");
		for (Element list : listtitles) {
			try {
				// count rises before parsing, so li elements dropped by the catch below are still
				// counted.
				count++;

				// first() returns null when an li has no a or i element; the resulting exception
				// skips just that item.
				String listtitle = list.select("a").first().text();
				Log.i("listtitle", "===" + listtitle);
				// The href is kept exactly as written in the page.
				String link = list.select("a").first().attr("href");
				String date = list.select("i").first().text();

				Map<String, Object> map = new HashMap<String, Object>();
				map.put("title", listtitle);
				map.put("url", link);
				map.put("date", date);

				items.add(map);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return items;
	}

	// 启动线程
	private void ThreadStart() {

		// The dialog appears on the main thread before the worker starts and is dismissed by
		// whichever handler receives the message.
		pd = ProgressDialog.show(this, "芝麻开门", "努力加载中……");
		pd.setCancelable(true);
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					// data is replaced off the main thread, and the list is not bound to it until
					// the handler runs initListview.
					data = getData(url);
					// Carries the item count, or -1 on failure; a count of 0 still builds an empty
					// list.
					msg.what = data.size();

				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;

				}

				handler.sendMessage(msg);
			}
		}.start();
	}

	private void ThreadStart1() {

		// Unlike ThreadStart, it shows no dialog and returns the page in msg.obj instead of
		// writing data.
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					Log.i("up lalalalllalalalal", "===99999");
					// The page goes to the main thread, which appends it to the list.
					msg.obj = getData(CSDNURL);

					msg.what = ((List<?>) msg.obj).size();

				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;

				}

				// handler must already be the getHandler1 version, which GetDataTask sets just
				// before starting this thread.
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Handles only the first load: it builds the list on success and shows a toast on failure.
	 */
	private Handler getHandler() {

		return new Handler() {

			public void handleMessage(Message msg) {
				pd.dismiss();

				if (msg.what < 0) {
					Toast.makeText(yxzx_MainList.this, "数据获取失败", Toast.LENGTH_SHORT).show();
				} else {
					initListview();

				}
			}
		};
	}

	/**
	 * Handles next-page results by appending msg.obj to data and telling the adapter its contents
	 * changed.
	 */
	private Handler getHandler1() {

		return new Handler() {

			public void handleMessage(Message msg) {
				pd.dismiss();

				if (msg.what < 0) {
					Toast.makeText(yxzx_MainList.this, "网络不给力哇。。", Toast.LENGTH_SHORT).show();
				} else {

					Toast.makeText(yxzx_MainList.this, "再挖取" + count + "条", Toast.LENGTH_SHORT).show();
					data.addAll((List<Map<String, Object>>) msg.obj);
					adapter.notifyDataSetChanged();

					mPullRefreshListView.onRefreshComplete();

				}
			}
		};
	}

	/**
	 * Runs on a footer pull: it waits one second, then on the main thread picks the next page url
	 * and starts ThreadStart1.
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
			// No next page before the first one is shown.
			if (adapter == null) {
				mPullRefreshListView.onRefreshComplete();
				return;
			}
			// pageid 3 reuses the current CSDNURL, and pageid 4 or higher starts no load at all.
			if (pageid < 4) {
				switch (pageid) {
				case 1:
					CSDNURL = "http://www.eeyy.com/webgame/zmxy4/xinwen/" + urlpage + ".html";
					break;
				case 2:
					CSDNURL = "http://news.4399.com/gonglue/zmxy4/wenda/34265-" + urlpage + ".html";
					break;
				case 3:
					
					break;
				}

				// getData adds to count, so resetting it here makes the toast in getHandler1
				// report only the new page.
				count = 0;
				// Swapping handler before the thread starts sends its message to the append logic
				// instead of initListview.
				handler = getHandler1();
				ThreadStart1();
				// The page number moves on as soon as the load starts, even if that load later
				// fails.
				urlpage++;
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

			// Call onRefreshComplete when the list has been refreshed.
			mPullRefreshListView.onRefreshComplete();
			
			super.onPostExecute(result);
		}
	}

	// 返回
	public void BackHandle(View v) {
		finish();
	}

	// 回主页面
	public void HomeHandle(View v) {
		Intent intent = new Intent();

		intent.setClass(this, MainActivity.class);
		startActivity(intent);
		finish();
	}
}
