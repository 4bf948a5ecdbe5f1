/*
 * Lists rows of the local jzw table in random order in a pull-to-refresh list under a banner ad,
 * and opens hlvideo_Content with a row's answer when it is tapped. onCreate starts a worker thread
 * that runs getData and posts the row count to the handler, which on the main thread dismisses the
 * progress dialog and builds the list adapter over data. Pulling either end of the list runs
 * DisplayDataTask, which waits briefly and ends the refresh animation without reloading rows. The
 * banner is built in initBanner and destroyed either when clicked or in onDestroy.
 */
package com.telriro.zm4main;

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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.telriro.adapter.Constants;
import com.telriro.adapter.DBManager;
import com.telriro.adapter.jzwAdapter;
import com.telriro.game.R;
import com.telriro.zm4game.hlvideo_Content;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.BannerADListener;
import com.qq.e.ads.banner.BannerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import org.jsoup.nodes.Document;

public class hlVideo_List extends Activity {
	private PullToRefreshListView mPullRefreshListView;
	private jzwAdapter adapter;
	public DBManager dbHelper;
	private ProgressDialog pd;
	int displaypage;
	ListView listview;
//-----------------------AD---------------------------
	BannerView bv;
	Button Btn;
	ViewGroup bannerContainer;
	
	Handler handler;
	private LinkedList<String> mListItems;
	private ArrayAdapter<String> mAdapter;
	


	private String url="";
	private String nextpageurl="";
	private String lastpageurl="";
	private String tmpurl="";
	
    private Document doc;
    private Matcher m ;
	
	private String title="";
	
	/**
	 * Chooses the site whose page address GetDataTask puts in CSDNURL: 1 and 2 each pick one, and
	 * any other value leaves CSDNURL unchanged.
	 */
	int pageid=1;
	int fenxicata=1;
	int page=2;
	int selcount=100;
	/**
	 * Rows shown by the list adapter; the worker replaces it with the list getData returns, so
	 * after the first load it is the same object as result.
	 */
	List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	// 数据容器 
	List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
	String CSDNURL="http://www.neihan8.com/article/list_5_1.html";
	/**
	 * Page number GetDataTask appends to CSDNURL; it goes up by one after each such load.
	 */
	private int urlpage=1;
	
