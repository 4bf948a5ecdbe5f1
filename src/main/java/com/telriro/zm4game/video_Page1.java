/*
 * Shows a pull-to-refresh grid of video entries scraped from paged HTML listings, with an ad
 * banner below. onCreate starts a worker thread that downloads the first page through http_get and
 * parses it with Jsoup in getData. The worker then posts the item count to a Handler, which
 * dismisses the progress dialog and builds the grid from the shared data list. Pulling the footer
 * runs GetDataTask, which moves myurl to the next page and swaps in a handler that appends the new
 * items to data. Tapping a cell opens video_Content with that item's url and name.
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

public class video_Page1 extends Activity {
	private PullToRefreshGridView mPullRefreshGridView;
	private videoAdapter adapter;
	private Document doc;
	private String body;
	Handler handler;
	private String html;
	private ProgressDialog pd;
	private String myurl;
	public DBManager dbHelper;
	/**
	 * Page number of the last listing requested. It starts at 1 to match the first myurl and is
	 * incremented before each footer load, so the first load-more fetches page 2.
	 */
	int urlid = 1;
	GridView actualListView;
	Cursor cursor;
	/**
	 * Filled by the first background load and handed to the adapter. Later pages are appended to
	 * this same list, so the grid shows them after notifyDataSetChanged.
	 */
	List<Map<String, Object>> data;
	private Activity mActivity = null;
	private View view = null;
	String[] url = { "http://v.4399pk.com/zmxyol/list_page_1.htm",
			"http://v.4399pk.com/zmxyol/list_page_2.htm",
			"http://v.4399pk.com/zmxyol/list_page_3.htm" };

	/**
	 * Returned unchanged by both refresh tasks; getData builds its own local list of the same name
	 * instead.
	 */
	List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();

	BannerView bv;
	ViewGroup bannerContainer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_main);
		// First listing page. GetDataTask builds later pages from the same prefix plus urlid.
		myurl = "http://v.4399pk.com/zmxy4/list_new_22922_1.htm";
		Button tx = (Button) findViewById(R.id.videotitle);
		tx.setText("小白龙视频锦集");
		// The Handler is created on the main thread, so handleMessage runs on the UI thread. It
		// must exist before ThreadStart, because the worker calls handler.sendMessage.
		handler = getHandler();
		ThreadStart();


		// The container is looked up before initBanner, which adds the banner view to it.
		bannerContainer = (ViewGroup) this.findViewById(R.id.bannerContainer);
		initBanner();
		bv.loadAD();
	}

	private void initBanner() {
		this.bv = new BannerView(this, ADSize.BANNER, Constants.APPID,
				Constants.BannerPosID);
		bv.setRefresh(30);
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
			public void onADExposure() {
			}

			@Override
			public void onADClosed() {
			}

			@Override
			public void onADClicked() {
				// a click on the banner closes it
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

		bannerContainer.addView(bv);
	}

	private void doCloseBanner() {
		// Removing, destroying, hiding and then nulling bv lets onDestroy skip a second destroy
		// through its null check.
		bannerContainer.removeAllViews();
		bv.destroy();
		bannerContainer.setVisibility(View.GONE);
		bv = null;
	}

	@Override
	protected void onDestroy() {
		if (bv != null) {
			bv.destroy();
		}
		super.onDestroy();
	}

	private void ThreadStart() {

		// Whichever handler receives the load result dismisses this dialog. Because it is
		// cancelable, the user can also close it earlier.
		pd = ProgressDialog.show(this, "芝麻开门", "狗狗奔跑中……");

		pd.setCancelable(true);

		new Thread() {

			@Override
			public void run() {
				// what carries the item count, or -1 on any exception. If http_get gives up and
				// returns "", the parse finds no items, so what is 0 and is treated as success
				// with an empty grid.
				Message msg = new Message();

				try {
					// data is written on this worker thread and read on the UI thread only after
					// the message arrives.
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

	private void ThreadStart1() {

		new Thread() {

			@Override
			public void run() {
				Message msg = new Message();

				try {

					// Unlike ThreadStart, the list travels in msg.obj, so getHandler1 can append
					// it to data instead of replacing data.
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

	private List<Map<String, Object>> getData(String strurl) {

		Log.i("url in getdata", "===" + strurl);
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();

		String htmlstring = http_get(strurl);

		Log.i("htmlstring", "===" + htmlstring);

		doc = Jsoup.parse(htmlstring);

		// Each li under a ul with classes rlul, rl08 and cf becomes one map with keys name, imgurl
		// and url. The grid adapter and the click listener read these keys.
		Elements lists = doc.select("ul.rlul.rl08.cf>li");

		for (Element list : lists) {

			// If an li has no link or image, first() returns null and the next call throws. The
			// calling thread catches this and reports -1.
			String name = list.select("a").first().text();
			String imgurl = list.select("a>img").first().attr("src");
			// The href is site-relative, so the host is prefixed.
			String url = "http://v.4399pk.com"
					+ list.select("a").first().attr("href");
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

	private Handler getHandler() {

		return new Handler() {

			@Override
			public void handleMessage(Message msg) {
				pd.dismiss();
				// Either branch dismisses the dialog. The grid is built only after a successful
				// first load, so the refresh listeners exist only in that case.
				if (msg.what < 0) {
					Toast.makeText(video_Page1.this, "数据获取失败",
							Toast.LENGTH_SHORT).show();
				} else {

					Toast.makeText(video_Page1.this, "获取成功",
							Toast.LENGTH_SHORT).show();

					initListview();

				}

			}
		};

	}

	private Handler getHandler1() {

		return new Handler() {

			@Override
			public void handleMessage(Message msg) {
				pd.dismiss();
				if (msg.what < 0) {
					Toast.makeText(video_Page1.this, "数据获取失败",
							Toast.LENGTH_SHORT).show();
					// onRefreshComplete is called in both branches, so the footer spinner stops
					// even when the fetch fails.
					mPullRefreshGridView.onRefreshComplete();
				} else {

					// This unchecked cast matches the list ThreadStart1 puts in msg.obj.
					data.addAll((List<Map<String, Object>>) msg.obj);
					adapter.notifyDataSetChanged();

					mPullRefreshGridView.onRefreshComplete();

				}

			}
		};

	}

	private void initListview() {

		mPullRefreshGridView = (PullToRefreshGridView) findViewById(R.id.mygridview);

		mPullRefreshGridView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<GridView> refreshView) {
						String label = DateUtils.formatDateTime(
								video_Page1.this,
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);

						// A header pull only relabels the view and runs DisplayDataTask, which
						// waits and ends the refresh without fetching anything.
						if (refreshView.isShownHeader()) {
							mPullRefreshGridView.getLoadingLayoutProxy()
									.setRefreshingLabel("正在刷新");
							mPullRefreshGridView.getLoadingLayoutProxy()
									.setPullLabel("下拉刷新");
							mPullRefreshGridView.getLoadingLayoutProxy()
									.setReleaseLabel("释放开始刷新");
							refreshView.getLoadingLayoutProxy()
									.setLastUpdatedLabel(
											"最后更新时间:" + label);
							new DisplayDataTask().execute();
						}

						// A footer pull runs GetDataTask, which triggers the fetch of the next
						// page.
						if (refreshView.isShownFooter()) {
							mPullRefreshGridView.getLoadingLayoutProxy()
									.setRefreshingLabel("正在加载");
							mPullRefreshGridView.getLoadingLayoutProxy()
									.setPullLabel("上拉加载更多");
							mPullRefreshGridView.getLoadingLayoutProxy()
									.setReleaseLabel("释放开始加载");
							mPullRefreshGridView.getLoadingLayoutProxy()
									.setLastUpdatedLabel(
											"最后加载时间:" + label);
							new GetDataTask().execute();
						}
					}

				});

		actualListView = mPullRefreshGridView.getRefreshableView();

		// The adapter holds the same data list reference that getHandler1 later appends to.
		adapter = new videoAdapter(video_Page1.this, data);

		Log.i("data", "" + data);

		actualListView.setAdapter(adapter);
		actualListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View v,
							int position, long id) {

						GridView gridview = (GridView) parent;
						// Items are the maps built by getData. Their url and name are passed to
						// video_Content under the extras "url" and "title".
						Map<String, Object> map = (Map<String, Object>) gridview
								.getItemAtPosition(position);
						String name = (String) map.get("name");
						String url = (String) map.get("url");
						Intent intent = new Intent();
						Log.i("imgname", "===" + name);
						intent.putExtra("url", url);
						intent.putExtra("title", name);
						intent.setClass(video_Page1.this,
								video_Content.class);
						startActivity(intent);

					}
				});

	}

	private class DisplayDataTask extends
			AsyncTask<Void, Void, List<Map<String, Object>>> {

		@Override
		protected List<Map<String, Object>> doInBackground(Void... params) {
			try {
				// The background half-second pause keeps the refresh indicator up before
				// onPostExecute ends it. The interrupt is ignored.
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}
			return result;
		}

		@Override
		protected void onPostExecute(List<Map<String, Object>> result) {
			Log.i("DisplayDataTask", "===0000000000000000000000000");
			mPullRefreshGridView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	private class GetDataTask extends
			AsyncTask<Void, Void, List<Map<String, Object>>> {

		@Override
		protected List<Map<String, Object>> doInBackground(Void... params) {

			try {
				// Same pause as DisplayDataTask. Here the real work starts in onPostExecute, on
				// the UI thread.
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}

			return result;
		}

		@Override
		protected void onPostExecute(List<Map<String, Object>> result) {
			// For example, after the first footer pull urlid becomes 2 and myurl ends in _2.htm.
			// The handler stays getHandler1 for all later loads, so results are appended rather
			// than rebuilding the grid.
			urlid++;
			myurl = "http://v.4399pk.com/zmxy4/list_new_22922_" + urlid
					+ ".htm";
			handler = getHandler1();
			ThreadStart1();
			super.onPostExecute(result);
		}
	}

	private String http_get(String url) {

		// The result stays "" unless the response is 200 with a body, which is decoded as gb2312.
		// A non-200 status breaks out without a retry.
		String responseBody = "";
		int time = 0;
		// up to three attempts, a second apart, on I/O errors
		do {
			try {
				HttpClient httpClient = getHttpClient();
				HttpGet httpGet = new HttpGet(url);
				HttpResponse response = httpClient.execute(httpGet);
				int sc = response.getStatusLine().getStatusCode();
				if (sc == HttpStatus.SC_OK) {
					byte[] bResult = EntityUtils.toByteArray(response.getEntity());
					if (bResult != null) {
						responseBody = new String(bResult, "gb2312");
					}
				}
				break;
			} catch (IOException e) {
				// Only IOException retries. The first and second failures sleep one second and try
				// again. The third failure prints the trace, and the loop ends returning "".
				time++;
				if (time < 3) {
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

	private HttpClient getHttpClient() {

		HttpParams httpParams = new BasicHttpParams();

		// Each attempt uses a new client with a 6-second connect timeout and a 30-second socket
		// read timeout.
		HttpConnectionParams.setConnectionTimeout(httpParams, 6000);

		HttpConnectionParams.setSoTimeout(httpParams, 30000);

		return new DefaultHttpClient(httpParams);

	}

}
