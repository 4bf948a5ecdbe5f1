/*
 * Loads a list of video entries from a web listing page on a background thread and parses them
 * with Jsoup into maps holding name, imgurl and url. It shows them in a pull-to-refresh grid, with
 * a banner ad above. onCreate starts the first fetch, and the worker thread posts a Message whose
 * what is the item count or -1; the current handler then dismisses the progress dialog and builds
 * the grid. A footer pull raises urlid, swaps in a handler that appends to the shared data list,
 * and fetches the next page, while a header pull only ends the refresh animation after a short
 * delay. Tapping a cell opens video_Content with that entry's url and name.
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

public class video_Page3 extends Activity {
	Cursor cursor;
	private String html;
	private String body;
	/**
	 * Backing list of the grid: filled by the first fetch and later appended to in place by the
	 * getHandler1 handler. The adapter is built on this same list object, so notifyDataSetChanged
	 * shows appended pages.
	 */
	List<Map<String, Object>> data;
	Handler handler;
	private Document doc;
	private videoAdapter adapter;
	public DBManager dbHelper;
	/**
	 * Number of the page last requested; starts at 1 to match myurl. GetDataTask raises it before
	 * each footer load, so pages 2, 3 and 4 are fetched and later pulls fetch nothing.
	 */
	int urlid =1;
	private String myurl;
	String []url = new String[]{"http://v.4399pk.com/zmxyol/list_page_1.htm",
			"http://v.4399pk.com/zmxyol/list_page_2.htm",
			"http://v.4399pk.com/zmxyol/list_page_3.htm"};
	/**
	 * Both AsyncTasks return this field. getData declares its own local list with the same name,
	 * so parsed entries never land here.
	 */
	List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();//定义一个全局变量list，为了实现分页加载
	private ProgressDialog pd;
	private Activity mActivity = null;
	private View view = null;
	/**下拉刷新**/
	private PullToRefreshGridView mPullRefreshGridView;
	GridView actualListView;
	ViewGroup bannerContainer;
	BannerView bv;	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_main);
		// The worker threads read myurl when they run, so it must be set before ThreadStart;
		// GetDataTask rewrites it for later pages.
		myurl = "http://v.4399pk.com/zmxy4/list_new_22924_1.htm";
		((Button) findViewById(R.id.videotitle)).setText("唐三藏视频锦集");
		//开启下载数据的线程；
		handler = getHandler();
		// handler must be assigned first, because the worker thread posts its result to it and
		// that handler dismisses the dialog shown in ThreadStart.
		ThreadStart();
		// 创建Banner广告
		bannerContainer = (ViewGroup) findViewById(R.id.bannerContainer);
		// initBanner creates bv and adds it to bannerContainer, so the container must be looked up
		// first and loadAD can only follow it.
		initBanner();
		bv.loadAD();
	}
	// 初始化BannerView
	private void initBanner() {
		//参数依次为当前上下文环境，广告大小，应用标识（appid），广告位id
		bv = new BannerView(this, ADSize.BANNER, Constants.APPID,
				Constants.BannerPosID);
		// 广告刷新间隔30s
		bv.setRefresh(30);
		// 设置广告监听器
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
				// A click removes and destroys the banner and sets bv to null; the null check in
				// onDestroy relies on this.
				doCloseBanner();
				Toast.makeText(getApplicationContext(), "广告已关闭", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onADLeftApplication() {
			}

			@Override
			public void onADCloseOverlay() {
			}

			@Override
			public void onADOpenOverlay() {
				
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
	private void ThreadStart() {
		// The dialog can be cancelled by the user; the handler still calls dismiss when the result
		// arrives.
		pd = ProgressDialog.show(video_Page3.this, "芝麻开门", "狗狗奔跑中……");
		pd.setCancelable(true);
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					// data is written on this thread, but the handler reads it on the main thread
					// only after the message arrives, so initListview sees the filled list.
					data = getData(myurl);
					// Zero items still counts as success and builds an empty grid; any exception,
					// such as an item missing its link or image, turns into -1.
					msg.what = data.size();
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
				}
				handler.sendMessage(msg);
			};
		}.start();
	}
	private void ThreadStart1() {
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					// The new page travels in msg.obj rather than through data, so the grid's list
					// is changed only on the main thread.
					msg.obj = getData(myurl);
					msg.what = ((List<?>) msg.obj).size();
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
				}
				handler.sendMessage(msg);
			};
		}.start();
	}
	/**
	 * Each li child of a ul with classes rlul, rl08 and cf gives one map. If the fetch returns the
	 * empty string, nothing matches and the list is empty. first() yields null when an li lacks a
	 * link or a linked img, so the next call throws and the caller reports -1.
	 */
	private List<Map<String, Object>> getData(String strurl) {
		Log.i("url in getdata","==="+strurl);
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		String htmlstring = http_get(strurl);
		Log.i("htmlstring","==="+htmlstring);
		doc = Jsoup.parse(htmlstring);//将String转换成doc
		Elements lists = doc.select("ul.rlul.rl08.cf>li");
		for (Element list : lists) {
			String name = list.select("a").first().text();
			String imgurl = list.select("a>img").first().attr("src");
			// The href is relative, so the site's host string is prefixed to form an absolute
			// address.
			String url  = "http://v.4399pk.com"+list.select("a").first().attr("href");
			Log.i("name==","=="+name);
			Log.i("imgurl==","=="+imgurl);
			Log.i("url==","=="+url);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("name", name);
			map.put("imgurl", imgurl);
			map.put("url", url);
			result.add(map);
		}
		return result;
	}
	/**
	 * Handler for the first load only. On success, initListview builds the grid and installs the
	 * refresh listener; on failure neither is set up.
	 */
	private Handler getHandler() {
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {
				pd.dismiss();// 关闭进度条对话框
				if (msg.what < 0) {
					Toast.makeText(video_Page3.this, "数据获取失败",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(video_Page3.this, "获取成功",
							Toast.LENGTH_SHORT).show();
					//更新界面，重新创建Adapter并设置进去
					initListview();
				}
			}
		};
	}
	/**
	 * Handler for footer loads. It calls onRefreshComplete on both paths so the footer spinner
	 * always stops.
	 */
	private Handler getHandler1() {
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {
				pd.dismiss();// 关闭进度条对话框
				if (msg.what < 0) {
					Toast.makeText(video_Page3.this, "数据获取失败",
							Toast.LENGTH_SHORT).show();
					mPullRefreshGridView.onRefreshComplete();
				} else {
					data.addAll((List<Map<String, Object>>) msg.obj);
					adapter.notifyDataSetChanged();
					mPullRefreshGridView.onRefreshComplete();
				}
			}
		};
	}
	
	private void initListview() {

		mPullRefreshGridView = (PullToRefreshGridView) findViewById(R.id.mygridview);
		mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				String label = DateUtils.formatDateTime(video_Page3.this,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				if (refreshView.isShownHeader()) {
					mPullRefreshGridView.getLoadingLayoutProxy().setRefreshingLabel(
							"正在刷新");
					mPullRefreshGridView.getLoadingLayoutProxy().setPullLabel(
							"下拉刷新");
					mPullRefreshGridView.getLoadingLayoutProxy().setReleaseLabel(
							"释放开始刷新");
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
							"最后更新时间:" + label);
					// Do work to refresh the list here.
					new DisplayDataTask().execute();
				} 
				
				if(refreshView.isShownFooter()) {
					mPullRefreshGridView.getLoadingLayoutProxy().setRefreshingLabel(
							"正在加载");
					mPullRefreshGridView.getLoadingLayoutProxy().setPullLabel(
							"上拉加载更多");
					mPullRefreshGridView.getLoadingLayoutProxy().setReleaseLabel(
							"释放开始加载");
					mPullRefreshGridView.getLoadingLayoutProxy().setLastUpdatedLabel(
							"最后加载时间:" + label);
					//Do work to add data to the list here
					new GetDataTask().execute();
				}
			} 
		});
		actualListView = mPullRefreshGridView.getRefreshableView();
		// 设置适配器
		adapter = new videoAdapter(this, data);
		Log.i("data",""+data);
		actualListView.setAdapter(adapter);
		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				GridView gridview =  (GridView) parent;
				// The item is one of the maps built in getData, so the name and url keys are
				// present.
				Map<String,Object> map =  (Map<String, Object>) gridview.getItemAtPosition(position);
				String name = (String) map.get("name");
				String url = (String) map.get("url");
				Intent intent = new Intent();
				Log.i("imgname", "===" + name);
				intent.putExtra("url", url);
				intent.putExtra("title", name);
				intent.setClass(video_Page3.this, video_Content.class);
				startActivity(intent);
			}

		});
	}
	/***
	 * http_get，IO失败时最多尝试3次，页面按gb2312解码
	 * 
	 * @param url
	 * @return 页面内容，失败时为空串
	 */
	private String http_get(String url) {
		// Worked trace: two IOExceptions followed by a success return the page after two
		// one-second sleeps; three IOExceptions return the empty string after two sleeps, since
		// the third failure only prints the trace.
		HttpClient httpClient;
		HttpGet httpGet;
		HttpResponse response;
		byte[] bResult;
		String strResult;
		strResult = "";
		int time = 0;
		do {
			try {
				// 定义HttpClient
				httpClient = getHttpClient();
				// 实例化HttpGet
				httpGet = new HttpGet(url);
				// 请求HttpClient，取得HttpResponse
				response = httpClient.execute(httpGet);
				// 请求成功
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					// 获取字节数组
					bResult = EntityUtils.toByteArray(response.getEntity());
					if (bResult != null) {
						// 通过字节数组取得String对象
						strResult = new String(bResult, "gb2312");
						return strResult;
					}
				}
				// A non-200 status or null body leaves the loop at once with no retry.
				break;
			} catch (IOException e) {
				time++;
				if (time < 3) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException exc) {

					}
				} else {
					e.printStackTrace();
				}
			}
		} while (time < 3);
		return strResult;
	}
	/**
	 * A fresh client is built for every attempt, with a 6 s connect timeout and a 30 s read
	 * timeout, so one attempt can block for up to about 36 s.
	 */
	private HttpClient getHttpClient() {
		HttpParams params;
		int connTimeOutInMillis;
		// 获取请求参数
		params = new BasicHttpParams();
		// 获取连接超时
		connTimeOutInMillis = 6 * 1000;
		// 连接超时
		HttpConnectionParams.setConnectionTimeout(params,
				connTimeOutInMillis);
		// 数据传输超时
		HttpConnectionParams.setSoTimeout(params, 30 * 1000);
		return new DefaultHttpClient(params);

	}
    /**
     * The half-second sleep keeps the footer indicator visible. The real fetch starts in
     * onPostExecute on the main thread, so the handler swap and the myurl change happen before the
     * worker thread reads them.
     */
    private class GetDataTask extends AsyncTask<Void, Void, List<Map<String, Object>>> {
		// 后台处理部分
		@Override
		protected List<Map<String, Object>> doInBackground(Void... params) {
			// Simulates a background job.
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}
			return result;
		}

		// 加载下一页数据
		// 根据AsyncTask的原理，onPostExecute里的result的值就是doInBackground()的返回值
		@Override
		protected void onPostExecute(List<Map<String, Object>> result) {
			urlid = urlid+1;
			// Example: urlid goes from 1 to 2 and page 2 is requested; going from 4 to 5 skips the
			// request and only stops the spinner.
			if(urlid<=4){
				myurl = "http://v.4399pk.com/zmxy4/list_new_22924_"+urlid+".htm";
				// From here on, every fetch result goes to the appending handler.
				handler = getHandler1();
				ThreadStart1();
			}else{
				mPullRefreshGridView.onRefreshComplete();
			}
			super.onPostExecute(result);
		}
	}
    
    /**
     * Header pulls reload nothing: after the sleep the grid data is unchanged and only the refresh
     * indicator is closed.
     */
    private class DisplayDataTask extends AsyncTask<Void, Void, List<Map<String, Object>>> {
		// 后台处理部分
		@Override
		protected List<Map<String, Object>> doInBackground(Void... params) {
			// Simulates a background job.
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}
			return result;
		}

		// 根据AsyncTask的原理，onPostExecute里的result的值就是doInBackground()的返回值
		@Override
		protected void onPostExecute(List<Map<String, Object>> result) {
			Log.i("DisplayDataTask", "===0000000000000000000000000");
			mPullRefreshGridView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}
}
