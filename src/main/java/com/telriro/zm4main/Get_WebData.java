/*
 * Scrapes a numbered series of pages into the local datatmp table on a background thread, then
 * reports the outcome on the UI thread. onCreate builds the Handler before it starts the worker,
 * because the worker posts its one Message to that field when GetContent returns. GetContent
 * fetches each page through getHtmlString, parses it with Jsoup and inserts one row per matching
 * table row. The shared count field tallies the inserts for the final toast.
 */
package com.telriro.zm4main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.telriro.adapter.DBManager;
import com.telriro.game.R;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EncodingUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class Get_WebData extends Activity {

	private String url="http://news.4399.com/gonglue/zmxy4/zuoqi/";
	private Document doc;	
	private String html;
	private String body;
	private ProgressDialog pd;
	Handler handler;
	private Context contx;
	int count=0;
	public DBManager dbHelper;
	Cursor cursor;
	List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.getdata_layout);
		dbHelper = new DBManager(this);
		//创建一个子线程获取网页数据
		handler = getHtmlHandler();
		HtmlThreadStart();
	}
	
	private void HtmlThreadStart() {
		pd = ProgressDialog.show(this, "\u829d\u9ebb\ufffd?\ufffd\ufffd", "精彩即将呈现...");		
		// Cancelable, so the user can close the dialog while the worker keeps running; the Handler
		// still dismisses it later.
		pd.setCancelable(true);
		new Thread(){//此处开启一个子线程用于获取服务器上的WEB页面内容
			public void run() {
				Message msg = new Message();
				try {
					GetContent();
				} catch (Exception e) {
					e.printStackTrace();
					// A negative what selects the failure toast; otherwise what stays 0.
					msg.what = -1;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	private Handler getHtmlHandler() {
		return new Handler() {
			public void handleMessage(Message msg) {
				pd.dismiss();//取消进度条
				if (msg.what < 0) {
					Toast.makeText(Get_WebData.this, "数据获取失败", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(Get_WebData.this, "获取成功"+count, Toast.LENGTH_SHORT).show();
					//显示 标题和WEBVIEW
					TextView webhtmltitle = (TextView) findViewById(R.id.webhtmltitle);
					WebView mWebView = (WebView) findViewById(R.id.htmlwbshow);
					
					String encoding="UTF-8";
					String mimeType="text/html";
                    mWebView.loadDataWithBaseURL("", body, mimeType, encoding, "about:blank");
				}
			}
		};
	}
	
	public void GetContent() {
		dbHelper.openDatabase();
		// k runs from 1 to 71, so 71 pages are requested; for example, k=5 builds the page named
		// 5.htm.
		for(int k=1;k<72;k++){
		   url = "http://www.xuexila.com/jzw/"+k+".htm";
		   html = getHtmlString(url);
		
		// A failed fetch returns an empty string, which parses to a document with no matching
		// rows, so that page adds nothing.
		doc = Jsoup.parse(html);
		Elements lists = doc.select("table.biaoge>tbody>tr");
		
        int id=0;
        for (Element list : lists) {
        	id++;
        	try {
		        String ename = list.select("td>font").first().text();
		        // For an onclick value MM_popupMsg('abc'), the two replacements give
		        // MM_popupMsg(abc) and then (abc).
		        String name = list.select("td>p>input").first().attr("onclick").replaceAll("'", "").replaceAll("MM_popupMsg", "");
		    //执行更新数据
		    String sql = "INSERT INTO datatmp(ename,name) VALUES (?,?)";
		    dbHelper.getDatabase().execSQL(sql, new Object[]{ename, name});
		    
		    Log.i("name==", "=="+ename);
		    Log.i("answer==", "=="+name);
		    //获取成功后的条数
		    count++; 
         }  catch (Exception e) {
				// A row lacking a td>font or td>p>input element makes first() return null, and the
				// exception lands here, so only that row is skipped.
				e.printStackTrace();
			}
		 }
		}
		dbHelper.closeDatabase();
		
	}
	
	/**
	 * Reads the response one byte at a time into a growable buffer and decodes it as GB2312.
	 * Because text is assigned only after the stream ends, any exception returns the empty string.
	 */
	public String getHtmlString(String urlString) {
		String text = "";
		try {
			URL url = new URL(urlString);
			URLConnection ucon = url.openConnection();
			InputStream instr = ucon.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(instr);
			ByteArrayBuffer baf = new ByteArrayBuffer(500);
			int current = 0;
			while ((current = bis.read()) != -1) {
				baf.append((byte) current);
			}
			text = EncodingUtils.getString(baf.toByteArray(), "gb2312");
		} catch (Exception e) {
		}
		return text;
	}
	
	// 返回上一页
			public void BackHandle(View v) {
				this.finish();
			}
			// 返回首页
			public void HomeHandle(View v) {
				Intent intent = new Intent();
				intent.setClass(Get_WebData.this, MainActivity.class);
				startActivity(intent);
				finish();
			}
			//拦截WebView中的链接跳转
			private class MyWebViewClient extends WebViewClient {

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Returning true stops the WebView from navigating to any link it is asked to
					// open.
					return true;
				}
				
			 }
}
