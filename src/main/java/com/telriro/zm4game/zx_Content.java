/*
 * Shows an article page together with its comment list, like and dislike counters and a box for
 * posting comments. onCreate reads the page address and title from the Intent, then
 * HtmlThreadStart fetches and parses the page on a worker thread. The handler from getHtmlHandler
 * loads the cleaned HTML into a WebView and then calls ThreadStart. ThreadStart fetches the
 * comments from the social service, keyed by the page address, and hands them through the field
 * handler to initListview, which puts the WebView in as the list header. Refresh, send and pull
 * gestures all repeat the same sequence: remove the header, set testtime to -1, clear data, create
 * a new handler, then call ThreadStart.
 */
package com.telriro.zm4game;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.NetworkImageView;
import com.telriro.adapter.DBManager;
import com.telriro.adapter.commentAdapter;
import com.telriro.game.R;
import com.telriro.zm4main.MainActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.onlineconfig.OnlineConfigAgent;
import com.umeng.socialize.bean.LIKESTATUS;
import com.umeng.socialize.bean.MultiStatus;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.bean.UMComment;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EncodingUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.safety.Whitelist;
import org.jsoup.select.Elements;

/**
 * Holds all state in fields that are shared between worker threads, SDK callbacks and UI handlers,
 * so the order in which they are assigned matters.
 */
public class zx_Content extends Activity {

