/*
 * Shows one guide page in a WebView. The page address and title come from the launching Intent. A
 * worker thread downloads the page, trims it with Jsoup and stores the kept HTML in body, then a
 * Handler shows it on the UI thread. The fields url, title and body carry data from onCreate
 * through GetContent to handleMessage. A second worker loads a social entity keyed by the title;
 * its like state and counts drive the like and comment buttons, and likehandler toggles the like
 * through the same service. A banner ad is added at startup and destroyed either when it is
 * clicked or in onDestroy.
 */
package com.telriro.zm4game;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.telriro.adapter.Constants;
import com.telriro.adapter.DBManager;
import com.telriro.game.R;
import com.telriro.zm4main.MainActivity;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.BannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.umeng.socialize.bean.LIKESTATUS;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EncodingUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * Zm4游戏攻略内容页面，访问在线服务器的html数据状况.
 * 
 */

public class boss_Content extends Activity 
{		
	//定义数据驱动器
	private Document doc;
	private String html;
	/**
	 * This default is always replaced in onCreate by the "url" Intent extra before any download
	 * starts.
	 */
	private String url ="http://op.52pk.com/shtml/20150115/6303428.shtml";
	private String body = "";
	private String title = "";
	private String image = null;
	//点击下一页得到的URL，设为全局变量
	private String nextpageurl="";
	//点击上一页得到的URL，设为全局变量
	private String lastpageurl="";
	//同步解析所定义的进度条、匿名函数和Handler
	private ProgressDialog pd;
	/**
	 * Created in onCreate before the worker starts; it receives one message per load, where what
	 * is 0 on success and -1 on failure.
	 */
	Handler handler;
	
	int pageid;
	
	/*===============================广告=================================*/
	ViewGroup bannerContainer;
	BannerView bv;
	
	/*==============================评论==================================*/  	
	  public  DBManager dbHelper;
	  Cursor cursor;
	  String likekey;
	  String commkey;	
	  private Context contx;
	  
	/*==============================like==================================*/
	  UMSocialService mcontroller;//分享 友盟
	  /**
	   * True when the current user has liked this entity. It is set from the initEntity result and
	   * flipped only on a status-200 reply, and it decides whether likehandler posts a like or an
	   * unlike.
	   */
	  boolean mystatus;
	  LIKESTATUS likeStatus;
	  Button likebutton;
	  TextView ulikenumber;
	  int likecount =0;
      Button et ;
      int commentcount = 0;
      
