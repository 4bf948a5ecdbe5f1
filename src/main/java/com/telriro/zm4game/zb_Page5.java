/*
 * Shows a searchable picture grid of the zm4allpic rows whose ename starts with dj, and opens a
 * detail screen for a tapped cell. On the first view inflation a cursor is queried on the UI
 * thread. A worker thread then drains it into the shared row list through getData, and the Handler
 * from getHandler gets the row count, or -1 on an exception, and calls initListview to bind the
 * grid. The activity's search button reruns the query with a name filter into the same list and
 * notifies the adapter. A banner ad view sits in the activity's banner container until it is
 * clicked or the fragment is destroyed.
 */
package com.telriro.zm4game;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Toast;

import com.telriro.adapter.Constants;
import com.telriro.adapter.DBManager;
import com.telriro.adapter.zm4zbAdapter;
import com.telriro.game.R;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.BannerADListener;
import com.qq.e.ads.banner.BannerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jsoup.nodes.Document;

public class zb_Page5 extends Fragment{
	int urlid=0;
	private Activity mActivity = null;
	private View view = null;
	Button googlebtn;
	EditText etcontent;
    public DBManager dbHelper;  
    Cursor cursor;
    
    // 填充窗口的广告条    
    ViewGroup bannerContainer;
    // 广告条    
    BannerView bannerView;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {        
		super.onCreate(savedInstanceState);
		Log.d("mark", "onCreate()--------->news Fragment");
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	 super.onActivityCreated(savedInstanceState);
    	 // The banner container, search button and input box are looked up in the whole activity,
    	 // not in this fragment's cached view. This relies on onCreateView having already set
    	 // mActivity, which the fragment lifecycle runs first.
    	 this.bannerContainer =  ((ViewGroup) this.mActivity.findViewById(R.id.bannerContainer)); 
    	 this.initBanner(); 
    	 // loadAD can only follow initBanner, which creates bannerView; called earlier the field
    	 // would still be null.
    	 this.bannerView.loadAD();
 		googlebtn = (Button) mActivity.findViewById(R.id.google);// 找到搜索按钮
		etcontent = (EditText) mActivity.findViewById(R.id.etcontent);// 找到输入框
		// If several pages find the same button, the page whose onActivityCreated ran last handles
		// the click, because setOnClickListener replaces the earlier listener.
		googlebtn.setOnClickListener(new View.OnClickListener() {
     		@Override
	 		public void onClick(View v) {
     			// Nothing to search before the first load has built the grid.
     			if (adapter == null) return;
     			Log.i("googlekey", "====="+etcontent.getText().toString());
     			String sql = "select * from zm4allpic where name like ? and ename like 'dj%'";
				dbHelper.openDatabase();
				// The typed text is bound as an argument wrapped in %. Typing abc matches any name
				// containing abc, and an empty box gives %% and matches every dj row with a
				// non-null name.
				cursor = dbHelper.getDatabase().rawQuery(sql, new String[]{"%"+etcontent.getText().toString()+"%"});
				// After the first load, data and result are the same list object, so this also
				// empties result. Without it, getData would append the matches after the old rows.
				data.clear();
				// getData closes both the cursor and the database, so every search must reopen the
				// database and run a fresh query first, as the lines above do.
				data = getData();
				// initListview built the adapter from this same list object, which now holds only
				// the matching rows.
				adapter.notifyDataSetChanged();
	 		}
	    });
    }
    
    @Override
	public void onPause() {
    	super.onPause();
    	Log.d("mark", "onPause()--------->news Fragment");
    }
    
	private zm4zbAdapter adapter;
	private ProgressDialog progressDialog;
	List<Map<String, Object>> data;
	private Document doc;
	private String myurl;
	private String body;
	private String html;
	Handler handler;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d("mark", "onCreateView()--------->news Fragment");
		mActivity = getActivity();
		
