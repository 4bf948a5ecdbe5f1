/*
 * Shows one article page. onCreate reads the article URL and title from the launching Intent. A
 * worker thread downloads the page and trims it with Jsoup, then a Handler on the main thread
 * dismisses the progress dialog and loads the cleaned HTML into a WebView. Alongside this, a
 * second thread sets up a social entity keyed by the title to fetch like and comment counts, and
 * likehandler toggles the like using the mystatus flag that setup leaves behind. A banner ad sits
 * under the content and is torn down on click or on destroy.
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
import android.view.ViewGroup;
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
import org.jsoup.select.Elements;

public class glmj_Content extends Activity {
    ViewGroup bannerContainer;
    BannerView bv;
    Button et;
    public DBManager dbHelper;
    Handler handler;
    /**
     * Holds the "title" extra, which serves three roles: the heading text, the key of the social
     * entity, and the "key" extra passed to the comment list.
     */
    String likekey;
    String commkey;
    Cursor cursor;
    Button likebutton;
    TextView ulikenumber;
    Button ucommentnumber;
    /**
     * True when the current user has liked the entity. initLikeThread sets it from the fetched
     * like status, and likehandler flips it only on a 200 reply, so it decides whether the next
     * tap posts a like or an unlike.
     */
    boolean mystatus;
    UMSocialService mcontroller;
    LIKESTATUS likeStatus;
    /**
     * Replaced in onCreate by the "url" extra before any download starts, so this initial value is
     * only read if that assignment is skipped.
     */
    private String url = "http://op.52pk.com/shtml/20150115/6303428.shtml";
    private ProgressDialog pd;
    private String html;
    private Document doc;
    private Context contx;
    /**
     * Written by GetContent on the worker thread and read by the Handler once the finishing
     * message arrives, so the message send orders the write before the read.
     */
    private String body = "";
    private String title = "";
    private String image = null;
    private String nextpageurl = "";
    private String lastpageurl = "";
    int likecount = 0;
    int commentcount = 0;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.glmj_content);
        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        likekey = intent.getStringExtra("title");
        et = (Button) findViewById(R.id.edit);
        ulikenumber = (TextView) findViewById(R.id.ulikecount);
        likebutton = (Button) findViewById(R.id.ulike);
        title = likekey;
        // Must be created before HtmlThreadStart, because the worker thread posts to it when done.
        // Built on the main thread, it runs handleMessage there.
        handler = getHtmlHandler();
        HtmlThreadStart();
        // Runs independently of the page download, so the counts and the content can arrive in
        // either order.
        initLikeThread();

        bannerContainer = (ViewGroup) this.findViewById(R.id.bannerContainer);
        // Needs bannerContainer assigned first, since initBanner adds the new BannerView to it;
        // loadAD then fills it.
        this.initBanner();
        bv.loadAD();
        TextView title2tv = (TextView) findViewById(R.id.webtitle);
        Log.i("title1==", "==" + likekey);
        title2tv.setText("" + likekey);
    }

    private void initBanner() {
        this.bv = new BannerView(this, ADSize.BANNER, Constants.APPID,
                Constants.BannerPosID);
        // Asks the SDK to refresh the banner periodically, with 30 as the interval.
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
            public void onADExposure() {
            }

            @Override
            public void onADClosed() {
            }

            @Override
            public void onADClicked() {
                // Clicking the ad removes and destroys the banner for the rest of this screen.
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

    private void doCloseBanner() {
        bannerContainer.removeAllViews();
        bv.destroy();
        // A null bv tells onDestroy the banner is already destroyed, so destroy is not called
        // twice.
        bv = null;
    }

    private void HtmlThreadStart() {
        pd = ProgressDialog.show(this, "芝麻开发", "努力加载中...");
        // Lets the user dismiss the dialog early; the Handler still calls dismiss when the
        // download finishes.
        pd.setCancelable(true);
        new Thread() {
            @Override
            public void run() {
                // A new Message has what equal to 0, so success leaves it at 0 and only the catch
                // path sets -1, which the Handler tests with what < 0.
                Message msg = new Message();
                try {
                    // Every failure ends here. For example, when getHtmlString returns "", the
                    // parsed document has no div.coninfo, first() gives null, title.select throws,
                    // and the user sees the error toast.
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
            public void handleMessage(Message msg) {
                pd.dismiss();
                if (msg.what < 0) {
                    Toast.makeText(glmj_Content.this, "网络被堵啦，或者页面已经不存在了。。。", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(glmj_Content.this, "已加载", Toast.LENGTH_SHORT).show();

                    WebView mWebView = (WebView) findViewById(R.id.webcontent);
                    String mimeType = "text/html";
                    String encoding = "UTF-8";
                    // The base URL is empty, so links work only if they are absolute; Jsoup.clean,
                    // given url as its base URI, rewrites whitelisted href and src values to
                    // absolute ones.
                    mWebView.loadDataWithBaseURL("", body, mimeType, encoding,
                            "about:blank");
                    mWebView.setBackgroundColor(2);

                    mWebView.getSettings().setJavaScriptEnabled(true);
                    // The client is set after the load starts, but it governs later link taps,
                    // which MyWebViewClient then blocks.
                    mWebView.setWebViewClient(new MyWebViewClient());
                }
            }
        };
    }

    // Swallows link clicks so the page stays in place
    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true reports the URL as handled, so the WebView never navigates away from
            // the loaded HTML.
            return true;
        }

    }

    public void GetContent() {

        String htmlstring = getHtmlString(url);
        doc = Jsoup.parse(htmlstring);

        Elements ele_Img = doc.getElementsByTag("img");
        Element e_Img;
        if (ele_Img.size() != 0) {
            // Each image keeps width 100% through cleaning only because the whitelist below adds
            // style to img; the relaxed list already allows height.
            for (Element anEleImg : ele_Img) {
                e_Img = anEleImg;
                // Scale images to the view width
                e_Img.attr("style", "width:100%");
                e_Img.attr("height", "auto");
            }
        }

        // This local title shadows the field. It holds the page's info block, from which the first
        // link inside a paragraph and the first h1 are removed.
        Element title = doc.select("div.coninfo").first();
        Element rev = title.select("p>a").first();
        if (rev != null) {
            rev.remove();
        }
        Element rev2 = title.select("h1").first();
        if (rev2 != null) {
            rev2.remove();
        }

        Element content = doc.select("div.content").first();
        // Only the last table in the content block is removed; earlier tables stay.
        Element re = content.select("table").last();

        if (re != null) {
            re.remove();
        }

        // :contains matches text case-insensitively, including text in descendants. The last
        // matching paragraph is dropped for this phrase, and the first match for each of the next
        // two.
        Element re1 = content.select("p:contains(视频攻略)").last();
        if (re1 != null) {
            re1.remove();
        }

        Element re2 = content.select("p:contains(造梦西游4投稿箱)").first();
        if (re2 != null) {
            re2.remove();
        }

        Element re3 = content.select("p:contains(挑战视频)").first();
        if (re3 != null) {
            re3.remove();
        }

        Whitelist whitelist = Whitelist.relaxed().addAttributes("img", "style");
        // The two elements are concatenated as their outer HTML, then stripped to the relaxed tag
        // set plus img style. Two line breaks are appended to leave space after the text.
        body = Jsoup.clean("" + title + content, url, whitelist) + "<br/><br/>";

    }

    // Downloads the page and decodes it as GB2312; returns "" on any failure
    public String getHtmlString(String urlString) {
        String res = "";
        try {
            URL url = new URL(urlString);
            URLConnection ucon = url.openConnection();
            InputStream instr = ucon.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(instr);
            // 500 is only the starting capacity; append grows the buffer as the page is read byte
            // by byte.
            ByteArrayBuffer baf = new ByteArrayBuffer(500);
            int current;
            while ((current = bis.read()) != -1) {
                baf.append((byte) current);
            }
            // Decodes as GB2312 whatever charset the server declares.
            res = EncodingUtils.getString(baf.toByteArray(), "gb2312");
            return res;
        } catch (Exception e) {
        }
        return res;
    }

    /**
     * Uses the single-View signature of a click handler. The server calls run on a background
     * thread, and results come back through the listener.
     */
    public void likehandler(View v) {
        new Thread() {
            @Override
            public void run() {
                try {
                    // If initLikeThread has not yet set mcontroller, this line throws; the catch
                    // below prints the trace and the tap does nothing.
                    if (mystatus) {
                        mcontroller.postUnLike(glmj_Content.this,
                                new SocializeListeners.SocializeClientListener() {
                                    @Override
                                    public void onStart() {

                                    }

                                    @Override
                                    public void onComplete(int status,
                                                           SocializeEntity entity) {
                                        if (status == 200) {
                                            Toast.makeText(glmj_Content.this,
                                                    "赞-1", Toast.LENGTH_SHORT)
                                                    .show();
                                            Log.i("status1", "===" + status);
                                            mystatus = false;
                                            // The count is re-read from the entity after the
                                            // server confirms, not decremented locally.
                                            likecount = mcontroller.getEntity()
                                                    .getLikeCount();
                                            likebutton
                                                    .setBackgroundResource(R.drawable.umeng_socialize_action_unlike);
                                            ulikenumber.setText("" + likecount);
                                        } else {
                                            Toast.makeText(glmj_Content.this,
                                                    "取消失败T_T,请确认下网络",
                                                    Toast.LENGTH_SHORT).show();
                                            Log.i("status2", "===" + status);
                                        }

                                    }
                                });
                    } else {
                        mcontroller.postLike(glmj_Content.this,
                                new SocializeListeners.SocializeClientListener() {

                                    @Override
                                    public void onStart() {

                                    }

                                    @Override
                                    public void onComplete(int status,
                                                           SocializeEntity entity) {
                                        if (status == 200) {
                                            Toast.makeText(glmj_Content.this,
                                                    "赞+1", Toast.LENGTH_SHORT)
                                                    .show();
                                            Log.i("status3", "===" + status);
                                            // Set only after a 200 reply, so a failed like leaves
                                            // the next tap trying to like again.
                                            mystatus = true;
                                            likecount = mcontroller.getEntity()
                                                    .getLikeCount();
                                            likebutton
                                                    .setBackgroundResource(R.drawable.umeng_socialize_action_like);
                                            ulikenumber.setText("" + likecount);
                                        } else {
                                            Toast.makeText(glmj_Content.this,
                                                    "T_T，网络不给力。",
                                                    Toast.LENGTH_SHORT).show();
                                            Log.i("status4", "===" + status);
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

    public void initLikeThread() {

        new Thread() {
            @Override
            public void run() {
                try {
                    // Keying the service by the title means every page opened with the same title
                    // shares one like and comment tally.
                    mcontroller = UMServiceFactory
                            .getUMSocialService(likekey);
                    mcontroller.initEntity(glmj_Content.this,
                            new SocializeListeners.SocializeClientListener() {

                                @Override
                                public void onStart() {

                                }

                                @Override
                                public void onComplete(int status,
                                                       SocializeEntity entity) {
                                    // On any other status, none of these fields are set: the
                                    // counts stay 0, mystatus stays false, and the button keeps
                                    // its layout default.
                                    if (status == 200) {
                                        likeStatus = mcontroller.getEntity()
                                                .getLikeStatus();
                                        likecount = mcontroller.getEntity()
                                                .getLikeCount();
                                        commentcount = mcontroller.getEntity()
                                                .getCommentCount();
                                        // Shows the comment count on the button that opens the
                                        // comment list.
                                        et.setText("当前已有" + commentcount + "条评论");

                                        if (likeStatus == LIKESTATUS.LIKE) {
                                            likebutton
                                                    .setBackgroundResource(R.drawable.umeng_socialize_action_like);
                                            ulikenumber.setText("" + likecount);
                                            mystatus = true;
                                        } else {
                                            likebutton
                                                    .setBackgroundResource(R.drawable.umeng_socialize_action_unlike);
                                            ulikenumber.setText("" + likecount);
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

    public void onBackProgess(View v) {
        finish();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Finishing on key-up and returning true consumes Back, so the default handling is
        // skipped.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    public void BackHandle(View v) {
        finish();
    }

    public void HomeHandle(View v) {
        // Opens MainActivity and then finishes this screen, so Back from there does not return
        // here.
        Intent intent = new Intent();
        intent.setClass(glmj_Content.this, MainActivity.class);
        startActivity(intent);
        this.finish();
    }

    public void CommentHandle(View v) {
        Intent intent = new Intent();
        // Passes the same key used for the social entity, so the comment list targets this
        // article's comments.
        intent.putExtra("key", likekey);
        intent.setClass(glmj_Content.this, zm4comment_MainList.class);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // bv is null if an ad click already destroyed the banner.
        if (bv != null) {
            bv.destroy();
        }
        super.onDestroy();
    }

}