    @SuppressLint("NewApi")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jzw_main);
        dbHelper=new DBManager(this);
        this.getIntent(); 
        bannerContainer = (ViewGroup) this.findViewById(R.id.bannerContainer);
        mPullRefreshListView = (PullToRefreshListView) this.findViewById(R.id.htmllistshow);
        // The worker posts to handler as soon as its quick query ends, so handler is assigned
        // before the worker starts.
    	handler=this.getHandler();
        ThreadStart();
      
		initBanner();
		// bv is only assigned inside initBanner, so initBanner has to run before this call.
		bv.loadAD();
		
		// Set a listener to be invoked when the list should be refreshed.
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String refreshTime = DateUtils.formatDateTime(
						hlVideo_List.this, 
						System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_ABBREV_ALL);
				// The header and footer branches differ only in their labels; both run the same
				// DisplayDataTask, which does not query the database.
				if (refreshView.isShownHeader()) {
					// 下拉刷新操作
					mPullRefreshListView.getLoadingLayoutProxy().setRefreshingLabel( "正在刷新"); 
					mPullRefreshListView.getLoadingLayoutProxy().setPullLabel("下拉刷新"); 
					mPullRefreshListView.getLoadingLayoutProxy().setReleaseLabel("释放开始刷新");
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("最后更新时间:" + refreshTime);
					new DisplayDataTask().execute();
				}
				if (refreshView.isShownFooter()) {
					// 上拉加载更多操作
					mPullRefreshListView.getLoadingLayoutProxy().setRefreshingLabel( "正在加载"); 
					mPullRefreshListView.getLoadingLayoutProxy().setPullLabel("上拉加载更多"); 
					mPullRefreshListView.getLoadingLayoutProxy().setReleaseLabel("释放开始加载");
					mPullRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel("最后加载时间:" + refreshTime);
					new DisplayDataTask().execute();
				}
			}
		});
    }
	
  /**
   * Creates the banner from the app and position ids in Constants, sets its refresh to 30 and adds
   * it to bannerContainer, which onCreate has already looked up. A click removes the banner for
   * the rest of this screen's life through doCloseBanner; the other callbacks only log or do
   * nothing.
   */
  private void initBanner() {
		this.bv = new BannerView(this, ADSize.BANNER, Constants.APPID, Constants.BannerPosID);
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
		public void onADClicked() {
			doCloseBanner();
            Toast.makeText(getApplicationContext(), "广告已关闭", Toast.LENGTH_SHORT).show();
			
		}

		@Override
		public void onADCloseOverlay() {
			
		}

		@Override
		public void onADClosed() {
			
		}

		@Override
		public void onADExposure() {
			
		}

		@Override
		public void onADLeftApplication() {
			
		}

		@Override
		public void onADOpenOverlay() {
			
		}
	    });
	    
	    bannerContainer.addView(bv);
	  }
    
    @Override
    protected void onDestroy() {
    	// bv is null once a click has closed the banner, so destroy runs at most once.
    	if (bv != null) {
    		bv.destroy();
    	}
    	super.onDestroy();
    }

    /**
     * Empties the container before destroying the view and nulls bv so onDestroy skips it.
     */
    private void doCloseBanner() {
        bannerContainer.removeAllViews();
        bv.destroy();
        bv = null;
    }
	
    /**
     * Binds a new jzwAdapter to data and registers the inner list for context menus; the
     * first-load handler calls it after the worker has set data.
     */
    private void initListview(){
    	
		adapter=new jzwAdapter(this, data);
		ListView actualListView = mPullRefreshListView.getRefreshableView();
		
		
		registerForContextMenu(actualListView);
		actualListView.setAdapter(adapter);
		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {

								ListView listView = (ListView) parent;
								// Each item is a map built by getData: content holds the ename
								// column and answer the name column. Only answer is passed on,
								// under the extra key answer.
								Map<String, Object> map = (Map) listView
										.getItemAtPosition(position);
								String content = (String) map.get("content");
								String answer = (String) map.get("answer");
								Log.i("url--page", "===" + content);
								Log.i("title--page", "===" + answer);
								Intent intent = new Intent();
								intent.putExtra("answer", answer);
								intent.setClass(hlVideo_List.this,
										hlvideo_Content.class);
								startActivity(intent);

							}
						});

				
    }
    
    /**
     * Reads every row of jzw in random order, puts ename under content and name under answer, and
     * appends each map to the field result, which it returns. Any exception is caught and logged
     * here, so the caller gets whatever rows were read before it. Example: a 50-row table leaves
     * 50 maps in result after the first call.
     */
    private List<Map<String, Object>> getData(String url)
	{
		try
		{
			String sql="select * from jzw order by random(*)";
			dbHelper.openDatabase();
			Log.i("sql", "00000"+sql);
			Cursor cursors = dbHelper.getDatabase().rawQuery(sql, null);
			 // The loop runs getCount times and moves the cursor once per pass, so starting before
			 // the first row it visits each row once.
			 for (int i = 0; i < cursors.getCount();i++){ 
			    	cursors.moveToNext();
			    	Map<String, Object> items = new HashMap<String, Object>();
					items.put("content",cursors.getString(cursors.getColumnIndex("ename")));
					items.put("answer", cursors.getString(cursors.getColumnIndex("name")));
					result.add(items);
			 }
			dbHelper.closeDatabase();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return result;
	}
    
    /**
     * Shows a cancellable progress dialog, then runs the query on a new thread so database work
     * stays off the main thread; the handler dismisses the dialog.
     */
    private void ThreadStart()
	{
		pd = ProgressDialog.show(this, "芝麻开门", "努力加载中……");
		pd.setCancelable(true);
		Thread thread = new Thread()
		{
			public void run()
			{
				Message msg = new Message();
				try
				{
					// Because getData catches its own exceptions, a failed query reaches the
					// handler as the number of rows read so far rather than -1.
					data = getData(url);
					msg.what = data.size();
				}
				catch (Exception e)
				{
					e.printStackTrace();
					msg.what = -1;
				}
				handler.sendMessage(msg);
			}
			
		};
		thread.start();
	}
    
    /**
     * Works like ThreadStart but without a dialog, passing CSDNURL; its message goes to whatever
     * handler the field holds when the worker finishes.
     */
    private void ThreadStart1()
	{
		Thread thread = new Thread()
		{
			public void run()
			{
				Message msg = new Message();
				try
				{
					Log.i("up lalalalllalalalal", "===99999");
					data = getData(CSDNURL);
					msg.what = data.size();
				}
				catch (Exception e)
				{
					e.printStackTrace();
					msg.what = -1;
				}
				handler.sendMessage(msg);
			}
			
		};
		thread.start();
	}

    /**
     * Handler for the first load: a negative what shows a failure toast, and any other count, 0
     * included, builds the list.
     */
    private Handler getHandler() {
  		return new Handler() {
  			@Override
  			public void handleMessage(Message msg) {
  				pd.dismiss();
  				if (msg.what < 0) {
  					//异常
  					Toast.makeText(hlVideo_List.this, "数据获取失败", Toast.LENGTH_SHORT).show();
  				} else {
  					initListview();
  				}
  			}
  		};
  	}
    
    /**
     * Handler for later loads: on success it only notifies the existing adapter and ends the
     * refresh, so initListview must already have run.
     */
    private Handler getHandler1() {
  		return new Handler() {
  			@Override
  			public void handleMessage(Message msg) {
  				pd.dismiss();
  				if (msg.what < 0) {
  					//异常
  					Toast.makeText(hlVideo_List.this, "数据获取失败", Toast.LENGTH_SHORT).show();
  				} else {
  					adapter.notifyDataSetChanged();  
  				    mPullRefreshListView.onRefreshComplete();
  				}
  			}
  		};
  	}
    
	public void BackHandle(View v) {
        finish();
    }
	
	public void HomeHandle(View v) {
		Intent intent=new Intent();
		intent.setClass(hlVideo_List.this, MainActivity.class);
		this.startActivity(intent);
		finish();
	}
	
	/**
	 * Reloads by starting a new instance of this activity and finishing the current one, which
	 * repeats onCreate, the query and the banner setup.
	 */
	public void refreshHandle(View v) {
		Intent intent=new Intent();
		intent.setClass(hlVideo_List.this, hlVideo_List.class);
		this.startActivity(intent);
		finish();
	}
	
	 /**
	  * Waits 500 ms off the main thread, then ends the refresh animation; the shared result list
	  * it returns is only passed on to super.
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
			protected void onPostExecute(List<Map<String, Object>> results) {
				Log.i("DisplayDataTask", "===0000000000000000000000000");
				mPullRefreshListView.onRefreshComplete();
				super.onPostExecute(results);
			}
		}
	
		/**
		 * After a one-second wait, points CSDNURL at page urlpage of the site chosen by pageid,
		 * starts ThreadStart1 and advances urlpage. Example: with pageid 1 and urlpage 1 the
		 * address ends in page 1 and urlpage becomes 2.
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
			protected void onPostExecute(List<Map<String, Object>> results) {
				switch (pageid){
				case 1:
					CSDNURL="http://www.waduanzi.com/joke/page/"+urlpage;
					break;
				case 2:
					CSDNURL="http://www.gaoxiaovod.com/zt/egao/"+urlpage;
					break;
				}
				ThreadStart1();
				urlpage++;
				// Switching to getHandler1 makes a reply update the existing adapter instead of
				// building a new one.
				handler=getHandler1();
				super.onPostExecute(results);
			}
		}
}