		// A new DBManager is made on every call, but the database is opened and queried only when
		// the view is first inflated. Later calls reuse the cached view and the rows already
		// loaded.
		dbHelper = new DBManager(mActivity);
    	// The cursor is opened and read only the first time, when the view is inflated.
    	String sql = "select * from zm4allpic where ename like 'dj%' COLLATE NOCASE";
		if (view == null) {
			dbHelper.openDatabase();
			cursor = dbHelper.getDatabase().rawQuery(sql, null);
			view = inflater.inflate(R.layout.zm4_zb_main, null);
			// The Handler is created here on the UI thread, so handleMessage runs there even
			// though the worker thread sends the message.
			handler=getHandler();
			ThreadStart();
		}
		//缓存的view需要判断是否已经被加载过parent, 如果有parent需要从parent删除,要不然会发生这个view已经有parent的错误。
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}
	/**
	 * Row list that getData appends to and returns; once the first load finishes, data refers to
	 * this same list.
	 */
	List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
	String url[]=new String[]{"http://v.4399pk.com/zmxyol/list_page_1.htm",
			"http://v.4399pk.com/zmxyol/list_page_2.htm",
			"http://v.4399pk.com/zmxyol/list_page_3.htm"};

	/**
	 * Creates the banner with the ids from Constants, attaches its listener and adds it to the
	 * activity's banner container. onActivityCreated must look up bannerContainer before calling
	 * this.
	 */
	private void initBanner(){    	
	    this.bannerView = new BannerView(this.mActivity, ADSize.BANNER,Constants.APPID,Constants.BannerPosID);
		// 设置广告轮播时的刷新时间
	    this.bannerView.setRefresh(30);
		bannerView.setADListener(new BannerADListener() {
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
				// Clicking the ad tears the banner down at once and leaves bannerView null, which
				// onDestroy checks for.
				doCloseBanner();
				Toast.makeText(mActivity, "广告已关闭", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onADLeftApplication() {
			}
			@Override
			public void onNoAD(int errorCode) {
				Log.i("AD_DEMO", "BannerNoAD，eCode=" + errorCode);
			}

			@Override
			public void onADOpenOverlay() {
				
			}

			@Override
			public void onADCloseOverlay() {
				
			}
		});
	    this.bannerContainer.addView(this.bannerView);
	}
	
	private void doCloseBanner() {
		// removeAllViews drops every child of the activity's container, not only this page's
		// banner.
		this.bannerContainer.removeAllViews();
		this.bannerView.destroy();
		this.bannerView = null;
	}

	@Override
	public void onDestroy() {
		// doCloseBanner has already destroyed it when bannerView is null.
		if (bannerView != null) {
			bannerView.destroy();
		}
		super.onDestroy();
	}
	private void ThreadStart() {
		// The dialog can be cancelled, but that only hides it. The worker thread keeps reading and
		// handleMessage still calls dismiss.
		progressDialog = ProgressDialog.show(mActivity, "芝麻开门","狗狗奔跑中……");
		progressDialog.setCancelable(true);
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					// The row count becomes msg.what, so 12 rows send 12. Any exception sends -1,
					// which lets the handler tell a failure apart from an empty result of 0.
					data = getData();
					msg.what = data.size();
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
				}
				// data is assigned before the message is sent, so the handler can read it on the
				// UI thread.
				handler.sendMessage(msg);
			}
		}.start();
	}
	// 从数据库游标读取内容 
	private List<Map<String, Object>> getData() {
		// Walks the open cursor from its current position to the end and turns each row into a map
		// of name, imgname and url, read by column name. Rows are appended to result and never
		// replace it, so a caller that reloads must clear the list first.
		while (cursor.moveToNext()) {
            Map<String, Object> map = new HashMap<String, Object>();
			// 获取名称
			map.put("name",cursor.getString(cursor.getColumnIndex("name")));
			// 获取图片名称
			map.put("imgname",cursor.getString(cursor.getColumnIndex("imgname")));
			// 获取网址
			map.put("url",cursor.getString(cursor.getColumnIndex("url")));
			result.add(map);

        }

        // Closing here makes each cursor single-use; the next call needs a new rawQuery on a
        // reopened database.
        cursor.close();
        dbHelper.closeDatabase();
        return result;
	}

	// 更新UI
	private Handler getHandler() {
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Both outcomes dismiss the dialog. A negative what means getData threw; zero or
				// more is the row count, so an empty category still builds an empty grid.
				progressDialog.dismiss();
				if (msg.what < 0) {
					Toast.makeText(mActivity, "数据获取失败", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(mActivity, "已加载", Toast.LENGTH_SHORT).show();
					initListview();// 展示界面数据的核心方法
				}
			}
		};
	}

	// 绑定、点击监听
	private void initListview() {
		// The grid is found in this page's own view, so a load that ends after another tab was
		// shown does not fill that tab's grid.
		GridView actualListView = (GridView) view.findViewById(R.id.mygridview);
		// 展示
		adapter = new zm4zbAdapter(mActivity, data);
		// Spacing values are in pixels.
		actualListView.setVerticalSpacing(10);
		actualListView.setHorizontalSpacing(10);
		// 注册上下文菜单
		registerForContextMenu(actualListView);
		// 绑定
		actualListView.setAdapter(adapter);
		// 点击
		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// The item at the clicked position is one of the row maps built by getData, so url
				// and name hold that row's column values.
				GridView gridview = (GridView) parent;
				// 获取点击位置的item数据
				@SuppressWarnings("unchecked")
				Map<String, Object> map = (Map<String, Object>) gridview.getItemAtPosition(position);
				String url = (String) map.get("url");
				String title= (String) map.get("name");
				Log.i("url", "===" + url);
				
				// The detail screen receives the row's url and its name under the extra key title.
				Intent intent = new Intent();
				// 通过Intent传递数据
				intent.putExtra("url", url);
				// 通过Intent传递数据
				intent.putExtra("title", title);
				// 设置该组件想要被调用的目标
				intent.setClass(mActivity, boss_Content1.class);
				// 通过Intent对象启动另外一个Activity
				mActivity.startActivity(intent);
			}
		});
	}
}
