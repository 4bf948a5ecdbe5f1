/*
 * onCreate reads the url and title extras, then starts two worker threads. The first downloads and
 * parses the page, and on completion a UI-thread Handler fills a WebView whose link navigation is
 * blocked. The second initializes a social-service entity whose callback sets the shared fields
 * mcontroller, mystatus and likecount, which likehandler later reads to decide between like and
 * unlike. Button handlers search a local table by title, go home, open comments or close the page.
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
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.telriro.adapter.DBManager;
import com.telriro.game.R;
import com.telriro.zm4main.MainActivity;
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
 * Article page. It downloads a page and keeps its first div.content table (only logged), then
 * shows a fixed page in a WebView.
 * It also tracks like and comment counts keyed by the title extra.
 */
public class webview_download extends Activity {
	/**
	 * Replaced in onCreate by the url extra, which GetContent downloads.
	 */
	private String url ="http://op.52pk.com/shtml/20150115/6303428.shtml";
	private String body="";
	private String title="";
	private String image = null;
	private ProgressDialog pd;
	private Document doc;
	Handler handler;
	int pageid;
	Cursor cursor ;
	public DBManager dbHelper;
	
	UMSocialService mcontroller;
	LIKESTATUS likeStatus;
	
	Button likebutton;
	TextView ulikenumber;
	boolean mystatus; 
	
	
	
	private Context contx;
	private String html;
	
