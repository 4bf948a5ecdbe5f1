/*
 * Shows a list of guide or question links scraped from 4399 pages, with a banner ad above it.
 * onCreate reads url and pageid and picks the title and the stored table. ThreadStart then fetches
 * and parses the first page on a worker thread, and getHandler's handler builds the list on the
 * main thread. Each footer pull runs GetDataTask, which builds the next page URL, swaps handler
 * for getHandler1's and starts ThreadStart1. That handler appends the page to data and refreshes
 * the adapter. GoogleHandle hands a LIKE query to glmj_SearchResultList.
 */
package com.telriro.zm4game;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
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
 * Lists the guides (pageid 1) or the questions (pageid 2) of the 4399 pages. Pulling up loads the
 * next page of the same series; the search row searches the stored table of that series.
 */
public class glmj_MainList extends Activity {

	/**
	 * Set to null once the banner is clicked and removed, which is why onDestroy checks for null.
	 */
	BannerView bv;

	private Document doc;
	Handler handler;
	private String url = "";
	private String title = "";
	private String table = "";
	/**
	 * pageid selects the title, the stored table to search and the URL pattern of later pages.
	 */
	int pageid = 1;
	/**
	 * Counts the li elements getData visits. It is set to 0 before each footer load, so the toast
	 * reports that page alone.
	 */
	int count = 0;
	/**
	 * Replaced by the first page's list on the worker thread. Later pages are appended to it on
	 * the main thread.
	 */
	List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	private ProgressDialog pd;
	EditText etcontent;
	// listview的adapter
	private glmjAdapter adapter;
	// pull to refresh(下拉刷新)列表视图
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * Only returned by the two AsyncTasks and never filled.
	 */
	List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();

	/**
	 * URL of the next page. GetDataTask writes it on the main thread just before ThreadStart1
	 * reads it.
	 */
	String CSDNURL = "";
	/**
	 * Raised after each footer load starts, whether or not that load succeeds.
	 */
	private int urlpage = 2;
	ViewGroup bannerContainer;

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
		initBanner();
		bv.loadAD();
		// Any other pageid leaves title and table empty.
		switch (pageid) {
		case 1:
			title = "攻略秘籍";
			table = "gonglve";
			break;
		case 2:
			title = "造梦问答";
			table = "wenda";
			break;
		}

