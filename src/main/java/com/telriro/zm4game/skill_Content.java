/*
 * Shows the details of one skill, picked by the "ename" extra, and adds a banner ad, a comment
 * count and a like toggle. onCreate reads the skill's row from table zm4mt to fill the text views
 * and the gifurl, and loads a drawable with the same name by reflection. A worker thread then asks
 * the Umeng social service for the comment count and signals the handler, which shows the gif in
 * the WebView. A second worker thread loads the like status and count into mcontroller, likecount
 * and mystatus, and likehandler later reads and flips those same fields.
 */
package com.telriro.zm4game;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.telriro.adapter.Constants;
import com.telriro.adapter.DBManager;
import com.telriro.adapter.commentAdapter;
import com.telriro.game.R;
import com.telriro.zm4main.MainActivity;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.BannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.umeng.socialize.bean.LIKESTATUS;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.bean.UMComment;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EncodingUtils;
import org.jsoup.nodes.Document;

public class skill_Content extends Activity {

    private Context contx;
    TextView name;
    TextView stypecontent;
    TextView skillcontent;
    private String ename;
    Button et;
    ListView listview;
    private ArrayAdapter<String> mAdapter;
    private ProgressDialog pd;
    /**
     * This starting value is replaced with the row's gifurl column in onCreate, before ThreadStart
     * runs, so the handler shows the database URL.
     */
    private String url = "http://op.52pk.com/shtml/20150115/6303428.shtml";
    private String body = "";
    private String title = "";
    private String image = null;
    private String nextpageurl = "";
    private String lastpageurl = "";
    WebView webviewcontent = null;
    private Document doc;
    public DBManager dbHelper;
    Cursor cursor;
    Handler handler;
    private int vid;
    ImageView img;
    private RequestQueue queue;
    private ImageLoader imageLoader;
    private String html;
    ViewGroup bannerContainer;
    BannerView bv;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.skill_content);

        Intent getIntent = this.getIntent();
        ename = getIntent.getStringExtra("ename");
        // Comments and likes are keyed per skill by ename. likekey must be set here, before
        // GetBody and initLikeThread read it.
        likekey = ename;

        name=(TextView)findViewById(R.id.name);

        bannerContainer = (ViewGroup) this.findViewById(R.id.bannerContainer);
        // initBanner creates bv, so it must run before loadAD is called on the next line.
        this.initBanner();
        this.bv.loadAD();

        stypecontent=(TextView)findViewById(R.id.stypecontent);
        skillcontent=(TextView)findViewById(R.id.skillcontent);
        et = (Button) findViewById(R.id.edit);
        ulikenumber = (TextView)findViewById(R.id.ulikecount);
        likebutton = (Button)findViewById(R.id.ulike);
        dbHelper = new DBManager(this);
        String sql = "select * from zm4mt where ename = ?";
        dbHelper.openDatabase();

        // ename is bound as a query parameter. moveToNext places the cursor on the first match,
        // and only that row is read. The getString calls below need at least one matching row.
        cursor = dbHelper.getDatabase().rawQuery(sql, new String[]{ename});

        cursor.moveToNext();

        name.setText(cursor.getString(cursor.getColumnIndex("name")));
        stypecontent.setText(cursor.getString(cursor.getColumnIndex("style")));
        skillcontent.setText(cursor.getString(cursor.getColumnIndex("skill")));
        url = cursor.getString(cursor.getColumnIndex("gifurl"));
        // All four columns are read before close. The cursor is not used again.
        cursor.close();
        img = (ImageView)findViewById(R.id.image);
        Field field;
        int r_id;
        // Looks up a static field of R.drawable named exactly like ename: "duzhen" resolves to
        // R.drawable.duzhen. getInt ignores its argument for a static field. If no such field
        // exists, the exception is only logged and the image keeps its layout background.
        Class drawable = R.drawable.class;
        try {
            field = drawable.getField(ename);
            r_id = field.getInt(field.getName());
            img.setBackgroundResource(r_id);
        } catch (Exception e) {
            Log.i("ERROR", "PICTURE NOT　FOUND！");
        }

        webviewcontent = (WebView) findViewById(R.id.webviewcontent);
        // The handler is built on the UI thread before ThreadStart, because the worker thread
        // posts its result to it.
        handler = getHandler();
        ThreadStart();
        dbHelper.closeDatabase();
        // Runs alongside the comment thread. It fills mcontroller, which likehandler needs before
        // a like tap can work.
        initLikeThread();
    }

    private void initBanner() {
        // The banner's app and position ids come from Constants. The finished view is added to
        // bannerContainer at the end of this method.
        this.bv = new BannerView(this, ADSize.BANNER, Constants.APPID, Constants.BannerPosID);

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
                // Clicking the ad removes and destroys the banner. doCloseBanner nulls bv, so
                // onDestroy does not destroy it a second time.
                doCloseBanner();
                Toast.makeText(getApplicationContext(),"广告已关闭", Toast.LENGTH_SHORT).show();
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
        this.bannerContainer.addView(this.bv);
    }

    /**
     * Empties the container before destroying the view. Clearing bv marks the banner as gone for
     * onDestroy.
     */
    private void doCloseBanner() {
        this.bannerContainer.removeAllViews();
        this.bv.destroy();
        this.bv = null;
    }

    /**
     * Shows a cancelable progress dialog, runs GetBody off the UI thread, then sends an empty
     * Message. Its what field is 0, so the handler takes the success branch. If GetBody throws, no
     * message is sent, and the dialog stays until the user cancels it.
     */
    private void ThreadStart() {
        //创建并显示进度对话框
        pd = ProgressDialog.show(skill_Content.this, "芝麻开门", "奔跑中……");
        pd.setCancelable(true);
        new Thread() {
            public void run() {
                Message msg = new Message();
                try {
                    GetBody();

                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * The Handler is created during onCreate on the main thread, so handleMessage runs there and
     * can touch views. It dismisses pd first in both branches.
     */
    private Handler getHandler() {

        return new Handler() {
            @Override
            public void handleMessage(Message msg) {
                //判断是否有解析结果
                pd.dismiss();
                // Only a negative what means failure. The one sender in this class sends 0.
                if (msg.what < 0) {
                    Toast.makeText(skill_Content.this, "网络不给力啊~~",
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(skill_Content.this, "已加载",
                            Toast.LENGTH_SHORT).show();
                    Log.i("url==", url);
                    // Rebuilds body around the gifurl, scaled to the WebView width. For a url
                    // "a.gif" this gives <img src="a.gif" style="width:100%"/>. The empty base URL
                    // and the about:blank history URL go to loadDataWithBaseURL.
                    body = "<img src=\"" + url + "\" " + "style=\"width:100%\"/>";
                    String mimeType = "text/html";
                    String encoding = "UTF-8";
                    Log.i("body==", body);
                    webviewcontent.loadDataWithBaseURL("", body, mimeType,
                            encoding, "about:blank");

                }
            }
        };
    }
    /**
     * Runs on the worker thread. The body it sets is overwritten by the handler's styled version.
     * The comment count arrives later through the listener, not as a return value, so the handler
     * message does not wait for it.
     */
    public void GetBody() {
        body = "<img src=\"" + url + "\" /" +">";

        UMSocialService controller = UMServiceFactory.getUMSocialService(likekey);
        controller.initEntity(this, null);
        controller.getComments(this, new SocializeListeners.FetchCommetsListener() {

            @Override
            public void onStart() {}

            @Override
            public void onComplete(int status, List<UMComment> comments, SocializeEntity entity) {
                Log.i("status================", "" + status);
                // Only a 200 status with a non-null list updates the button. title stays "", so 12
                // comments give the text "已有评论(12)条".
                if (status == 200 && comments != null) {
                    total = entity.getCommentCount();
                    et.setText("已有评论" + title + "(" + total + ")条");
                } else {
                    Log.i("get data else", "get data  else");
                }
            }
        },testtime);

        Log.i("body==", body);
    }

    /**
     * Reads the whole response one byte at a time into a buffer that starts at 500 bytes and
     * grows. It then decodes the bytes as UTF-8. Any exception, including a bad URL or a network
     * error, returns the empty string.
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
            return EncodingUtils.getString(baf.toByteArray(), "utf-8");
        } catch (Exception e) {
            return s;
        }
    }

    /**
     * Downloads and decodes an image from the URL. An IOException is printed and leaves the result
     * null. decodeStream also gives null when the bytes are not an image.
     */
    public Bitmap returnBitMap(String url) {
        URL myFileUrl = null;
        Bitmap bitmap = null;
        try {
            myFileUrl = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) myFileUrl
                    .openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    UMSocialService mcontroller;
    /**
     * mystatus is true while the current user has liked this key. initLikeThread sets it from the
     * server, and likehandler flips it after each successful post.
     */
    boolean mystatus;
    int likecount = 0;
    Button likebutton;
    TextView ulikenumber;
    LIKESTATUS likeStatus;
    /**
     * This default is replaced with ename in onCreate.
     */
    String likekey = "ar_btn1";

    /**
     * Posts an unlike when mystatus is true, otherwise a like, on a new thread. On status 200 it
     * flips mystatus, reads the new count from the entity and swaps the button drawable. A liked
     * key with 5 likes would show "赞-1", the unlike icon and the entity's new count.
     */
    public void likehandler(View v) {
        new Thread() {
            public void run() {
                try {
                    if (mystatus) {
                        mcontroller.postUnLike(skill_Content.this,new SocializeListeners.SocializeClientListener() {
                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onComplete(int status,SocializeEntity entity) {
                                if (status == 200) {
                                    Toast.makeText(skill_Content.this, "赞-1",Toast.LENGTH_SHORT).show();
                                    Log.i("status1", "===" + status);
                                    mystatus = false;
                                    // The count comes from the controller's entity after the post,
                                    // not from likecount minus one.
                                    likecount = mcontroller.getEntity().getLikeCount();
                                    likebutton.setBackgroundResource(R.drawable.umeng_socialize_action_unlike);
                                    ulikenumber.setText("" + likecount);
                                } else {
                                    Toast.makeText(skill_Content.this, "取消失败T_T,请确认下网络",Toast.LENGTH_SHORT).show();
                                    Log.i("status2", "===" + status);
                                }
                            }
                        });
                    } else {
                        mcontroller.postLike(skill_Content.this, new SocializeListeners.SocializeClientListener() {
                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onComplete(int status,SocializeEntity entity) {
                                if (status == 200) {
                                    Toast.makeText(skill_Content.this, "赞+1",Toast.LENGTH_SHORT).show();
                                    Log.i("status3", "===" + status);
                                    mystatus = true;
                                    likecount = mcontroller.getEntity().getLikeCount();
                                    likebutton.setBackgroundResource(R.drawable.umeng_socialize_action_like);
                                    ulikenumber.setText("" + likecount);
                                } else {
                                    Toast.makeText(skill_Content.this, "T_T，网络不给力。",Toast.LENGTH_SHORT).show();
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

    /**
     * Fetches the like status, like count and comment count for likekey. The like button and count
     * view show them only when the reply has status 200.
     */
    public void initLikeThread() {
        new Thread() {
            public void run() {
                try {
                    // mcontroller is stored here for likehandler to reuse.
                    mcontroller = UMServiceFactory.getUMSocialService(likekey);
                    mcontroller.initEntity(skill_Content.this, new SocializeListeners.SocializeClientListener() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onComplete(int status,SocializeEntity entity) {
                            if (status == 200) {
                                likeStatus = mcontroller.getEntity().getLikeStatus();
                                likecount = mcontroller.getEntity().getLikeCount();
                                // commentcount is stored, but the view updates below show only
                                // likecount.
                                commentcount = mcontroller.getEntity().getCommentCount();
                                // Any status other than LIKE is shown as not liked.
                                if (likeStatus == LIKESTATUS.LIKE) {
                                    likebutton.setBackgroundResource(R.drawable.umeng_socialize_action_like);
                                    ulikenumber.setText("" + likecount);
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

    long ctime;
    long testtime;
    Button ucommentnumber;
    int commentcount = 0;
    Bitmap abitmap=null;
    private commentAdapter adapter;
    boolean uget=false;
    /**
     * total is written by the comment listener in GetBody.
     */
    int total=0;


    /**
     * Returning true tells the WebView that the app handled the URL, so link taps do not load a
     * new page in it.
     */
    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // 不跳转到其他页面
            return true;
        }
    }

    /**
     * Button handler. It closes this screen, the same as BackHandle.
     */
    public void onBackProgess(View v) {
        this.finish();
    }

    /**
     * Releasing the back key finishes the screen. Returning true consumes the event.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    public void BackHandle(View v){
        this.finish();
    }
    /**
     * Opens MainActivity and finishes this screen, so going back from MainActivity does not return
     * here.
     */
    public void HomeHandle(View v){
        Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);
        startActivity(intent);
        this.finish();
    }
    /**
     * Opens the comment list for this skill, passing ename as "key". This screen stays on the back
     * stack.
     */
    public void CommentHandle(View v){
        Intent intent = new Intent();
        intent.putExtra("key",ename);
        intent.setClass(this, zm4comment_MainList.class);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // bv is null once doCloseBanner has run, so destroy is called only on a banner that is
        // still live.
        if (this.bv != null) {
            this.bv.destroy();
        }
        super.onDestroy();
    }

}