	/**
	 * Replaced in onCreate by the "url" Intent extra before any fetch uses it.
	 */
	private String url = "http://op.52pk.com/shtml/20150115/6303428.shtml";
	/**
	 * Written by GetContent on the worker thread and read by the handler from getHtmlHandler on
	 * the UI thread after that handler receives its message.
	 */
	private String body = "";// 定义html
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * handler receives the comment-fetch result and handler1 receives the page-load result; both
	 * are created on the UI thread, so their handleMessage runs there.
	 */
	Handler handler, handler1;
	WebView mWebView;                                                     // 定义webview
	private ProgressDialog pd;                                            // 临时dialog
	private String title = "";
	Button ucommentnumber, back, likebutton,likebutton1;
	private Document doc; // 爬取
	EditText et;
	/**
	 * Comment count taken from the entity; GetDataTask treats 0 as the end of the list and makes
	 * no request.
	 */
	int total;
	TableLayout table;
	ListView actualListView;
	/**
	 * Size of the most recent page of comments, shown in the toasts.
	 */
	int count = 0;
	long ctime;
	private String image = null;
	/**
	 * Backs the adapter; ThreadStart replaces it with the fetched list and GetDataTask appends
	 * later pages to it.
	 */
	List<UMComment> data = new ArrayList<UMComment>();// 用来盛放comment
	NetworkImageView netimg;
	List<UMComment> result = new ArrayList<UMComment>();// 刷新代用品
	private String nextpageurl = "", lastpageurl = "";// 用来保存上一页和下一页
	LIKESTATUS likeStatus;
	int likecount = 0, commentcount = 0, adcount = 0;
	boolean mystatus, mystatus1;
	UMSocialService mcontroller,mcontroller1;
	/**
	 * Time cursor passed to getComments; -1 is used for a fresh load, and GetDataTask sets it to
	 * the adapter's last time to page further.
	 */
	long testtime;
	TextView ulikenumber, title2tv,onlinetext;
	/**
	 * key is the page address and serves as the social entity id; likekey holds the title extra
	 * shown in the header.
	 */
	String key, likekey,commkey;
	private String html;
	private RequestQueue queue;
	public DBManager dbHelper;
	Cursor cursor;
	private Context contx;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ty_main);
		Intent i = getIntent();
		// The same extra is both the address fetched by getHtmlString and the entity key used for
		// comments and likes.
		url = i.getStringExtra("url");
		likekey = i.getStringExtra("title");
		title=likekey;
		mWebView = new WebView(this);
		key = url;
		// Defaults to -1 when the extra is absent, which selects the newest page of comments.
		testtime = i.getLongExtra("time", -1);
		// This local variable shadows the field; total is read from whatever entity the service
		// holds before initEntity has run.
		UMSocialService mcontroller = UMServiceFactory.getUMSocialService(key);
		total = mcontroller.getEntity().getCommentCount();
        Log.i("数目",total+"");
		// Overwrites the title extra; the visible title comes from likekey instead.
		title = "聊聊天";
		title2tv = (TextView) findViewById(R.id.webhtmltitle);
		onlinetext=(TextView)findViewById(R.id.onlinetext);
		// 在线参数文字
		OnlineConfigAgent.getInstance().updateOnlineConfig(this);  
		String value = OnlineConfigAgent.getInstance().getConfigParams(this, "zm4_online_text");  
        OnlineConfigAgent.getInstance().setDebugMode(true);
		onlinetext.setText(value);
		// This local variable shadows the title2tv field, which stays as assigned above.
		TextView title2tv = (TextView) findViewById(R.id.webhtmltitle);
		Log.i("title1==", "=="+likekey);
		title2tv.setText("" + likekey);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.htmllistshow);
		actualListView = mPullRefreshListView.getRefreshableView();
		et = (EditText) findViewById(R.id.edit);
		// Pulling the header reloads everything through DisplayDataTask, and pulling the footer
		// appends older comments through GetDataTask.
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(zx_Content.this,System.currentTimeMillis(),DateUtils.FORMAT_SHOW_TIME| DateUtils.FORMAT_SHOW_DATE| DateUtils.FORMAT_ABBREV_ALL);
						// The header and footer checks are separate ifs, so each is tested on
						// every refresh.
						if (refreshView.isShownHeader()) {
							// 下拉处理代码
							mPullRefreshListView.getLoadingLayoutProxy().setRefreshingLabel("正在刷新");
							mPullRefreshListView.getLoadingLayoutProxy().setPullLabel("下拉刷新");
							mPullRefreshListView.getLoadingLayoutProxy().setReleaseLabel("释放开始刷新");
							refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("最后更新时间:" + label);// 刷新时
							new DisplayDataTask().execute();
						}
						if (refreshView.isShownFooter()) {
							// 上拉处理代码
							mPullRefreshListView.getLoadingLayoutProxy().setRefreshingLabel("正在加载");
							mPullRefreshListView.getLoadingLayoutProxy().setPullLabel("上拉加载更多");
							mPullRefreshListView.getLoadingLayoutProxy().setReleaseLabel("释放开始加载");
							mPullRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel("最后加载时间:" + label);// 加载时
							new GetDataTask().execute();
						}
					}
				});

		// Must be assigned before HtmlThreadStart, whose worker sends its message to handler1.
		handler1 = getHtmlHandler();
		HtmlThreadStart();
		// Runs alongside the page load; the like buttons do not depend on the page or the
		// comments.
		initLikeThread();
		
	}

	/**
	 * Shows a cancelable progress dialog, runs GetContent off the UI thread, then posts one
	 * message to handler1 whether or not an exception was thrown.
	 */
	private void HtmlThreadStart(){
	pd = ProgressDialog.show(zx_Content.this, "芝麻开门", "努力加载中...");
	pd.setCancelable(true);	
	final Thread thread = new Thread() {		
	public void run() {
	// what stays 0 on success; only an exception sets it to -1.
	Message msg = new Message();
	try {
		GetContent();
	} catch (Exception e) {
		e.printStackTrace();
		msg.what = -1;	
		}
	handler1.sendMessage(msg);		
		}
	};
	thread.start();
	}

	/**
	 * The comment fetch starts only on the success branch, so when the page fails to load, no
	 * comments are requested through this path.
	 */
	private Handler getHtmlHandler(){
		//set ui content
		return new Handler(){
			@SuppressLint("NewApi")
			@Override	
			public void handleMessage(Message msg) {
				// Dismisses the dialog opened by HtmlThreadStart, since pd still refers to it at
				// this point.
				pd.dismiss();
				if (msg.what < 0) {
				Toast.makeText(zx_Content.this,"网络被堵啦，或者页面已经不存在了。。。",Toast.LENGTH_SHORT).show();
		   	 }else
		   	 {
		   		 String encoding = "UTF-8";// 设置字符编码
				 String mimeType = "text/html";// 设置内容的类型			 
       		     // Jsoup.clean in GetContent already made relative links absolute against the page
       		     // address, so an empty base URL still resolves images.
       		     mWebView.loadDataWithBaseURL("", body, mimeType, encoding,"about:blank");
       		     mWebView.setBackgroundColor(2); //  设置背景颜色
       		     WebSettings mWebSettings=mWebView.getSettings();
 			     mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
       		     mWebSettings.setJavaScriptEnabled(true);
       		     // Routes link taps through MyWebViewClient so that they stay inside the header
       		     // view.
       		     mWebView.setWebViewClient(new MyWebViewClient());
       		     
       		    // Assigned before ThreadStart because the fetch callback sends its message through
       		    // the handler field.
       		    handler = getHandler();
       		    ThreadStart();
		   	 }		
			} 			
		};
	}
	/**
	 * Runs on a worker thread: fetch, parse, resize images, then extract and sanitize one block
	 * into body. If the selector matches nothing, body becomes the text "null" from string
	 * concatenation.
	 */
	public void GetContent() {	
		Log.i("url", "=="+url+"wowowowo");
		String htmlstring=getHtmlString(url);
		 doc = Jsoup.parse(htmlstring);
		Elements ele_Img = doc.getElementsByTag("img");
		if (ele_Img.size() != 0) {
			for (Element e_Img : ele_Img) {				
					// 给img加宽适应手机
				e_Img.attr("width", "100%");
				e_Img.attr("height", "auto");
			}

		}
		// Selects the first div with class imgs that is a direct child of a div with class
		// del-imgs.
		Element content = doc.select("div.del-imgs>div.imgs").first();
		Log.i("body1==", "=="+content+"wowowowo");
		body = content == null ? "" + content : Jsoup.clean(content.outerHtml(), url, Whitelist.relaxed());
		

	}

	
	