		TextView title2tv = (TextView) this.findViewById(R.id.webhtmltitle);
		title2tv.setText(title + "");
		etcontent = (EditText) findViewById(R.id.etcontent);

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.htmllistshow);
		// The handler is set before the worker starts, so the first result always finds it.
		handler = getHandler();
		ThreadStart();

		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(glmj_MainList.this,
						System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				if (refreshView.isShownHeader()) {
					mPullRefreshListView.getLoadingLayoutProxy().setRefreshingLabel("正在刷新");
					mPullRefreshListView.getLoadingLayoutProxy().setPullLabel("下拉刷新");
					mPullRefreshListView.getLoadingLayoutProxy().setReleaseLabel("释放开始刷新");
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("最后更新时间:" + label);
					new DisplayDataTask().execute();
				}

				// Pulling up loads the next page and appends it to the same list.
				if (refreshView.isShownFooter()) {
					mPullRefreshListView.getLoadingLayoutProxy().setRefreshingLabel("正在加载");
					mPullRefreshListView.getLoadingLayoutProxy().setPullLabel("上拉加载更多");
					mPullRefreshListView.getLoadingLayoutProxy().setReleaseLabel("释放开始加载");
					mPullRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel("最后加载时间:" + label);
					new GetDataTask().execute();
				}
			}

		});

	}

	// 加载Banner
	private void initBanner() {
		this.bv = new BannerView(this, ADSize.BANNER, Constants.APPID, Constants.BannerPosID);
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
				// A click removes and destroys the banner and sets bv to null.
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

	private void initListview() {

		// The adapter keeps data itself: getHandler1 appends later pages to it.
		adapter = new glmjAdapter(glmj_MainList.this, data);

		// The pull-to-refresh widget wraps a plain ListView, which holds the adapter and the click
		// listener.
		ListView actualListView = mPullRefreshListView.getRefreshableView();
		registerForContextMenu(actualListView);

		actualListView.setAdapter(adapter);
		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ListView listview = (ListView) parent;
				@SuppressWarnings("unchecked")
				Map<String, Object> map = (Map<String, Object>) listview.getItemAtPosition(position);
				// The row's url and title go to glmj_Content as extras of the same names.
				String url = (String) map.get("url");
				String title = (String) map.get("title");

				Log.i("url--page", "===" + url);

				Intent intent = new Intent();
				intent.putExtra("url", url);
				intent.putExtra("title", title);
				intent.setClass(glmj_MainList.this, glmj_Content.class);
				startActivity(intent);
			}
		});
		// count here is the number of li elements the first page held.
		Toast.makeText(this, "数据获取" + count + "条", Toast.LENGTH_SHORT).show();
	}

	/**
	 * get请求URL，失败时最多重试3次；页面按gb2312解码
	 */
	private String http_get(String url) {
		String result = "";
		// m is raised before each try, so the body runs for m = 1, 2 and 3. Failures at m 1 and 2
		// wait one second; the third failure prints its trace, and result stays empty.
		int m = 0;
		while (m++ < 3) {
			try {
				HttpClient client = getHttpClient();
				HttpGet myget = new HttpGet(url);
				HttpResponse response = client.execute(myget);
				// A reply other than 200 is not retried: the break leaves result empty.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					byte[] bResult = EntityUtils.toByteArray(response.getEntity());
					if (bResult != null) {
						result = new String(bResult, "gb2312");
					}
				}
				break;
			} catch (IOException e) {
				// Only IOException reaches this retry. Any other exception leaves http_get, and
				// the worker thread catches it and sends -1.
				if (m < 3) {
					try {
						Thread.sleep(1 * 1000);
					} catch (InterruptedException ie) {
					}
				} else {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	/**
	 * 获得HttpClient，设置了连接超时和 Socket 超时
	 */
	private HttpClient getHttpClient() {
		// Each try gets a new client that waits up to 6 seconds to connect and 30 seconds for
		// data.
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 6000);
		HttpConnectionParams.setSoTimeout(httpParameters, 30000);
		return new DefaultHttpClient(httpParameters);
	}

	/**
	 * Returns the items of one page in a new list, the way Info reads the same pages.
	 */
	private List<Map<String, Object>> getData(String url) {
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		Log.i("url", "===" + url);
		String htmlstring = http_get(url);
		// A failed fetch parses the empty string into an empty document, so the page gives no rows
		// rather than an exception.
		this.doc = Jsoup.parse(htmlstring);

		// Selects the li elements directly under a ul that carries the classes ulli, ulli05 and
		// cf.
		Elements listtitles = this.doc.select("ul.ulli.ulli05.cf>li");
		for (Element list : listtitles) {
			try {
				// count rises before any line that can throw, so an li that fails to parse is
				// still counted.
				count++;
				// An li without a link makes first() return null, and the exception that follows
				// skips that li.
				String listtitle = list.select("a").first().text();
				Log.i("listtitle", "===" + listtitle);
				String link = list.select("a").first().attr("href");
				// Joins the text of every span in the item.
				String date = list.select("span").text();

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

		pd = ProgressDialog.show(this, "芝麻开门", "努力加载中……");
		// Cancelling the dialog only hides it: the worker still finishes and the handler still
		// builds the list.
		pd.setCancelable(true);
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					data = getData(url);
					// When every fetch try fails with an IOException, http_get returns an empty
					// string, so what is 0, not -1.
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
	 * Loads CSDNURL for the footer pull, with no dialog.
	 */
	private void ThreadStart1() {

		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					// The page goes to the main thread, which appends it to the list.
					msg.obj = getData(CSDNURL);
					msg.what = ((List<?>) msg.obj).size();

				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;

				}

				handler.sendMessage(msg);
			}
		}.start();
	}

	private Handler getHandler() {

		return new Handler() {

			public void handleMessage(Message msg) {
				pd.dismiss();

				// Only -1 counts as failure, so zero rows still build an empty list.
				if (msg.what < 0) {
					Toast.makeText(glmj_MainList.this, "数据获取失败", Toast.LENGTH_SHORT).show();
				} else {
					// The adapter is made only here, so GetDataTask treats a null adapter as no
					// first page yet.
					initListview();
				}
			}
		};
	}

	/**
	 * Handles every load after the first: it refreshes the existing adapter.
	 */
	private Handler getHandler1() {

		return new Handler() {

			public void handleMessage(Message msg) {
				pd.dismiss();

				if (msg.what < 0) {
					Toast.makeText(glmj_MainList.this, "网络不给力哇。。", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(glmj_MainList.this, "再挖取" + count + "条", Toast.LENGTH_SHORT).show();
					// msg.obj is the list ThreadStart1 built. It is appended to the adapter's own
					// list before the adapter is notified.
					data.addAll((List<Map<String, Object>>) msg.obj);
					adapter.notifyDataSetChanged();
					mPullRefreshListView.onRefreshComplete();
				}
			}
		};
	}

	private class GetDataTask extends AsyncTask<Void, Void, List<Map<String, Object>>> {

		@Override
		protected List<Map<String, Object>> doInBackground(Void... params) {
			try {
				// The one-second pause runs off the main thread. The real load starts in
				// onPostExecute.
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
			// The first pull loads page 2 of the series, the next page 3, and so on.
			switch (pageid) {
			case 1:
				// urlpage fills the number before .html, so the third guide page ends in
				// 34254-3.html.
				CSDNURL = "http://news.4399.com/gonglue/zmxy4/miji/34254-" + urlpage + ".html";
				break;
			case 2:
				CSDNURL = "http://news.4399.com/gonglue/zmxy4/wenda/34265-" + urlpage + ".html";
				break;
			}

			count = 0;
			// From here on every message goes to getHandler1's handler, which appends instead of
			// rebuilding the list.
			handler = getHandler1();
			ThreadStart1();
			// Raised after ThreadStart1 starts. CSDNURL is already built, so the running load is
			// unaffected.
			urlpage++;
			super.onPostExecute(result);
		}
	}

	/**
	 * Performs no loading. It only closes the pull-down header.
	 */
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
			mPullRefreshListView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	// 在本系列已存的表中搜索
	public void GoogleHandle(View v) {
		String googlekey = etcontent.getText().toString();
		Log.i("googlekey", "=====" + googlekey);
		// The table name comes from pageid. The typed text only travels as a bound argument.
		String googlesql = "select * from " + table + " where name like ?";
		Intent intent = new Intent();
		intent.putExtra("sql", googlesql);
		// The text is wrapped in %, so "boss" matches any name containing it, and an empty box
		// matches every non-null name.
		intent.putExtra("args", new String[] { "%" + googlekey + "%" });
		intent.putExtra("etcontent", googlekey);
		intent.putExtra("table", table);
		intent.setClass(glmj_MainList.this, glmj_SearchResultList.class);
		startActivity(intent);
	}

	// 返回
	public void BackHandle(View v) {
		finish();
	}

	// 回主页面
	public void HomeHandle(View v) {
		// This screen is finished after MainActivity starts, so it leaves the back stack.
		Intent intent = new Intent();
		intent.setClass(this, MainActivity.class);
		startActivity(intent);
		finish();
	}
}
