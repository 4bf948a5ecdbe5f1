/*
 * Shows one game page in a WebView, using the same layout as the guide page but with the glmj_id
 * view hidden. onCreate reads the "url" and "title" extras and builds the Handler before starting
 * the worker thread. The thread downloads the page, decodes it as gb2312 and keeps the sanitized
 * first div.flash block in body. It then posts a Message, and the Handler dismisses the progress
 * dialog and either shows an error toast or loads body. The Back and Home buttons close the
 * screen, and the search button closes it after starting the search list.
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
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.telriro.adapter.DBManager;
import com.telriro.game.R;
import com.telriro.zm4main.MainActivity;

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

public class game_Content extends Activity {
	private ProgressDialog pd;
	Cursor cursor;	
	private String url = "http://www.4399.com/flash/151038.htm"; //网址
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
	String likekey ;
	String commkey;
	TextView ulikenumber; 
	Button likebutton;
	Button ucommentnumber;
	int likecount = 0;
	int commentcount = 0;
	boolean  mystatus;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.glmj_content);     
        // The shared layout holds a view that this screen does not use, so it is hidden.
        findViewById(R.id.glmj_id).setVisibility(View.GONE);
        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        likekey = intent.getStringExtra("title");    
 		title = likekey;
        // Created before HtmlThreadStart, because the worker's sendMessage needs it.
        handler = getHtmlHandler();
 		HtmlThreadStart();
        TextView title2tv = (TextView)findViewById(R.id.webtitle);
        
    }

    public void GoogleHandle(View v){
    	String table = "gonglve";
    	// 单引号转义，防止标题破坏SQL语句
    	String safetitle = title == null ? null : title.replace("'", "''");
    	// The title matches anywhere in name: a title of Race gives name like '%Race%', and a null
    	// title gives '%null%'.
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
    	// The user can cancel the dialog; handleMessage dismisses it in both branches either way.
    	pd = ProgressDialog.show(this, "示例工作室", "努力加载中...");

		pd.setCancelable(true);
		new Thread() {
			public void run() {
				// msg.what stays 0 on success and is -1 when GetContent throws: a failed download,
				// or a page without div.flash.
				Message msg = new Message();
				try {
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
				// Negative only when GetContent threw, including the case where no div.flash
				// matched.
				if (msg.what < 0) {
					Toast.makeText(game_Content.this, "网络被堵啦，或者页面已经不存在了。。。", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(game_Content.this, "已加载", Toast.LENGTH_SHORT).show();
					WebView  mWebView = (WebView)findViewById(R.id.webcontent);
					String text ="";
					String encoding ="UTF-8";
					String mimeType = "text/html";
					// body is shown from memory with an empty base URL, so relative links in it
					// have no page to resolve against.
					mWebView.loadDataWithBaseURL(text, body, mimeType, encoding, "about:blank");
					mWebView.setBackgroundColor(0x00000002);
					WebSettings mWebSettings = mWebView.getSettings();
					mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
					mWebSettings.setJavaScriptEnabled(true);
					mWebView.setWebViewClient(new MyWebViewClient());
					//获取屏幕密度
					int density = getResources().getDisplayMetrics().densityDpi;
					
					 WebSettings.ZoomDensity zoomDensity = WebSettings.ZoomDensity.MEDIUM;
						
						// Densities other than low, medium and high keep the MEDIUM default.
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
    	Element content = doc.select("div.flash").first();
    	// The relaxed whitelist strips scripts and any markup outside its list before display.
    	body = Jsoup.clean(content.outerHtml(), Whitelist.relaxed());
    }
	
	/**
	 * Collects the bytes one at a time into a growing buffer and decodes them as gb2312. Any
	 * failure becomes a RuntimeException, which HtmlThreadStart catches and turns into what = -1.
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
	 * Returning true keeps taps on links from navigating away from the loaded block.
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
	 * Releasing the back key closes the screen.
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

    /**
     * Opens the main screen and finishes this one, so Back from there does not return here.
     */
    public void HomeHandle(View v){
		 Intent intent = new Intent();
         intent.setClass(this, MainActivity.class);
      startActivity(intent);
      finish();
   }
}