	Button et,ucommentnumber;
	String commkey;
	private String nextpageurl="";
	private String lastpageurl="";
	String likekey;
	int likecount=0;
	int commentcount=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.glmj_content);
		
		Intent intent = getIntent();
		// url must be set before HtmlThreadStart and likekey before initLikeThread, because their
		// threads read these fields.
		url = intent.getStringExtra("url");
		likekey=intent.getStringExtra("title");
		et = (Button)findViewById(R.id.edit);
		ulikenumber = (TextView)findViewById(R.id.ulikecount);
		likebutton = (Button)findViewById(R.id.ulike);
		// title mirrors likekey and is the text GoogleHandle searches for.
		title=likekey;
		
		// handler must exist before HtmlThreadStart, whose thread posts to it.
		handler =getHtmlHandler();
		HtmlThreadStart();
		initLikeThread();
		TextView title2tv = (TextView)findViewById(R.id.webtitle);
		Button gonglv = (Button)findViewById(R.id.searchgl);
		Log.i("title1==", "=="+likekey);
		title2tv.setText(""+likekey);
		gonglv.setVisibility(View.VISIBLE);
	}
	
	public void GoogleHandle(View view) {
		String table = "gonglve";
		// 转义单引号，避免标题破坏SQL字符串
		String searchTerm = title == null ? null : title.replace("'", "''");
		String googlesql = "select * from gonglve where name like '%"+searchTerm+"%'";
		Log.i("GoogleHandle==", "=="+title);
		Intent intent = new Intent();
		
		
		// 加入值
		intent.putExtra("sql", googlesql);
		intent.putExtra("etcontent", title);
		intent.putExtra("table", table);
		// 设置跳转
		intent.setClass(webview_download.this, glmj_SearchResultList.class);
		// 跳转
		
		startActivity(intent);
		// Finishes so the search result list replaces this page on the back stack.
		finish();
	}
	
	private void HtmlThreadStart() {
		
		pd = ProgressDialog.show(webview_download.this, "芝麻开发", "努力加载中...");
		pd.setCancelable(true);
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					GetContent();
				} catch (Exception e) {
					e.printStackTrace();
					// msg.what stays 0 unless GetContent throws. Because getHtmlString returns an
					// empty string on any exception, a failed download still reaches the success
					// branch.
					msg.what = -1;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	private Handler getHtmlHandler() {
		return new Handler() {
			public void handleMessage(Message msg) {
				pd.dismiss();
				if (msg.what < 0) {
					Toast.makeText(webview_download.this, "网络被堵啦，或者页面已经不存在了。。。", Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(webview_download.this, "已加载", Toast.LENGTH_SHORT)
							.show();
					
					WebView mWebView= (WebView) findViewById(R.id.webcontent);  
				       // The WebView shows this fixed address, not the body parsed in GetContent.
				       mWebView.loadUrl("http://pan.baidu.com/s/1jGo3iBW"); 
				       mWebView.setBackgroundColor(2);
				       WebSettings mWebSettings = mWebView.getSettings();
				         mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
				         mWebSettings.setBuiltInZoomControls(true);
				         mWebSettings.setUseWideViewPort(true); 
				         mWebSettings.setJavaScriptEnabled(true);
				         mWebView.setWebViewClient(new MyWebViewClient());
				         
				}
			}
		};
	}
	
	// 阻止WebView内的链接跳转
		  private class MyWebViewClient extends WebViewClient {
		     /**
		      * Returning true tells the WebView the host handled the navigation; since nothing is
		      * opened here, tapped links go nowhere.
		      */
		     @Override
		     public boolean shouldOverrideUrlLoading(WebView view, String url) {

		    	 return true;

		     }
	}
	
	public void GetContent() {

		String htmlstring =getHtmlString(url);
		doc = Jsoup.parse(htmlstring);
		// first() returns null when no div.content>table matches, and the concatenation then
		// stores the text null in body instead of throwing.
		Element content = doc.select("div.content>table").first();
		body = content+"";
		
		
		Log.i("body1==", "=="+body+"wowowowo");
	
	}
								    
	/**
	 * Reads the stream one byte at a time into a growing buffer and decodes it as GB2312; any
	 * exception yields an empty string.
	 */
	public String getHtmlString(String urlString) {
		String s="";
		  try {

		   URL url = new URL(urlString); 

		   URLConnection ucon = url.openConnection();

		   InputStream instr = ucon.getInputStream();

		   BufferedInputStream bis = new BufferedInputStream(instr);

		   ByteArrayBuffer baf = new ByteArrayBuffer(500);

		   int current = 0;

		   while ((current = bis.read()) != -1) {

		     baf.append((byte)current);

		   }

		   
		   return EncodingUtils.getString(baf.toByteArray(),"gb2312");

		  } catch (Exception e) {

		  }

		  return s;

		 }
	
	/**
	 * Posts an unlike when mystatus is true and a like otherwise. On status 200 it flips mystatus,
	 * rereads the count from the entity and updates the button and counter. It relies on
	 * initLikeThread having assigned mcontroller; an exception from the call is caught and
	 * printed.
	 */
	public void likehandler(View v) {
		

		new Thread() {

		public void run() {

		try {

		if (mystatus) {

		mcontroller.postUnLike(

		webview_download.this,

		new SocializeListeners.SocializeClientListener() {

		@Override

		public void onStart() {}

		@Override

		public void onComplete(int status, SocializeEntity entity) {

		if (status == 200) {

		Toast.makeText(webview_download.this,"赞-1", Toast.LENGTH_SHORT).show();

		Log.i("status1", "===" +status);
		
		mystatus=false;
		likecount=mcontroller.getEntity().getLikeCount();
		likebutton.setBackgroundResource(R.drawable.umeng_socialize_action_unlike);
		
		ulikenumber.setText(""+likecount);

		} else {

		Toast.makeText(webview_download.this,"取消失败T_T,请确认下网络", Toast.LENGTH_SHORT).show();
		
		Log.i("status2", "===" +status);

		}

		}

		});

		} 

		else {

		mcontroller.postLike(

		webview_download.this,

		new SocializeListeners.SocializeClientListener() {

		@Override

		public void onStart() {}

		@Override

		public void onComplete(int status, SocializeEntity entity) {

		if (status == 200) {

		Toast.makeText(webview_download.this,"赞+1", Toast.LENGTH_SHORT).show();

		Log.i("status3", "===" +status);

		mystatus=true;
		likecount=mcontroller.getEntity().getLikeCount();
		likebutton.setBackgroundResource(R.drawable.umeng_socialize_action_like);
		
		ulikenumber.setText(""+likecount);

		} else {

		Toast.makeText(webview_download.this,"T_T，网络不给力。", Toast.LENGTH_SHORT).show();

		Log.i("status4", "===" +status);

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
	 * Gets the social service for likekey and initializes its entity. On status 200 the callback
	 * copies the like status, like count and comment count into fields and views, setting mystatus
	 * so likehandler knows which way to toggle. Other statuses leave the defaults of zero counts
	 * and mystatus false.
	 */
	public void initLikeThread(){
	new Thread() {
		public void run() {
			try{
				mcontroller=UMServiceFactory.getUMSocialService(likekey);
				mcontroller.initEntity(webview_download.this, new
				SocializeListeners.SocializeClientListener() {
				@Override
				public void onStart() {}
				@Override
				public void onComplete(int status, SocializeEntity entity) {
					if (status == 200) {
						likeStatus=mcontroller.getEntity().getLikeStatus();
						likecount=mcontroller.getEntity().getLikeCount();
						commentcount=mcontroller.getEntity().getCommentCount();
						et.setText("已有评论(" + commentcount+")条");
						if (likeStatus==LIKESTATUS.LIKE) {
							likebutton.setBackgroundResource(R.drawable.umeng_socialize_action_like);
							ulikenumber.setText(""+likecount);
							mystatus=true;
							} 
						else {
							likebutton.setBackgroundResource(R.drawable.umeng_socialize_action_unlike);
							ulikenumber.setText(""+likecount);
							mystatus=false;
							}
						}
						}
					});

					} 
				catch (Exception e) {
					e.printStackTrace();
					}
				}
			}.start();

		}

	public void onBackProgess(View v){
		finish();
	}
	
	/**
	 * Releasing the back key closes the page. Returning true consumes the event.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
	
	public void BackHandle(View view) {
		
		finish();
	}
	
	/**
	 * Opens the main screen and closes this one.
	 */
	public void HomeHandle(View view) {
		
		Intent intent = new Intent();
		// 设置跳转
		intent.setClass(webview_download.this, MainActivity.class);
		// 跳转
		startActivity(intent);
		finish();
	}
	
	/**
	 * Passes likekey as the comment key; this page stays open beneath the comment list.
	 */
	public void CommentHandle(View view) {
		Intent intent = new Intent();
		
		
		// 加入值
		intent.putExtra("key", likekey);

		// 设置跳转
		intent.setClass(webview_download.this, zm4comment_MainList.class);
		// 跳转
		startActivity(intent);
	}
	
	
}
