/*
 * Shows one guide page fetched from the web, with a banner ad and a like button tied to the page
 * title. onCreate reads the "url" and "title" extras and starts a worker thread. That thread
 * downloads the page, decodes it as gb2312, keeps only the sanitized first div.content>table, then
 * posts a Message to the Handler, which loads the result into the WebView. A second thread
 * initialises a social entity keyed by the title; its like status sets mystatus, which likehandler
 * later reads to choose between like and unlike. The other buttons open the search, home or
 * comment screens.
 */
package com.telriro.zm4game;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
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
import org.jsoup.safety.Whitelist;

public class boss_Content1 extends Activity {
	private ProgressDialog pd;
	Cursor cursor;	
	/**
	 * Overwritten in onCreate by the "url" extra; if that extra is absent the field becomes null,
	 * new URL(null) throws in getHtmlString, and the error toast is shown.
	 */
	private String url = "http://op.52pk.com/shtml/20150115/6303428.shtml"; //网址
	private String body = "";
	private String title = "";
	private String image  = null;
	private Document doc;
	private String nextpageurl = "";
	private String lastpageurl = "";	
	private String html;
	private Context contx;	
	public DBManager dbHelper;
	Handler handler ;	
	int pageid ;
	Button et;
	String likekey ;
	String commkey;
	TextView ulikenumber; 
	Button likebutton;
	Button ucommentnumber;
	UMSocialService mcontroller;
	int likecount = 0;
	int commentcount = 0;
	LIKESTATUS likeStatus;
	boolean  mystatus;
	ViewGroup bannerContainer;
	BannerView bv;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.glmj_content);     
        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        likekey = intent.getStringExtra("title");
        et = (Button)this.findViewById(R.id.edit);
        ulikenumber = (TextView)findViewById(R.id.ulikecount);
        likebutton = (Button)findViewById(R.id.ulike);
 		// title and likekey hold the same string: likekey keys the social entity and the comment
 		// screen, title feeds the search query.
 		title = likekey;
 		// handler must exist before HtmlThreadStart, because the worker thread calls
 		// handler.sendMessage when it finishes.
 		handler = getHtmlHandler();
 		HtmlThreadStart();
        // bannerContainer has to be found before initBanner, which adds the new BannerView to it,
        // and loadAD needs the bv that initBanner creates.
        bannerContainer = (ViewGroup) this.findViewById(R.id.bannerContainer);
        this.initBanner();
        bv.loadAD();
        TextView title2tv = (TextView)findViewById(R.id.webtitle);
        Log.i("title1==","=="+likekey);
      	title2tv.setText(""+likekey);
      	initLikeThread();
    }
    
    //开启广告横幅
  	private void initBanner() {
  	  //创建BannerView

  	 this.bv = new BannerView(this, ADSize.BANNER, Constants.APPID,Constants.BannerPosID);
  	   // 设置广告轮播时间为30秒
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
  		// A click on the ad removes and destroys the banner; doCloseBanner nulls bv so onDestroy
  		// does not destroy it a second time.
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
        bannerContainer.removeAllViews();
        bv.destroy();
       bv = null;
       }

    /**
     * Builds a LIKE query that matches the title anywhere in the gonglve name column. A title of
     * Boss gives select * from gonglve where name like '%Boss%'; a null title gives '%null%'
     * through string concatenation. The query, the raw title and the table name go to the search
     * list, and this screen closes.
     */
    public void GoogleHandle(View v){
    	String table = "gonglve";
    	// 单引号转义，防止标题破坏SQL语句
    	String safetitle = title == null ? null : title.replace("'", "''");
    	String googlesql = "select * from "+table+" where name like '%"+safetitle+"%'";
    	Log.i("GoogleHandle==",""+"=="+title);
        Intent intent = new Intent();
        intent.putExtra("sql", googlesql);
        intent.putExtra("etcontent", title);
        intent.putExtra("table", table);
        intent.setClass(this, glmj_SearchResultList.class);
        startActivity(intent);
        finish();
    }
	private void HtmlThreadStart() {
    	// The dialog is shown before the thread starts and is cancelable by the user;
    	// handleMessage dismisses it whatever the result.
    	pd = ProgressDialog.show(this, "示例工作室", "努力加载中...");

		pd.setCancelable(true);
		new Thread() {
			public void run() {
				// msg.what stays 0 on success and is set to -1 if GetContent throws: a failed
				// download, or a page without div.content>table.
				Message msg = new Message();
				try {
					// Runs off the UI thread; body is written here and only read in handleMessage
					// after the message arrives.
					GetContent();
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
				}
				handler.sendMessage(msg);
			}
		}.start();
    }
	
	private Handler getHtmlHandler() {
		return new Handler() {
			@Override
			public void handleMessage(Message msg){
				pd.dismiss();
				// what is negative only when the worker caught an exception; otherwise body holds
				// the cleaned table.
				if (msg.what < 0) {
					Toast.makeText(boss_Content1.this, "网络被堵啦，或者页面已经不存在了。。。", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(boss_Content1.this, "已加载", Toast.LENGTH_SHORT).show();
					WebView  mWebView = (WebView)findViewById(R.id.webcontent);
					String text ="";
					String encoding ="UTF-8";
					String mimeType = "text/html";
					// The empty base URL and the about:blank history URL mean the page is shown
					// from body alone, decoded as UTF-8.
					mWebView.loadDataWithBaseURL(text, body, mimeType, encoding, "about:blank");
					mWebView.setBackgroundColor(0x00000002);
					WebSettings mWebSettings = mWebView.getSettings();
					mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
					mWebSettings.setJavaScriptEnabled(true);
					mWebView.setWebViewClient(new MyWebViewClient());
					//获取屏幕密度
					int density = getResources().getDisplayMetrics().densityDpi;
					
					 // MEDIUM is the fallback: low density maps to CLOSE, medium to MEDIUM, high
					 // to FAR, and any other density, such as 320 dpi, keeps MEDIUM.
					 WebSettings.ZoomDensity zoomDensity = WebSettings.ZoomDensity.MEDIUM;
						
						switch (density) {
						case DisplayMetrics.DENSITY_LOW:
							zoomDensity = WebSettings.ZoomDensity.CLOSE;
							break;
						case DisplayMetrics.DENSITY_MEDIUM:
							zoomDensity = WebSettings.ZoomDensity.MEDIUM;
							break;
						case DisplayMetrics.DENSITY_HIGH:
							zoomDensity = WebSettings.ZoomDensity.FAR;
							break;
						default:
							break;
						}
						
						mWebView.getSettings().setDefaultZoom(zoomDensity);

				}				
				}
		};
    }	
    
    
    public void GetContent() {
    	String htmlstring = this.getHtmlString(url);
    	doc = Jsoup.parse(htmlstring);
    	// When nothing matches, first() returns null and outerHtml() throws, so the screen shows
    	// the error.
    	Element content = doc.select("div.content>table").first();
    	// The relaxed whitelist drops scripts and any element or attribute outside that list, so
    	// only basic formatted markup reaches the WebView.
    	body = Jsoup.clean(content.outerHtml(), Whitelist.relaxed());
    }
	
	/**
	 * Reads the stream one byte at a time into a buffer that starts at 500 bytes and grows. The
	 * whole array is then decoded as gb2312, whatever charset the server declares. Any failure is
	 * rethrown unchecked, so the catch in HtmlThreadStart turns it into what = -1.
	 */
	public String getHtmlString(String Url){
		String result = "";
		try {
			URL url = new URL(Url);
			URLConnection ucon = url.openConnection();
			InputStream instr = ucon.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(instr);
			ByteArrayBuffer baf = new ByteArrayBuffer(500);
			int current = 0; 
			while ((current = bis.read()) != -1) { 
				baf.append((byte) current); 
			} 
			result = EncodingUtils.getString(baf.toByteArray(), "gb2312"); 
		} catch (Exception e) {
			throw new RuntimeException(e);
		} 
		return result; 
	}
	
	/**
	 * mystatus selects the request: true posts an unlike, false posts a like. On status 200 the
	 * callback flips mystatus, rereads the count from the entity, and swaps the button background;
	 * any other status only shows a toast. If the tap comes before initLikeThread has set
	 * mcontroller, the call throws, and the exception is printed and nothing is shown.
	 */
	public void likehandler(View v){
		
		new Thread(){
			public void run(){
			  try{	
			   if(mystatus){
			     mcontroller.postUnLike(boss_Content1.this,new SocializeListeners.SocializeClientListener() {
					
					@Override
					public void onStart() {
						
					}
					
					@Override
					public void onComplete(int status, SocializeEntity entity) {
						if(status == 200){
							Toast.makeText(boss_Content1.this, "赞-1", Toast.LENGTH_SHORT).show();
							Log.i("status1", "===" + status);
							mystatus = false;
							likecount = mcontroller.getEntity().getLikeCount();
							likebutton.setBackgroundResource(R.drawable.umeng_socialize_action_unlike);
							ulikenumber.setText(""+likecount);
						}else {
							Toast.makeText(boss_Content1.this, "取消失败T_T,请确认下网络", Toast.LENGTH_SHORT).show();
							Log.i("status2", "===" + status);
						}
					}
			    });}
			   else{
					    
				 mcontroller.postLike(boss_Content1.this,new SocializeListeners.SocializeClientListener() {
					
					@Override
					public void onStart() {
						
					}
					
					@Override
					public void onComplete(int status, SocializeEntity entity) {
						if(status == 200){
							Toast.makeText(boss_Content1.this, "赞+1", Toast.LENGTH_SHORT).show();
							Log.i("status3", "===" + status);
							mystatus = true;
							likecount = mcontroller.getEntity().getLikeCount();
							likebutton.setBackgroundResource(R.drawable.umeng_socialize_action_like);
							ulikenumber.setText(""+likecount);
						}else {
							Toast.makeText(boss_Content1.this, "T_T，网络不给力", Toast.LENGTH_SHORT).show();								
				        	    Log.i("status4", "===" + status);
						}					
					}
                });
			   }
			  }catch(Exception e){
				  e.printStackTrace();
			  }
			}
		}.start();
		
	}
	

	/**
	 * Gets the social service keyed by likekey and initialises its entity. On status 200 it fills
	 * the comment label, the like count and the button state, and sets mystatus for likehandler.
	 * On any other status the defaults stay: count 0, mystatus false.
	 */
	public void initLikeThread(){
		new Thread(){
			public void run(){
				try{
				     mcontroller = UMServiceFactory.getUMSocialService(likekey);
				     mcontroller.initEntity(boss_Content1.this,new SocializeListeners.SocializeClientListener() {
							
					@Override
					public void onStart() {
						
					}
					
					@Override
				    public void onComplete(int status, SocializeEntity entity) {
						
						if (status == 200) {
							likeStatus = mcontroller.getEntity().getLikeStatus();
							likecount = mcontroller.getEntity().getLikeCount();
							commentcount = mcontroller.getEntity().getCommentCount();
							et.setText("当前已有"+commentcount+"条评论");
							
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
				}catch(Exception e){
					e.printStackTrace();
				}				
				
			}
		}.start();
	}
    
	
	/**
	 * Returning true stops the WebView from following links, so the loaded content stays on
	 * screen.
	 */
	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return true;
		}
	}
	
	public void onBackProgess(View v) {
		finish();
	}
	
	
	/**
	 * Releasing the back key closes the screen. Returning true marks the event as handled.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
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
         intent.setClass(this, MainActivity.class);
      startActivity(intent);
      finish();
   }
    
    /**
     * Passes only the key, with no "time" extra, so the comment list starts from its default of
     * -1; this screen stays open below it.
     */
    public void CommentHandle(View v){
		 Intent intent = new Intent();
		 intent.putExtra("key", likekey);
        intent.setClass(this, zm4comment_MainList.class);
     startActivity(intent);
  }

	@Override
	protected void onDestroy() {
		// bv is null once the ad has been clicked and doCloseBanner has run.
		if (bv != null) {
			bv.destroy();
		}
		super.onDestroy();
	}
}