//请求网页内容————————start
public String getHtmlString(String urls) {
	// Reads the response one byte at a time into a buffer that starts at 500 bytes and grows. Any
	// exception is swallowed and "" is returned, which Jsoup parses into an empty document.
	InputStream instr = null;
	String htmlStr = "";
	try {
		URL url = new URL(urls);
		URLConnection ucon = url.openConnection();
		instr = ucon.getInputStream();
		BufferedInputStream bis = new BufferedInputStream(instr);
		ByteArrayBuffer baf = new ByteArrayBuffer(500);
		int current = 0;
		while ((current = bis.read()) != -1) {
			baf.append((byte) current);
		}
		// Always decodes as GB2312, ignoring any charset the server declares.
		htmlStr = EncodingUtils.getString(baf.toByteArray(), "gb2312");
	} catch (Exception e) {
	}
	return htmlStr;
}
//请求网页内容————————end	

	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true consumes every navigation request, so tapping a link inside the
			// article loads nothing.
			return true;
		}

	}

	// 返回上一页
		public void onBackProgess(View view) {
			finish();
		}
	// <<<<<<<<<<<<<任意按键抬起时关闭页面>>>>>>>>>>>>>>>>>>
		@Override
		public boolean onKeyUp(int keyCode, KeyEvent event) {
			// Every key release that reaches the activity closes the page, not only Back.
			finish();
			return true;
		}
	public void HomeHandle(View v) {
		// Opens the main screen and then finishes this activity so it is not left on the back
		// stack.
		Intent intent = new Intent();
		intent.setClass(zx_Content.this, MainActivity.class);
		startActivity(intent);
		finish(); 
	}  
	/**
	 * Called each time comments arrive. It builds a fresh adapter over data and re-adds the
	 * WebView header, so callers remove the header first to avoid adding it twice.
	 */
	private void initListview() { 
		// Post-increment logs the value before the increase.
		Log.i("adcount", ""+adcount++);
		adapter=new commentAdapter(zx_Content.this, data);
		actualListView = mPullRefreshListView.getRefreshableView();
		// Added before setAdapter, which older ListView versions require; the false argument makes
		// the header unselectable.
		actualListView.addHeaderView(mWebView, null, false);
		registerForContextMenu(actualListView);
		actualListView.setAdapter(adapter);	
		// Tapping a comment pre-fills the input as "@name【text】" and focuses it for a reply;
		// getItemAtPosition accounts for the header offset.
		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener()  
        {  
            @Override  
            public void onItemClick(AdapterView<?> parent, View view,  
                    int position, long id)  
            {  					
					ListView lt = (ListView) parent;
					UMComment data = (UMComment) lt.getItemAtPosition(position);
					String uname=data.mUname;
		            String Display_Text =data.mText;
					et.setText("@"+uname+"【" +Display_Text+"】");
					et.setFocusable(true);
					et.setFocusableInTouchMode(true);
					et.requestFocus();
             
            }       
        });	
		Toast.makeText(zx_Content.this, "最新数据获取" + count + "条", Toast.LENGTH_SHORT).show();
	}


	// <<<<<<<<<<<<<返回上一页, 通过click响应>>>>>>>>>>>>>>>>>>
	public void BackHandle(View v) {
		finish();
	}

	// <<<<<<<<<<<<<发送评论>>>>>>>>>>>>>>>>>>
	public void SendHandle(View v) {
		// postComment runs asynchronously; the reload below starts right after the call, not from
		// its callback.
		UMSocialService controller = UMServiceFactory.getUMSocialService(key);
		String commentStr = et.getText().toString();
		UMComment socializeComment = new UMComment();
		socializeComment.mText = commentStr;
		this.sentComment(zx_Content.this, controller, socializeComment);
		// Resetting to -1 makes the reload fetch the newest page, as refreshHandle and
		// DisplayDataTask also do.
		this.testtime = -1;
		data.clear();
		// Removes the header so the next initListview can add it again.
		actualListView.removeHeaderView(mWebView);
		handler = getHandler();
		ThreadStart();
	}

	private void sentComment(final Context mContext, UMSocialService controller,UMComment socializeComment) {
		controller.postComment(mContext, socializeComment,new SocializeListeners.MulStatusListener() {
					@Override
					public void onStart() {
					}
		
					@Override
					public void onComplete(MultiStatus stats, int eCode,SocializeEntity entity) {
						// Only status 200 counts as success; any other code shows the
						// network-failure toast.
						if (eCode == 200) {
							Toast.makeText(mContext, "发送成功", Toast.LENGTH_LONG).show();						
						} else {
							Toast.makeText(mContext, "发送失败，检查下网络，亲",Toast.LENGTH_LONG).show();
						}
		
					}
				});
	}
	// <<<<<<<<<<清理输入框>>>>>>>>>>>
	public void ClearHandle(View v) {
		et.setText("");
		et.setFocusable(true);
		et.setFocusableInTouchMode(true);
		et.requestFocus();
	}
	
	// <<<<<<<<<<重新刷新>>>>>>>>>>>
	public void refreshHandle(View v) {
		// Same reload sequence as in SendHandle, without posting a comment.
		this.testtime = -1;
		data.clear();
		actualListView.removeHeaderView(mWebView);
		handler = getHandler();
		ThreadStart();
	}

	// <<<<<<<<<<获取总的点聚数>>>>>>>>>>>
	public void initLikeThread() {
		// The worker thread only starts two asynchronous initEntity calls; the results arrive in
		// the callbacks.
		new Thread() {
			public void run() {
				try {
					mcontroller = UMServiceFactory.getUMSocialService(key);
					// The "1" suffix gives a separate entity whose like count serves as the
					// dislike counter on the cai button.
					mcontroller1 = UMServiceFactory.getUMSocialService(key+"1");
					mcontroller.initEntity(zx_Content.this,new SocializeListeners.SocializeClientListener() {
								@Override
								public void onStart() {
								}

								@Override
								public void onComplete(int status,SocializeEntity entity) {
									if (status == 200) {
										// Both callbacks write the shared likeStatus, likecount
										// and commentcount fields, so whichever finishes last
										// leaves its values there.
										likeStatus = mcontroller.getEntity().getLikeStatus();
										likecount = mcontroller.getEntity().getLikeCount();
										commentcount = mcontroller.getEntity().getCommentCount();
										// likebutton is looked up only here, so likehandler relies
										// on this callback having succeeded first.
										likebutton = (Button) findViewById(R.id.zan);
										// Both branches show the same count; only mystatus
										// differs, and it chooses between postLike and postUnLike
										// later.
										if (likeStatus == LIKESTATUS.LIKE) {
											likebutton.setText("" + likecount);
											mystatus = true;
										} else {
											likebutton.setText("" + likecount);
											mystatus = false;
										}									
									}
								}
							});
					
					
					mcontroller1.initEntity(zx_Content.this,new SocializeListeners.SocializeClientListener() {
								@Override
								public void onStart() {
								}

								@Override
								public void onComplete(int status,SocializeEntity entity) {
									if (status == 200) {
										likeStatus = mcontroller1.getEntity().getLikeStatus();
										likecount = mcontroller1.getEntity().getLikeCount();
										commentcount = mcontroller1.getEntity().getCommentCount();
										likebutton1 = (Button) findViewById(R.id.cai);
										if (likeStatus == LIKESTATUS.LIKE) {
											likebutton1.setText("" + likecount);
											mystatus1 = true;
										} else {
											likebutton1.setText("" + likecount);
											mystatus1 = false;
										}									
									}
								}
							});

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	// <<<<<<<<<<点赞的相关操作>>>>>>>>>>>
	public void likehandler(View v) {
		// Toggles the like on mcontroller. mystatus chooses unlike or like, and the flag and count
		// change only when the server returns 200.
		new Thread() {
			public void run() {
				try {
					if (mystatus) {
						mcontroller.postUnLike(zx_Content.this,
								new SocializeListeners.SocializeClientListener() {
									@Override
									public void onStart() {
									}

									@Override
									public void onComplete(int status,
											SocializeEntity entity) {
										if (status == 200) {
											Toast.makeText(zx_Content.this,"赞-1", Toast.LENGTH_SHORT).show();
											Log.i("status1", "==="+status);
											mystatus = false;
											// The count is re-read from the entity instead of
											// being adjusted locally.
											likecount = mcontroller.getEntity().getLikeCount();
											likebutton.setText("" + likecount);
										} else {
											Toast.makeText(zx_Content.this,"取消失败T_T,请确认下网络",Toast.LENGTH_SHORT).show();
											Log.i("status2", "==="+status);
										}
									}
								});
					} else {
						mcontroller.postLike(zx_Content.this,
								new SocializeListeners.SocializeClientListener() {
									@Override
									public void onStart() {
									}

									@Override
									public void onComplete(int status,
											SocializeEntity entity) {
										if (status == 200) {
											Toast.makeText(zx_Content.this, "赞+1",Toast.LENGTH_SHORT).show();
											Log.i("status3", "==="+status);
											mystatus = true;
											likecount = mcontroller.getEntity().getLikeCount();
											likebutton.setText("" + likecount);
										} else {
											Toast.makeText(zx_Content.this,"T_T，网络不给力。",Toast.LENGTH_SHORT).show();
											Log.i("status4", "==="+status);
										}
									}
								});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	// <<<<<<<<<<踩的相关操作>>>>>>>>>>>	
	public void likehandler1(View v) {
		// Mirrors likehandler for the dislike entity and likebutton1; the state is kept in
		// mystatus1, but it shares the likecount field.
		new Thread() {
			public void run() {
				try {
					if (mystatus1) {  // mystatus1为mcontroller1的初始状态
						mcontroller1.postUnLike(zx_Content.this,
								new SocializeListeners.SocializeClientListener() {
									@Override
									public void onStart() {
									}

									@Override
									public void onComplete(int status,
											SocializeEntity entity) {
										if (status == 200) {
											Toast.makeText(zx_Content.this,"踩-1", Toast.LENGTH_SHORT).show();
											Log.i("status1", "==="+status);
											mystatus1 =false;
											likecount = mcontroller1.getEntity().getLikeCount();
											likebutton1.setText("" + likecount);
										} else {
											Toast.makeText(zx_Content.this,"取消失败T_T,请确认下网络",Toast.LENGTH_SHORT).show();
											Log.i("status2", "==="+status);
										}
									}
								});
					} else {
						mcontroller1.postLike(zx_Content.this,
								new SocializeListeners.SocializeClientListener() {
									@Override
									public void onStart() {
									}

									@Override
									public void onComplete(int status,
											SocializeEntity entity) {
										if (status == 200) {
											Toast.makeText(zx_Content.this, "踩+1",Toast.LENGTH_SHORT).show();
											Log.i("status3", "==="+status);
											mystatus1 = true;
											likecount = mcontroller1.getEntity().getLikeCount();
											likebutton1.setText("" + likecount);
										} else {
											Toast.makeText(zx_Content.this,"T_T，网络不给力。",Toast.LENGTH_SHORT).show();
											Log.i("status4", "==="+status);
										}
									}
								});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	private commentAdapter adapter;
	// <<<<<<<<<<加载更多数据>>>>>>>>>>>
	private class GetDataTask extends	AsyncTask<Void, Void, List<UMComment>> {
		@Override
		protected List<UMComment> doInBackground(Void... params) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			return result;
		}

		@Override
		protected void onPostExecute(List<UMComment> result) {
			// No older comments before the first ones are shown.
			if (adapter == null) {
				mPullRefreshListView.onRefreshComplete();
				return;
			}
			// With total at 0, no request is made and the list is left as it is.
			if (total == 0) {
				Toast.makeText(zx_Content.this, "到底了，木有啦",Toast.LENGTH_SHORT).show();
				adapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
			} else {
				// The adapter's last time becomes the cursor. For example, if the last shown
				// comment has time T, getComments is called with T.
				testtime = adapter.getLastTime();
				Log.i("下拉 testtime", "下拉 testtime" + testtime);
				UMSocialService controller = UMServiceFactory.getUMSocialService(key);
				controller.initEntity(zx_Content.this, null);
				controller.getComments(zx_Content.this,new SocializeListeners.FetchCommetsListener() {
							@Override
							public void onStart() {
							}

							@Override
							public void onComplete(int status,List<UMComment> comments, SocializeEntity entity) {
								Log.i("status", "" + status);
								Log.i("comments", "" + comments);
								if (status == 200 && comments != null) {
									// data is the list the current adapter was built on, so addAll
									// followed by notifyDataSetChanged shows the new rows.
									data.addAll(comments);// 添加数据到当前列表										
									// A page of size 0 means nothing older was returned, so the
									// bottom-of-list toast is shown.
									count = comments.size();
									adapter.notifyDataSetChanged();// 刷新页面
									mPullRefreshListView.onRefreshComplete();
									if (count == 0) {
										Toast.makeText(zx_Content.this, "到底了，木有啦",Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(zx_Content.this,"再挖取" + count + "条",Toast.LENGTH_SHORT).show();
									}
								} else {
									Log.i("get data else", "get data  else");
								}
							}

						}, testtime);
				super.onPostExecute(result);
			}
		}
	}

	// <<<<<<<<<<刷新数据>>>>>>>>>>>
	private class DisplayDataTask extends AsyncTask<Void, Void, List<UMComment>> {
		@Override
		protected List<UMComment> doInBackground(Void... params) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}
			return result;
		}

		@Override
		protected void onPostExecute(List<UMComment> result) {
			Log.i("DisplayDataTask", "===0000000000000000000000000");
			// The header must be removed before ThreadStart, because initListview adds it again.
			actualListView.removeHeaderView(mWebView);
			testtime = -1;
			data.clear();
			handler = getHandler();
			ThreadStart();
			mPullRefreshListView.onRefreshComplete();
			super.onPostExecute(result);
		}

	}
	
	//---------开启线程操作
	private void ThreadStart() {
		Log.i("ThreadStart  start", "ThreadStart  start");
		pd=ProgressDialog.show(zx_Content.this, "芝麻开门", "努力加载中……");//打开一个临时dialog
		// 开启线程
		 final Thread thread=new Thread(){	 
			 public void run(){	
			   	 // Declared final so the callback can fill and send the same message.
			   	 final Message msg = new Message();
			   	 try {
					 	UMSocialService controller =UMServiceFactory.getUMSocialService(key);
					 	controller.initEntity(zx_Content.this, null);
					 	controller.getComments(zx_Content.this,new SocializeListeners.FetchCommetsListener() {						 																					
								@Override
									public void onStart() {
											}
								@Override
									public void onComplete(int status,List<UMComment> comments,SocializeEntity entity) {
										   Log.i("status================", ""+status);
										if (status == 200 && comments != null) {
									    	 // Keeps a reference to the SDK's list, which the new
									    	 // adapter will wrap.
									    	 data = comments;//获取数据
									    	 count =data.size();
									    	 // Refreshes total from the entity, so GetDataTask's
									    	 // end-of-list check uses the latest count.
									    	 total =entity.getCommentCount(); 
									    	 msg.what = data.size();   
									    	 Log.i("get total", "total.total"+ total);
											} else {
												Log.i("get data else", "get data  else");
											 }
											 // Callers assign the handler field before
											 // ThreadStart.
											 handler.sendMessage(msg);
										}
									}, testtime);
			    		 } catch (Exception e) {
					e.printStackTrace();
					// Only a thrown exception produces -1, which the handler shows as a failure
					// toast.
					msg.what = -1;
					handler.sendMessage(msg);
				}
			 }
		 };
		 thread.start();
	//结束线程
		Log.i("ThreadStart  end", "ThreadStart  end");
	}
	/**
	 * Each call returns a new handler. handleMessage closes the dialog pd currently refers to,
	 * then either shows a toast for -1 or rebuilds the list.
	 */
	private Handler getHandler(){	
		//返回一个具体的handler对象 这个代码具体去实现handlemessage方法
		return new Handler(){
			@Override	
			public void handleMessage(Message msg) {
				pd.dismiss();
				if (msg.what < 0) {
				Toast.makeText(zx_Content.this,"数据获取失败",Toast.LENGTH_SHORT).show();
		   	 }else
		   	 {
		   		 Log.i("getHandler", "getHandler"+ msg.what);
		   		 initListview(); 
		   	 }
			}
		};
	}
}
