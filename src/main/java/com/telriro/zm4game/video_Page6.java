/*
 * Shows a pull-to-refresh grid of video entries scraped from one list page, with a rotating banner
 * ad above it. onCreate starts a worker thread that downloads the page through http_get and parses
 * its list items in getData into maps holding name, imgurl and url. The thread posts the item
 * count to a Handler on the UI thread, which builds the grid and its adapter over the shared data
 * list. Tapping a cell opens video_Content with that cell's url and name. Pulling the grid only
 * waits briefly and ends the refresh animation, reusing the list already loaded.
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

public class video_Page6 extends Activity{
	private ProgressDialog pd;
	private Document doc;
	ViewGroup bannerContainer;
	int urlid = 1;
	private Activity mActivity = null;
	private View view = null;
	private String myurl;
	Handler handler;
	BannerView bv;
	public DBManager dbHelper;
	Cursor cursor;
	GridView  actualListView;

	String [] url={
			"http://v.4399pk.com/zmxyol/list_page_1.htm",
			"http://v.4399pk.com/zmxyol/list_page_2.htm",
			"http://v.4399pk.com/zmxyol/list_page_3.htm"
			};
	private String html;
	private String body;
	private videoAdapter adapter;
	private PullToRefreshGridView mPullRefreshGridView;
	
	/**
	 * Shared accumulator: getData appends to this same list and returns it, so data and result end
	 * up as one list object, read by the adapter and by both refresh tasks.
	 */
	List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
	List<Map<String, Object>> data;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_main);
		
		// myurl must be set before ThreadStart, because its worker thread reads it.
		myurl ="http://v.4399pk.com/zmxy4/list_new_24381.htm";
		Button buttontext = (Button)findViewById(R.id.videotitle);
		buttontext.setText("剧情视频锦集");
		// handler must exist before ThreadStart, since the worker thread posts its result to it;
		// it is created here on the UI thread, so its callbacks run there and may touch views.
		handler =getHandler();
		ThreadStart();
		// 广告
		bannerContainer=(ViewGroup)this.findViewById(R.id.bannerContainer);
		// initBanner assigns bv and adds it to bannerContainer, so it must follow the findViewById
		// above and come before loadAD.
		this.initBanner();
		bv.loadAD();
	}
	
	private void initBanner() {
		// 设置广告条
		bv = new BannerView(this, ADSize.BANNER, Constants.APPID,
				Constants.BannerPosID);
		// 设置广告轮播时间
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
				// A click on the ad removes and destroys the banner, and bv is null from then on.
				doCloseBanner();
				Toast.makeText(getApplicationContext(), "广告已关闭", Toast.LENGTH_SHORT)
				.show();
				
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
		bannerContainer.removeAllViews();
		bv.destroy();
		bv = null;
	}
	
	private void ThreadStart() {

		// The dialog can be cancelled by the user; the handler dismisses it again when the result
		// arrives.
		pd = ProgressDialog.show(video_Page6.this, "芝麻开门", "狗狗奔跑中……");
		pd.setCancelable(true);
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					data=getData(myurl);
					// The item count becomes msg.what, and zero still counts as success; only -1
					// from an exception marks failure. Example: if all three fetch attempts fail,
					// http_get returns an empty string, Jsoup yields no list items, and the
					// handler shows the success toast with an empty grid.
					msg.what =data.size();
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	private void ThreadStart1() {
		// Same fetch as ThreadStart but without a progress dialog; its message goes to whatever
		// Handler the handler field holds.
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					data=getData(myurl);
					msg.what =data.size();
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
	/**
	 * Takes each li under the ul carrying classes rlul, rl08 and cf. The first anchor's text
	 * becomes name, the first a>img src becomes imgurl, and the href is prefixed with the site
	 * host to form url. An li without an anchor makes first() return null and throw, which the
	 * calling thread turns into msg.what = -1.
	 */
	private List<Map<String, Object>> getData(String strurl) {
		Log.i("url in getdata", "==="+strurl);
		String htmlstring =http_get(strurl);
		Log.i("htmlstring", "==="+htmlstring);
		doc = Jsoup.parse(htmlstring);
		Elements lists = doc.select("ul.rlul.rl08.cf>li");
		for (Element list : lists) {
			String name = list.select("a").first().text();
			String imgurl = list.select("a>img").first().attr("src");
			String url="http://v.4399pk.com"+list.select("a").first().attr("href");
			Log.i("name==", "=="+name);
			Log.i("imgurl==", "=="+imgurl);
			Log.i("url==", "=="+url);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("name", name);
			map.put("imgurl", imgurl);
			map.put("url", url);
			// Appends to the field, so a second call adds the page's entries again after the first
			// ones.
			result.add(map);
		}

		return result;
	}
	
	private Handler getHandler() {
		return new Handler() {
			public void handleMessage(Message msg) {
				// Dismisses the dialog in both branches.
				pd.dismiss();
				if (msg.what < 0) {
					Toast.makeText(video_Page6.this, "数据获取失败", Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(video_Page6.this, "获取成功", Toast.LENGTH_SHORT)
							.show();
					// initListview runs only after data is filled, because the adapter is built
					// from data.
					initListview();

				}
			}
		};
	}
	
	private Handler getHandler1() {
		return new Handler() {
			public void handleMessage(Message msg) {
				pd.dismiss();
				if (msg.what < 0) {
					Toast.makeText(video_Page6.this, "数据获取失败", Toast.LENGTH_SHORT)
							.show();
				} else {
					// Updates the existing adapter in place instead of rebuilding the grid, then
					// ends the pull animation.
					adapter.notifyDataSetChanged();
					mPullRefreshGridView.onRefreshComplete();;
					
				}
			}
		};
	}
	
	private void initListview() {
		mPullRefreshGridView = (PullToRefreshGridView) findViewById(R.id.mygridview);
		mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {

			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
		
				// The current date and time, abbreviated, used in the last-updated label.
				String label = DateUtils.formatDateTime(video_Page6.this,
						System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				// A header pull and a footer pull each set their own labels. Both tasks only sleep
				// and hand result back, so neither fetches new items.
				if (refreshView.isShownHeader()) {
					mPullRefreshGridView.getLoadingLayoutProxy()
					.setRefreshingLabel("正在刷新");
					mPullRefreshGridView.getLoadingLayoutProxy().setPullLabel(
							"下拉刷新");
					mPullRefreshGridView
							.getLoadingLayoutProxy()
							.setReleaseLabel(
									"释放开始刷新");
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
							"最后更新时间:" + label);
					new DisplayDataTask().execute();
				}
				if (refreshView.isShownFooter()) {
					mPullRefreshGridView.getLoadingLayoutProxy()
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

		// The adapter holds the same list object as data, so later appends to result appear after
		// notifyDataSetChanged.
		adapter = new videoAdapter(this, data);
		Log.i("data", ""+data);
		actualListView.setAdapter(adapter);
		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				GridView gview=(GridView) parent;
				// Items are the maps built in getData, so this cast holds for every cell.
				@SuppressWarnings("unchecked")
				Map<String, Object> map = (Map<String, Object>) gview.getItemAtPosition(position);
				// 拿到数据
				String name = (String) map.get("name");
				String url = (String) map.get("url");
				// 创建Intent
				Intent intent = new Intent();
				Log.i("imgname", "==="+name);
				// 加入值
				intent.putExtra("url", url);
				intent.putExtra("title", name);
				
				// 设置跳转
				intent.setClass(video_Page6.this,
						video_Content.class);
				// 跳转
				startActivity(intent);
			}
		});
	}

	/**
	 * Tries up to three times, but only on IOException, sleeping one second between tries; a
	 * non-200 response returns an empty string at once without retrying. Worked case: failures on
	 * tries 1 and 2 set time to 1 and 2 with a sleep each; a third failure sets time to 3, prints
	 * the trace and leaves the loop, returning an empty string.
	 */
	private String http_get(String url) {
		String responseBody = "";
		int time = 0;
		do {
			try {
				// A fresh client is made for each attempt, with a 6 s connect timeout and a 30 s
				// read timeout from getHttpClient.
				HttpClient httpClient = getHttpClient();
				HttpGet httpGet = new HttpGet(url);
				HttpResponse httpResponse = httpClient.execute(httpGet);
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					byte[] bResult = EntityUtils.toByteArray(httpResponse
							.getEntity());
					if (bResult != null) {
						// The body is decoded as GB2312 whatever charset the response declares.
						responseBody = new String(bResult, "gb2312");
					}
				}
				return responseBody;
			} catch (IOException e) {
				if (++time < 3) {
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
		// 设置连接超时和 Socket 超时
		HttpConnectionParams.setConnectionTimeout(httpParams, 6000);
		HttpConnectionParams.setSoTimeout(httpParams, 30000);
		return new DefaultHttpClient(httpParams);
	}
	
	/**
	 * Footer-pull task: it waits 500 ms off the UI thread and returns the shared list unchanged,
	 * and onPostExecute then only stops the refresh indicator.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, List<Map<String, Object>>> {

		@SuppressWarnings("unchecked")
		@Override
		protected List<Map<String, Object>> doInBackground(Void... params) {
			// Simulates a background job.
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}
			return result;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(List<Map<String, Object>> result) {

			mPullRefreshGridView.onRefreshComplete();

			super.onPostExecute(result);
		}
	}
	
	/**
	 * Header-pull task with the same effect as GetDataTask: after the 500 ms wait it ends the
	 * refresh without reloading or notifying the adapter.
	 */
	private class DisplayDataTask extends AsyncTask<Void, Void, List<Map<String, Object>>> {

		@SuppressWarnings("unchecked")
		@Override
		protected List<Map<String, Object>> doInBackground(Void... params) {
			// Simulates a background job.
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}
			return result;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(List<Map<String, Object>> result) {
			Log.i("DisplayDataTask", "===0000000000000000000000000");
			mPullRefreshGridView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}
}
