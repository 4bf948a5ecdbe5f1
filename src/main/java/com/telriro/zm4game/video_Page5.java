/*
 * Shows a grid of video entries scraped from an HTML list page, with a banner ad above it, and
 * opens video_Content for a tapped entry. onCreate starts a worker thread that downloads the first
 * page with http_get and parses it in getData. The worker posts the item count, or -1 on error, to
 * a Handler on the UI thread, which then builds the grid. Pulling up at the footer advances urlid,
 * swaps in a second Handler and fetches the next page, whose items are appended to the shared data
 * list. Pulling down only ends the refresh animation. The fields handler, myurl, data and urlid
 * are shared between the UI thread and these workers.
 */
package com.telriro.zm4game;

import android.annotation.SuppressLint;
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

public class video_Page5 extends Activity {
	private PullToRefreshGridView mPullRefreshGridView;
	GridView actualListView;
	List<Map<String, Object>> data;
	private videoAdapter adapter;
	private Document doc;
	private ProgressDialog pd;
	private Activity mActivity = null;
	private View view = null;
	private String html;
	private String body;
	Cursor cursor;
	public DBManager dbHelper;
	Handler handler;
	/**
	 * Number of the page last requested: it starts at 1 for the page set in onCreate, and
	 * GetDataTask advances it.
	 */
	int urlid = 1;
	private String myurl;
	String[] url = new String[] { "http://v.4399pk.com/zmxyol/list_page_1.htm",
			"http://v.4399pk.com/zmxyol/list_page_2.htm",
			"http://v.4399pk.com/zmxyol/list_page_3.htm" };
	ViewGroup bannerContainer;
	BannerView bv;
	/**
	 * Nothing adds to this list, so both AsyncTasks return it empty and their onPostExecute ignore
	 * its contents.
	 */
	List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_main);
		myurl = "http://v.4399pk.com/zmxy4/list_new_22926_1.htm";
		Button iv = (Button) this.findViewById(R.id.videotitle);
		iv.setText("沙悟净视频锦集");
		// The handler must be set before ThreadStart, because the worker thread reads this field
		// when it posts its result.
		handler = getHandler();
		ThreadStart();
		// The container is looked up before initBanner, which adds the banner to it; loadAD then
		// needs the bv that initBanner created.
		bannerContainer = (ViewGroup) this.findViewById(R.id.bannerContainer);
		initBanner();
		bv.loadAD();
	}

	private void initBanner() {
		bv = new BannerView(this, ADSize.BANNER, Constants.APPID,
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
				// Tapping the ad removes and destroys the banner and sets bv to null, which is why
				// onDestroy checks bv for null.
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
		bv.destroy();
		bv = null;
	}

	@SuppressLint("HandlerLeak")
	private void ThreadStart() {
		// The dialog stays up until a handler's handleMessage dismisses it; being cancelable lets
		// the user close it while the download runs.
		pd = ProgressDialog.show(this, "芝麻开门", "狗狗奔跑中……");
		pd.setCancelable(true);

		new Thread() {
			@SuppressWarnings("static-access")
			public void run() {
				Message msg = new Message();
				try {
					// getData runs on this worker thread because it does blocking network I/O.
					// msg.what carries the item count so the handler can tell success (zero or
					// more) from failure (-1). Any exception, including one thrown while reading
					// an entry, lands in the catch below.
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
			@SuppressWarnings("static-access")
			public void run() {
				Message msg = new Message();
				try {
					// Unlike ThreadStart, the new items travel in msg.obj instead of replacing
					// data, so getHandler1 can append them.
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
	 * Returns a new list of the page's items. The load-more handler appends them to the adapter's
	 * list, so each later page adds to the items already shown instead of replacing them.
	 */
	private List<Map<String, Object>> getData(String strurl) {
		Log.i("url in getdata","==="+strurl);
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		// If every attempt fails or the status is not 200, htmlstring is empty. Jsoup then yields
		// a document with no matching items, and the returned list is empty, which the handler
		// still reports as success.
		String htmlstring = http_get(strurl);
		Log.i("htmlstring","==="+htmlstring);
		doc = Jsoup.parse(htmlstring);

		// Each li under a ul with classes rlul, rl08 and cf is one video. Its first anchor gives
		// the title text and a relative href, and the img inside that anchor gives the thumbnail.
		Elements lists = doc.select("ul.rlul.rl08.cf>li");
		for (Element list : lists) {
			String name = list.select("a").first().text();
			String imgurl = list.select("a>img").first().attr("src");
			// The relative href is joined to the site host to form an absolute link.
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

	@SuppressLint("HandlerLeak")
	private Handler getHandler() {
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {
				pd.dismiss();
				// A negative what marks an exception in the worker; any count, including zero,
				// builds the grid.
				if (msg.what < 0) {
					Toast.makeText(video_Page5.this, "数据获取失败",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(video_Page5.this, "获取成功",
							Toast.LENGTH_SHORT).show();
					initListview();
				}
			}
		};
	}

	@SuppressLint("HandlerLeak")
	private Handler getHandler1() {
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {
				pd.dismiss();
				if (msg.what < 0) {
					Toast.makeText(video_Page5.this, "数据获取失败",
							Toast.LENGTH_SHORT).show();
					// onRefreshComplete runs in both branches to end the footer spinner, so the
					// grid accepts another pull.
					mPullRefreshGridView.onRefreshComplete();
				} else {
					// data is the same list the adapter was built with in initListview, so
					// appending and notifying shows the new page below the existing items.
					data.addAll((List<Map<String, Object>>) msg.obj);
					adapter.notifyDataSetChanged();
					mPullRefreshGridView.onRefreshComplete();
				}
			}
		};
	}

	private class DisplayDataTask extends
			AsyncTask<Void, Void, List<Map<String, Object>>> {

		@Override
		protected List<Map<String, Object>> doInBackground(Void... params) {
			// Pull-down handling waits 500 ms off the UI thread, then onPostExecute stops the
			// refresh indicator; no data is reloaded.
			try {
				// Simulates a background job.
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}
			return result;
		}

		@Override
		protected void onPostExecute(List<Map<String, Object>> result) {
			Log.i("DisplayDataTask", "===" + "0000000000000000000000000");
			mPullRefreshGridView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	/**
	 * Called only from the first handler after a load without exception, so data is already set
	 * when the adapter is created.
	 */
	private void initListview() {
		mPullRefreshGridView = (PullToRefreshGridView) findViewById(R.id.mygridview);
		mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
					@Override
					public void onRefresh(PullToRefreshBase<GridView> refreshView) {

						// Update the LastUpdatedLabel
						String label = DateUtils
								.formatDateTime(
										video_Page5.this,
										System.currentTimeMillis(),
										DateUtils.FORMAT_SHOW_TIME
												| DateUtils.FORMAT_SHOW_DATE
												| DateUtils.FORMAT_ABBREV_ALL);
						// The header branch sets the pull-down labels and runs DisplayDataTask;
						// the footer branch sets the load-more labels and runs GetDataTask.
						if (refreshView.isShownHeader()) {
							mPullRefreshGridView
									.getLoadingLayoutProxy()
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
						if (refreshView.isShownFooter()) {
							mPullRefreshGridView
									.getLoadingLayoutProxy()
									.setRefreshingLabel("正在加载");
							mPullRefreshGridView.getLoadingLayoutProxy()
									.setPullLabel("上拉加载更多");
							mPullRefreshGridView.getLoadingLayoutProxy()
									.setReleaseLabel("释放开始加载");
							mPullRefreshGridView.getLoadingLayoutProxy()
									.setLastUpdatedLabel("最后加载时间:" + label);
							new GetDataTask().execute();
						}
					}

				});
		actualListView = mPullRefreshGridView.getRefreshableView();
		adapter = new videoAdapter(this, data);
		Log.i("data", "" + data + "");
		actualListView.setAdapter(adapter);
		actualListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v,
							int position, long id) {
						Intent intent = new Intent();
						GridView gv = (GridView) parent;
						@SuppressWarnings("unchecked")
						Map<String, Object> map = (Map<String, Object>) gv
								.getItemAtPosition(position);
						String name = (String) map.get("name");
						String url = (String) map.get("url");
						Log.i("imgname", "===" + name);
						intent.putExtra("url", url);
						intent.putExtra("title", name);
						intent.setClass(video_Page5.this, video_Content.class);
						startActivity(intent);

					}

				});
	}

	/**
	 * time counts IOExceptions, allowing up to three attempts. After the first and second failures
	 * the loop sleeps one second and retries; the third failure logs and exits with responseBody
	 * unchanged. Any response, even a non-200 one, breaks the loop without a retry, and a 200 body
	 * is decoded as GB2312.
	 */
	private String http_get(String url) {
		int time = 0;
		String responseBody = "";
		byte[] bResult;
		do {
			try {
				HttpClient client = getHttpClient();
				HttpGet request = new HttpGet(url);
				HttpResponse response = client.execute(request);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					bResult = EntityUtils.toByteArray(response.getEntity());
					if (bResult != null) {
						responseBody = new String(bResult, "gb2312");
					}
				}
				break;
			} catch (IOException e) {
				time++;
				if (time < 3) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e1) {
					}
					continue;
				}
				// 捕获IO异常给出提示
				e.printStackTrace();
				break;
			}
		} while (time < 3);
		return responseBody;
	}

	/**
	 * A new client is built for each attempt, with a 6000 ms connect timeout and a 30000 ms socket
	 * read timeout.
	 */
	private HttpClient getHttpClient() {
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 6000);
		HttpConnectionParams.setSoTimeout(httpParams, 30000);
		return new DefaultHttpClient(httpParams);
	}

	private class GetDataTask extends
			AsyncTask<Void, Void, List<Map<String, Object>>> {
		@Override
		protected List<Map<String, Object>> doInBackground(Void... params) {
			try {
				// Simulates a background job.
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}
			return result;
		}

		@Override
		protected void onPostExecute(List<Map<String, Object>> result) {
			// urlid goes from 1 to 2 to 3 over the first two pull-ups, loading pages 2 and 3. From
			// the third pull-up on it exceeds 3, and only the refresh indicator is stopped.
			urlid++;

			if (urlid <= 3) {
				myurl = "http://v.4399pk.com/zmxy4/list_new_22926_" + urlid
						+ ".htm";
				// handler is switched to the append handler before the thread starts, since the
				// thread posts through whatever handler holds when it finishes.
				handler = getHandler1();
				ThreadStart1();
			} else {
				mPullRefreshGridView.onRefreshComplete();

			}
			super.onPostExecute(result);
		}
	}

}
