/*
 * Downloads an article page on a worker thread and keeps only the first div.news_cont, with every
 * image set to full width. The main-thread Handler then shows that HTML in a WebView. The body
 * field carries the HTML from the thread to the Handler, and msg.what tells success (0) from
 * failure (-1). A banner ad is placed in a container and removed when clicked; onDestroy destroys
 * it only if it is still present. The search button builds a LIKE query from the page title and
 * opens the search results.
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
import android.webkit.WebSettings.ZoomDensity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telriro.adapter.Constants;
import com.telriro.adapter.DBManager;
import com.telriro.game.R;
import com.telriro.zm4main.MainActivity;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.BannerADListener;
import com.qq.e.ads.banner.BannerView;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EncodingUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class yxzx_Content extends  Activity {
    private String url = "http://op.52pk.com/shtml/20150115/6303428.shtml";
    private Document doc;
    private String html;
    /**
     * Written by the worker thread in GetContent and read by the Handler only after the message
     * arrives, so the Handler never sees a half-filled value.
     */
    private String body = "";
    private String title = "";
    private String image = null;
    public DBManager dbHelper;
    Cursor cursor;
    int pageid;
    Button likebutton, ucommentnumber;
    String commkey;
    String likekey;
    boolean mystatus;
    int likecount = 0;
    TextView ulikenumber;
    int commentcount = 0;
    private ProgressDialog pd;
    Handler handler;
    private Context contx;
    private String nextpageurl = "";
    private String lastpageurl = "";

    // Banner广告位对象
    BannerView bannerView;
    // 广告条容器
    ViewGroup bannerContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.glmj_content);

        Intent intent=getIntent();
        // The intent's url replaces the field's default; the worker thread reads this field, so it
        // must be set before HtmlThreadStart.
        url=intent.getStringExtra("url");
        likekey=intent.getStringExtra("title");
        title=likekey;


        // 创建广告条
        bannerContainer = (ViewGroup) this.findViewById(R.id.bannerContainer);
        // bannerView is created only inside initBanner, so this call must come before loadAD.
        initBanner();
        bannerView.loadAD();

        //页面内容加载
        handler = getHtmlHandler();
        HtmlThreadStart();

        // 隐藏导航栏
        LinearLayout mBottomLayout = (LinearLayout) findViewById(R.id.glmj_id);
        mBottomLayout.setVisibility(View.GONE);

        TextView title2tv=(TextView)findViewById(R.id.webtitle);
        Log.i("title1==", "==" + likekey);
        title2tv.setText("" + likekey);

    }

    /**
     * 创建广告条
     */
    private  void initBanner() {
        // 创建广告条对象
        bannerView = new BannerView(this, ADSize.BANNER,Constants.APPID,Constants.BannerPosID);
        // 设置广告轮播时间
        bannerView.setRefresh(30);
        bannerView.setADListener(new BannerADListener() {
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
                // A click removes the banner and sets bannerView to null; onDestroy checks for
                // null so it does not destroy it twice.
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
        bannerContainer.addView(bannerView);
    }

    /**
     * 销毁广告条
     */
    private void doCloseBanner() {
        bannerContainer.removeAllViews();
        bannerView.destroy();
        bannerView = null;
    }

    public   void GoogleHandle(View v){
        String table="gonglve";
        // quoteLiteral doubles single quotes so the title stays inside the SQL string literal,
        // e.g. a title of it's becomes '%it''s%'.
        String googlesql="select * from gonglve where name like '%"+quoteLiteral(title)+"%'";
        Log.i("GoogleHandle==", "==" + title);
        Intent intent=new Intent();
        intent.putExtra("sql",googlesql);
        intent.putExtra("etcontent",title);
        intent.putExtra("table",table);
        intent.setClass(yxzx_Content.this,glmj_SearchResultList.class);
        startActivity(intent);
        finish();
    }

    private static String quoteLiteral(String value) {
        // String.valueOf turns a null title into the text "null", so a missing extra searches for
        // that word instead of throwing.
        return String.valueOf(value).replace("'", "''");
    }

    private void HtmlThreadStart() {
        pd = ProgressDialog.show(this, "芝麻开发", "努力加载中...");
        pd.setCancelable(true);

        new Thread() {
            public void run() {
                Message msg = new Message();
                // Any exception, including the RuntimeException from getHtmlString, is caught here
                // and turned into what = -1. A new Message has what = 0, which the Handler treats
                // as success.
                try {
                    GetContent();
                }
                catch (Exception e) {
                    e.printStackTrace();
                    msg.what = -1;
                }
                handler.sendMessage(msg);
            }
        }
                .start();
    }



    private Handler getHtmlHandler() {
        return new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The dialog is dismissed on both paths, so a failed load does not leave the
                // progress spinner showing.
                pd.dismiss();
                if (msg.what < 0) {

                    Toast.makeText(yxzx_Content.this, "网络被堵啦，或者页面已经不存在了。。。", Toast.LENGTH_SHORT)
                            .show();
                } else {
                    Toast.makeText(yxzx_Content.this, "已加载", Toast.LENGTH_SHORT).show();
                    WebView mWebView = (WebView) findViewById(R.id.webcontent);
                    // The HTML is loaded from the body string, not the page URL, with an empty
                    // base URL, so only the extracted fragment is shown.
                    mWebView.loadDataWithBaseURL("", body, "text/html", "UTF-8",
                            "about:blank");
                    // The alpha byte of this colour is zero, so the WebView background is
                    // transparent.
                    mWebView.setBackgroundColor(0x00000002);

                    WebSettings mWebSettings = mWebView.getSettings();
                    mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                    mWebSettings.setJavaScriptEnabled(true);
                    mWebView.setWebViewClient(new MyWebViewClient());

                    int screenDensity = getResources().getDisplayMetrics().densityDpi ;
                    WebSettings.ZoomDensity zoomDensity = ZoomDensity.MEDIUM ;
                    // Only low, medium and high density change the zoom; any other density keeps
                    // MEDIUM.
                    switch (screenDensity){
                        case DisplayMetrics.DENSITY_LOW :
                            zoomDensity = ZoomDensity.CLOSE ;
                            break ;
                        case DisplayMetrics.DENSITY_MEDIUM:
                            zoomDensity = ZoomDensity.MEDIUM ;
                            break ;
                        case DisplayMetrics.DENSITY_HIGH :
                            zoomDensity = ZoomDensity.FAR ;
                            break ;
                    } // end switch

                    mWebView.getSettings().setDefaultZoom(zoomDensity);

                }
            }
        };
    }

    private class MyWebViewClient extends WebViewClient {

        // 拦截页面内的链接跳转，不加载新页面
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true tells the WebView to ignore the navigation, so tapping a link inside
            // the article does nothing.
            return true;
        }
    }



    public void GetContent() {
        String htmlstring = getHtmlString(url);
        doc = Jsoup.parse(htmlstring);
        //获取图片
        Elements ele_Img = doc.getElementsByTag("img");
        // Setting style width:100% and height auto on each img scales images to the WebView width
        // with their aspect ratio kept.
        if (ele_Img.size() != 0) {
            for (Element e_Img : ele_Img) {
                e_Img.attr("style", "width:100%");
                e_Img.attr("height", "auto");
            }
        }

        // If the page has no div.news_cont, content is null and the next line throws. The thread
        // catches this, and the Handler shows the error toast.
        Element content = doc.select("div.news_cont").first();

        //最尼玛有用的部分在这边
        body =content.outerHtml();


    }

    public String getHtmlString(String urlString) {
        String sb = "";
        try {
            URL url = new URL(urlString);
            URLConnection ucon = url.openConnection();
            InputStream instr = ucon.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(instr);
            ByteArrayBuffer baf = new ByteArrayBuffer(500);
            int current = 0;
            // Reads one byte at a time into a buffer that starts at 500 bytes and grows. The whole
            // response is then decoded as UTF-8, whatever charset the server declares.
            while ((current = bis.read()) != -1) {
                baf.append((byte) current);
            }
            sb = EncodingUtils.getString(baf.toByteArray(), "utf-8");
        } catch (Exception e) {
            // The exception is wrapped so the caller's catch in the worker thread sees it and
            // reports what = -1.
            throw new RuntimeException(e);
        }
        return sb;
    }


    public void onBackProgess(View v) {
        finish();
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back finishes this screen when the key is released; returning true keeps the default
        // handling from running as well.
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
        Intent intent=new Intent();
        intent.setClass(yxzx_Content.this,MainActivity.class);
        startActivity(intent);
        // finish removes this article from the stack, so Back from the main screen does not return
        // to it.
        finish();
    }

    @Override
    protected void onDestroy() {
        if (bannerView != null) {
            bannerView.destroy();
        }
        super.onDestroy();
    }


}
