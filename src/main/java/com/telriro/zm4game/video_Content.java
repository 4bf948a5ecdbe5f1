/*
 * Downloads one page on a worker thread, decodes it as gb2312 and uses jsoup to take the inner
 * HTML of the first div.v_left after removing its div.v_title. A main-thread Handler then shows
 * that fragment in a WebView with JavaScript, plugins and DOM storage turned on. The url and title
 * come from intent extras, and the url field's initial value is replaced in onCreate. A failed
 * download, or a page with no div.v_left, ends on the network-error toast instead.
 */
package com.telriro.zm4game;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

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

public class video_Content extends Activity {

	private WebView mWebView;
	private Document doc;
	private String body = "";
	private String title = "";
	private String html;
	private String url = "http://www.maybellinechina.com/Learn-Makeup-Video/2013fashionweek21";

	private String image = null;
	private long firstTime = 0L;
	ProgressDialog pd;
	Handler handler;
	private Context contx;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_content1);
		mWebView = (WebView) findViewById(R.id.htmlwbshow);
		Intent intent = getIntent();
		// getStringExtra gives null when the extra is missing; the download then fails and the
		// error toast appears.
		this.url = intent.getStringExtra("url");
		this.title = intent.getStringExtra("title");
		Log.i("url", "=" + url);
		// The handler has to exist, bound to the main thread, before the worker starts, because
		// the worker sends its message to it.
		handler = getHtmlHandler();
		HtmlThreadStart();

		TextView tx = (TextView) findViewById(R.id.webtitle);
		tx.setText(title);

	}

	private void HtmlThreadStart() {

		pd = ProgressDialog.show(this, "芝麻开门", "努力加载中。。。");

		pd.setCancelable(true);

		new Thread() {

			@Override
			public void run() {
				// msg.what stays 0 on success; any exception in the download or the parse sets it
				// to -1.
				Message msg = new Message();

				try {
					html = getHtmlString(url);
					// GetBody reads the html just set by this same worker thread and leaves its
					// result in body for the handler.
					GetBody();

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
			public void handleMessage(Message msg) {
				pd.dismiss();
				if (msg.what < 0) {
					Toast.makeText(video_Content.this, "请检查网络",
							Toast.LENGTH_SHORT).show();

				} else {

					Toast.makeText(video_Content.this, "获取成功，建议使用流畅模式进行播放！",
							Toast.LENGTH_SHORT).show();

					String mimeType = "text/html";
					String encoding = "UTF-8";

					// body is already a Java string, so it is handed over as UTF-8 text;
					// "about:blank" is the history URL.
					mWebView.loadDataWithBaseURL("", body, mimeType, encoding,
							"about:blank");
					WebSettings mWebSettings = mWebView.getSettings();
					mWebSettings.setJavaScriptEnabled(true);
					mWebSettings
							.setPluginState(WebSettings.PluginState.ON);
					mWebSettings.setBuiltInZoomControls(true);
					mWebSettings.setUseWideViewPort(true);
					mWebSettings.setDomStorageEnabled(true);
					mWebSettings.setLoadWithOverviewMode(true);

					mWebView.setWebViewClient(new MyWebViewClient());
					mWebView.setWebChromeClient(new WebChromeClient());
					
				}

			}
		};

	}

	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Keeps the default answer, and because a client is set, link taps load inside this
			// WebView rather than leaving the app.
			return super.shouldOverrideUrlLoading(view, url);
		}

	}

	public void GetBody() {
		doc = Jsoup.parse(html);
		Log.i("doc", "==" + doc);
		
		// Only the first match is removed, and that happens before the body is taken, so the title
		// block does not appear in the shown HTML.
		Element rev1 = doc.select("div.v_left>div.v_title").first();
		if (rev1 != null) {
			rev1.remove();
		}
		
		Element elebody = doc.select("div.v_left").first();
		// When the page has no div.v_left, first() gives null and this line throws; the worker
		// catches that and reports -1.
		body = elebody.html();

	}

	

	/**
	 * Reads the stream one byte at a time through a buffer into a growing ByteArrayBuffer, then
	 * decodes all the bytes as gb2312. Any exception returns the empty string, which parses to a
	 * document without div.v_left, so GetBody then fails and the error toast shows.
	 */
	public String getHtmlString(String urlString) {

		String s = "";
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
			return EncodingUtils.getString(baf.toByteArray(), "gb2312");

		} catch (Exception e) {

		}

		return s;

	}

	@Override
	public void onPause() {
		super.onPause();
		mWebView.reload();

	}

	private void removeView(WebView mWebView2) {

	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onBackPressed() {

		Log.i("onBackPressed==", "=返回来");

		// Back closes the screen at once instead of stepping back through the WebView's history.
		this.finish();

	}

	/**
	 * Opens MainActivity and finishes this screen.
	 */
	public void BackHome(View view) {

		Intent intent = new Intent();
		intent.setClass(this, MainActivity.class);
		startActivity(intent);
		this.finish();

	}

}