      Button ucommentnumber;
/**
 * oncreate函数.
 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.glmj_content);			
		bannerContainer = (ViewGroup)this.findViewById(R.id.bannerContainer);
        // initBanner adds the banner to bannerContainer, so the container lookup must come first,
        // and loadAD needs bv already assigned.
        this.initBanner();
        bv.loadAD();	
        
		//从列表页面传入URL地址
		Intent intent = getIntent();
		url = intent.getStringExtra("url");
		// The same "title" extra is the shown heading, the filter key in GetContent and the key of
		// the social entity.
		likekey = intent.getStringExtra("title");
	    et = (Button) findViewById(R.id.edit);
		ulikenumber = (TextView) findViewById(R.id.ulikecount);
		likebutton = (Button) findViewById(R.id.ulike);
		//全局的title获取值
		title=likekey;
		//获得进度条Message
		handler = getHtmlHandler();
		//开始解析
		HtmlThreadStart();
		// Runs alongside the page download; the like button and counts update only when its
		// callback reports status 200.
		initLikeThread();
		
		//设置页面title
		TextView title2tv = (TextView)findViewById(R.id.webtitle);
	    Button gonglv = (Button)findViewById(R.id.searchgl);
		Log.i("title1==",""+"=="+likekey);
		title2tv.setText(""+likekey);
		gonglv.setVisibility(Button.VISIBLE);
	}
	/**
	 * Builds the banner from the app and placement IDs in Constants, refreshes it every 30 seconds
	 * and, through the listener, removes it as soon as it is clicked.
	 */
	private void initBanner() {
	    this.bv = new BannerView(this, ADSize.BANNER, Constants.APPID, Constants.BannerPosID); // 创建Banner广告组件
	     bv.setRefresh(30);
	     // 注意：如果开发者的banner不是始终展示在屏幕中的话，请关闭自动刷新，否则将导致曝光率过低。
	    // 并且应该自行处理：当Banner广告区域出现在屏幕后，再手动loadAD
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
	    /* 当点击广告时，取消展示并销毁广告条 */
	    @Override
	    public void onADClicked() {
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
	  /**
	   * Nulls bv after destroying it, so the null check in onDestroy skips a second destroy.
	   */
	  private void doCloseBanner() {
          bannerContainer.removeAllViews();
          bv.destroy();
          bv = null;
      }
	 
	  /**
	 * 谷歌搜索入口函数.
	 */
	public void GoogleHandle(View v){
		
		// The query searches this table for names containing the page title. sqlEscapeString
		// quotes the pattern and doubles inner single quotes, so a title abc gives name like
		// '%abc%' and O'x gives '%O''x%'.
		String table = "gonglve";

		
		/**
		 * 检索数据库，并且定义传给结果页面的查询语句
		 */
		String googlesql = "select * from gonglve where name like "+DatabaseUtils.sqlEscapeString("%"+title+"%");
		Log.i("GoogleHandle==",""+"=="+title);
		Intent intent = new Intent();
		//将数据结果传递过去
		intent.putExtra("sql", googlesql);
		intent.putExtra("etcontent", title);
		intent.putExtra("table", table);

		intent.setClass(this, glmj_SearchResultList.class);
		startActivity(intent);		
		// The content page is closed, so back from the results does not return here.
		finish();
	}
	
/**
 * 单线程匿名类.
 */
	private void HtmlThreadStart(){
		// Shown before the thread starts and dismissed by the handler on both outcomes;
		// cancelable, so the user can close it while waiting.
		pd = ProgressDialog.show(this, "示例工作室", "努力加载中...");
		pd.setCancelable(true);
		//匿名函数，单线程处理解析的过程	
		 new Thread() {
         	@Override
         	public void run() {
         		// what stays 0 unless GetContent throws. That covers a download error rethrown by
         		// getHtmlString and a page with no div.content element, which makes content null.
         		Message msg = new Message();
     			try {
     				GetContent();
     			} catch (Exception e) {
     				e.printStackTrace();
     				msg.what = -1;
     			}
     			// Sent on both paths, so the progress dialog is always dismissed.
     			handler.sendMessage(msg);
         	}
         }.start();
	}
	
/**
*Handler处理函数.
*/
	private Handler getHtmlHandler(){
		return new Handler(){
			@Override
			public void handleMessage(Message msg) {
				pd.dismiss();								
				if(msg.what < 0){
					//如果网络被堵
					Toast.makeText(boss_Content.this, "网络被堵啦，或者页面已经不存在了。。。", Toast.LENGTH_SHORT).show();
				} else {
					
					Toast.makeText(boss_Content.this, "已加载", Toast.LENGTH_SHORT).show();

					//加载页面
					WebView mWebView = (WebView) findViewById(R.id.webcontent);
			        //webview 解析
					String encoding="UTF-8";
					String mimeType="text/html";
					// body was written by the worker before it sent the message, so it holds the
					// trimmed page HTML here; "about:blank" is only the history URL.
					mWebView.loadDataWithBaseURL("", body, mimeType, encoding, "about:blank");            
			        mWebView.setBackgroundColor(2);
			        //对页面进行美化
			        WebSettings mWebSettings = mWebView.getSettings();
			        mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			        mWebSettings.setBuiltInZoomControls(true);       
			        mWebSettings.setUseWideViewPort(true);    
			        mWebSettings.setJavaScriptEnabled(true);
			        // Tapped links are swallowed by MyWebViewClient, so the view stays on this
			        // content.
			        mWebView.setWebViewClient(new MyWebViewClient()); 
			        
				}					
			}
		};
	}
	
	/**
	 * 获取当前Document或相关数据的手段，GetContent()函数.
	 */
	public void GetContent(){		
		//获取Document的相关函数
		String htmlstring = getHtmlString(url);
		//获取完整的Document，即doc
		doc = Jsoup.parse(htmlstring);
		
		/**
		 * 根据不同的章节，对数据的页面进行过滤
		 */
		if(title.equals("八头虫") || title.equals("黄眉大王")
				|| title.equals("吴刚") || title.equals("五行祖巫")
				|| title.equals("三阶都市王") || title.equals("三阶泰山王")
				|| title.equals("雷之祖巫") || title.equals("南瓜怪")
				|| title.equals("三阶五官王")){
			// Only for these nine titles: drop the first center child of div.content, then the
			// last table twice. After the first removal, last() finds the previous table, so
			// tables T1, T2, T3 leave only T1.
			Element rev1 = doc.select("div.content>center").first();
			if(rev1!=null) 
				rev1.remove();
			Element rev3 = doc.select("div.content>table").last();			
			if(rev3!=null)
				rev3.remove();
			Element rev4 = doc.select("div.content>table").last();
			if(rev4!=null)
				rev4.remove();
		 }
		
		 
		/**
		* 获取文字相关，BODY的所有程序.
		*/
		//doc中内容获取
		Element content = doc.select("div.content").first();
		// Outer HTML of the first div.content, with three line breaks appended as bottom spacing
		// in the WebView.
		body = content.outerHtml()+"<br/><br/><br/>";
		Log.i("body1==",""+"=="+body);		
		
	}
	
	/**
	 * 解析Document所需的URL函数.
	 */
	public String getHtmlString(String urlString) {
	    // Reads the response one byte at a time into a buffer that starts at 500 bytes and grows.
	    // It then decodes all bytes as gb2312, whatever the server declares. Any failure is
	    // rethrown unchecked, which the worker turns into what = -1.
	    try {
	        URL url = new URL(urlString);
	        URLConnection ucon;	      
			ucon = url.openConnection();
	        InputStream instr = ucon.getInputStream();
	        BufferedInputStream bis = new BufferedInputStream(instr);
	        ByteArrayBuffer baf = new ByteArrayBuffer(500);
	        int current = 0;
	        while ((current = bis.read()) != -1) {
	                baf.append((byte) current);
	        }
	        return EncodingUtils.getString(baf.toByteArray(), "gb2312");
	    } catch (Exception e) {
	        throw new RuntimeException(e);
	    }
	}
	
	
	 private class MyWebViewClient extends WebViewClient{
		@Override
		public boolean  shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true stops the WebView from loading any link the user taps in the shown
			// content.
			return  true;
		}
	 };
	 
	 
	 /**
	  * 友盟分享、评论，评分部分
	  */
	  /**
	 * 点赞函数.
	 */
	public void likehandler(View v){
	 // Runs on a new thread and chooses unlike or like from mystatus. Any exception thrown while
	 // posting, for example before initLikeThread has created mcontroller, is only printed.
	 new Thread() {
		 	@Override
	     	public void run() {
	     		try {
	     			if (mystatus) {
	     				/*
	     				 * 取消赞
	     				 */
	     				mcontroller.postUnLike(boss_Content.this,
	     				    new SocializeListeners.SocializeClientListener() {
	     				        @Override
	     				        public void onStart() {
	     				        }
	     				        @Override
	     				        public void onComplete(int status, SocializeEntity entity) {
	     				          // Only status 200 counts as success; otherwise the state and
	     				          // button stay as they were and a toast is shown.
	     				          if (status == 200) {
	     				        	  Toast.makeText(boss_Content.this, "赞-1", Toast.LENGTH_SHORT).show();
	     				        	  Log.i("status1","==="+status);
	     				        	  mystatus = false;
	     				              // The new count is read back from the service entity, not
	     				              // computed locally.
	     				              likecount = mcontroller.getEntity().getLikeCount();
	     				        	  likebutton.setBackgroundResource(R.drawable.umeng_socialize_action_unlike);
	     				        	  ulikenumber.setText(""+likecount);
	     				          } else {
	     				        	  Toast.makeText(boss_Content.this, "取消失败T_T,请确认下网络", Toast.LENGTH_SHORT).show();
	     				        	  Log.i("status2","==="+status);
	     				          }
	     				        }
	     				});
	     			    
	     			  } else {
	     				//点赞  
	     				mcontroller.postLike(boss_Content.this,
	     				    new SocializeListeners.SocializeClientListener() {
	     				        @Override
	     				        public void onStart() {
	     				        }
	     				        @Override
	     				        public void onComplete(int status, SocializeEntity entity) {
	     				          if (status == 200) {
	     				        	  Toast.makeText(boss_Content.this, "赞+1", Toast.LENGTH_SHORT).show();
     				        	  Log.i("status3","==="+status);
     				        	  // Flipped only after the server confirms, so a failed request
     				        	  // leaves the next tap doing the same action again.
     				        	  mystatus = true;
	     				              likecount = mcontroller.getEntity().getLikeCount();
	     				              likebutton.setBackgroundResource(R.drawable.umeng_socialize_action_like);
	     				             	ulikenumber.setText(""+likecount);
	     				          } else {
	     				        	  Toast.makeText(boss_Content.this, "T_T，网络不给力。", Toast.LENGTH_SHORT).show();
     				        	  Log.i("status4","==="+status);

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
	/**
	 * 评分分享后台.
	 */
	public void initLikeThread(){
		new Thread() {
            @Override
            public void run() {
        		try {
        			// The service is looked up by the title key, so each guide page has its own
        			// likes and comments; mcontroller stays null until this line runs.
        			mcontroller = UMServiceFactory.getUMSocialService(likekey);
        	    	
        			mcontroller.initEntity(boss_Content.this,
		          new SocializeListeners.SocializeClientListener() {
		            @Override
		            public void onStart() {
		            }		            
		            @Override
		            public void onComplete(int status, SocializeEntity entity) {           
		              // On any other status the button keeps its layout look and mystatus stays
		              // false.
		              if (status == 200) { 
		            	  likeStatus = mcontroller.getEntity().getLikeStatus(); 
		            	  likecount = mcontroller.getEntity().getLikeCount();
		            	  commentcount = mcontroller.getEntity().getCommentCount();
		            	  // The comment button's label shows the entity's comment count.
		            	  et.setText("已有评论("+commentcount+")条");
		            	  if (likeStatus == LIKESTATUS.LIKE) {
		            		  likebutton.setBackgroundResource(R.drawable.umeng_socialize_action_like);
		            		  ulikenumber.setText(""+likecount);
		            		  mystatus = true;
		            	  } else {
		            		  likebutton.setBackgroundResource(R.drawable.umeng_socialize_action_unlike);
		            		  ulikenumber.setText(""+likecount);
		            		  mystatus = false;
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
	 
	 
	 /**
	  * 触摸事件.
	  */
	public void onBackProgess(View v)
	 {
		 finish();
	 }
		/**
		 * 将手机机身的返回键改为内部按钮函数.
		 */
	 @Override
		public boolean onKeyUp(int keyCode, KeyEvent event){
			// Acts on key release: back closes this page and returns true, so the event goes no
			// further.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				finish();
				return true;
			}
			return super.onKeyUp(keyCode, event);
			
		}
	 
	 
	 
	 public void BackHandle(View v){
		finish();
	}
	public void HomeHandle(View v){
		Intent intent = new Intent();
		// MainActivity is started and this page finished, so home does not leave the content page
		// on the back stack.
		intent.setClass(this, MainActivity.class);
		startActivity(intent);		
		finish();
	}	
	public void CommentHandle(View v){
		Intent intent = new Intent();
		// The comment list gets the same title key as the social entity; this page is not
		// finished, so back returns to it.
		intent.putExtra("key", likekey);
		intent.setClass(this, zm4comment_MainList.class);
		startActivity(intent);	
	}
	@Override
	protected void onDestroy() {
		// bv is null once the banner was closed by a click, because doCloseBanner already
		// destroyed it.
		if (bv != null) {
			bv.destroy();
		}
		super.onDestroy();
	}
	
}
