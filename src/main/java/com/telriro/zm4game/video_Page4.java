/*
 * Shows a grid of video entries scraped from a listing page and fetched off the main thread, with
 * a banner ad above it. onCreate starts a background fetch that sends its item count as a Message
 * to the handler, which then builds the grid from the shared data list. Pulling up from the footer
 * loads the next listing page, up to page 3, by swapping in a second handler that appends the new
 * items to the same list. Pulling down only ends the refresh animation. Tapping an item opens
 * video_Content with that item's url and title.
 */
package com.telriro.zm4game;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import com.telriro.adapter.Constants;
import com.telriro.adapter.DBManager;
import com.telriro.adapter.videoAdapter;
import com.telriro.game.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.BannerADListener;
import com.qq.e.ads.banner.BannerView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class video_Page4 extends Activity {

    /**
     * Page number of the listing last requested. It starts at 1 to match the URL set in onCreate,
     * and GetDataTask raises it before building the next page's URL.
     */
    int urlid = 1;
    private PullToRefreshGridView mPullRefreshGridView;
    GridView actualListView;
    private ProgressDialog pd;
    private String html;
    private String body;
    private Document doc;
    private videoAdapter adapter;
    /**
     * Items shown in the grid. The first fetch sets this list and hands it to the adapter; the
     * load-more handler then appends to it in place, so the adapter shows the new rows after
     * notifyDataSetChanged.
     */
    List<Map<String, Object>> data;
    public DBManager dbHelper;
    Cursor cursor;
    /**
     * Receives fetch results on the main thread. The fetch threads read this field only when they
     * send, so GetDataTask replaces it before starting ThreadStart1 to route results to the
     * appending handler.
     */
    Handler handler;
    private Activity mActivity = null;
    private View view = null;
    ViewGroup bannerContainer ;
    BannerView bv;
    private String myurl ;
    String[] url = {"http://v.4399pk.com/zmxyol/list_page_1.htm",
            "http://v.4399pk.com/zmxyol/list_page_2.htm",
            "http://v.4399pk.com/zmxyol/list_page_3.htm"};
    /**
     * Empty list returned by both AsyncTasks; neither onPostExecute uses it beyond passing it to
     * super.
     */
    List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_main);
        myurl = "http://v.4399pk.com/zmxy4/list_new_22925_1.htm";
        ((Button)findViewById(R.id.videotitle)).setText("猪八戒视频锦集");
    // The handler must exist before the fetch thread starts, because the thread sends to it when
    // it finishes.
    handler = getHandler();
    ThreadStart();
        // The container is looked up before initBanner, which adds the banner view to it. loadAD
        // comes last because initBanner is what creates bv.
        bannerContainer = (ViewGroup) this.findViewById(R.id.bannerContainer);
        this.initBanner();
        this.bv.loadAD();
    }

    private void initBanner() {
        // Creates the banner with the app and slot IDs from Constants, sets its refresh interval
        // to 30 and attaches it to the container.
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
                // A click on the ad removes and destroys the banner.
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
        this.bannerContainer.addView(this.bv);
    }

    @Override
    protected void onDestroy() {
        // bv is null once doCloseBanner has run, so the banner is destroyed at most once.
        if (this.bv != null) {
            this.bv.destroy();
        }
        super.onDestroy();
    }

    private void doCloseBanner() {
        this.bannerContainer.removeAllViews();
        this.bv.destroy();
        // Clearing the field tells onDestroy that the banner is already destroyed.
        this.bv = null;
    }


    /**
     * Shows a cancelable progress dialog, then fetches the current page on a new thread. The item
     * count, or -1 on any exception, travels in msg.what, while the list itself is left in the
     * data field for the handler to read. An empty page gives 0, which the handler treats as
     * success.
     */
    private void ThreadStart() {
        pd = ProgressDialog.show(video_Page4.this, "芝麻开门", "狗狗奔跑中……");
        pd.setCancelable(true);
        new Thread() {
            public void run() {
                Message msg = new Message();
                try {
                    data = getData(myurl);
                    msg.what = data.size();
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.what = -1;
                }
                handler.sendMessage(msg);
            }
        }.start();
    }
    /**
     * Load-more fetch. Unlike ThreadStart, it shows no dialog and sends the parsed list in
     * msg.obj, so the appending handler can add it to data.
     */
    private void ThreadStart1() {

        new Thread() {
            public void run() {
                Message msg = new Message();
                try {
                    msg.obj = getData(myurl);

                    msg.what = ((List<?>) msg.obj).size();
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.what =-1;
                }
                handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Downloads a page and turns each li directly under a ul with the classes rlul, rl08 and cf
     * into a map. Each map has the keys name (the link text), imgurl (the image src) and url (the
     * site prefix joined to the link's href). Each call builds a new list.
     */
    private List<Map<String, Object>> getData(String strurl) {
            Log.i("url in getdata", "===" + strurl);
            List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
            String htmlstring = http_get(strurl);
            Log.i("htmlstring", "===" + htmlstring);

            doc = Jsoup.parse(htmlstring);
        Elements lists = doc.select("ul.rlul.rl08.cf>li");
        for (Element list : lists) {
            // first() yields null when an item has no link or image, and the call on it then
            // throws. The fetch thread catches this and reports -1.
            String name = list.select("a").first().text();
            String imgurl = list.select("a>img").first().attr("src");

            String  url = "http://v.4399pk.com"+list.select("a").first().attr("href");
            Log.i("name==", "==" + name);
            Log.i("imgurl==", "==" + imgurl);
            Log.i("url==", "==" + url);

            Map<String, Object> map = new HashMap<String, Object>();
            map.put("name", name);
            map.put("imgurl", imgurl);
            map.put("url", url);

            result.add(map);
        }

        return result;

    }

    /**
     * Handler for the first load. It reports failure for a negative count and otherwise builds the
     * grid from data. This works because the fetch thread assigns data before it sends the
     * message.
     */
    private Handler getHandler() {
        return new Handler() {

            @Override
            public void handleMessage(Message msg) {
                // pd is the dialog from ThreadStart, which is shown before the fetch thread
                // starts.
                pd.dismiss();
                if (msg.what < 0) {
                    Toast.makeText(video_Page4.this, "数据获取失败", Toast.LENGTH_SHORT)
                            .show();
                } else {
                    Toast.makeText(video_Page4.this, "获取成功", Toast.LENGTH_SHORT)
                            .show();

                    initListview();
                }
            }
        };
    }
    /**
     * Handler for load-more. It appends msg.obj to data and refreshes the adapter. Both branches
     * end the footer refresh, so the pull-to-refresh view does not stay in its loading state.
     */
    private Handler getHandler1() {
        return new Handler() {

            @Override
            public void handleMessage(Message msg) {
                pd.dismiss();
                if (msg.what < 0) {
                    Toast.makeText(video_Page4.this, "数据获取失败", Toast.LENGTH_SHORT)
                            .show();
                    mPullRefreshGridView.onRefreshComplete();
                } else {

                    // ThreadStart1 puts the List returned by getData in obj, which is why this
                    // cast holds.
                    data.addAll((List<Map<String, Object>>) msg.obj);
                    adapter.notifyDataSetChanged();
                    mPullRefreshGridView.onRefreshComplete();

                }
            }
        };
    }
    /**
     * Sets up the pull-to-refresh grid: its refresh listener, an adapter over data, and a tap
     * handler that opens video_Content.
     */
    private void initListview() {
        mPullRefreshGridView = (PullToRefreshGridView)findViewById(R.id.mygridview);
        mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
            @Override
            public void onRefresh(PullToRefreshBase<GridView> refreshView) {

                // The current date and time in abbreviated form, shown as the last-updated label.
                String label = DateUtils.formatDateTime(video_Page4.this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                        | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_ABBREV_ALL);
                // Pulling down from the header sets the header labels and runs DisplayDataTask,
                // which only waits and then ends the refresh.
                if (refreshView.isShownHeader()) {

                    mPullRefreshGridView.getLoadingLayoutProxy()
                            .setRefreshingLabel("正在刷新");

                    mPullRefreshGridView.getLoadingLayoutProxy().setPullLabel("下拉刷新");
                    mPullRefreshGridView.getLoadingLayoutProxy().setReleaseLabel("释放开始刷新");
                    refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("最后更新时间:"+label);

                    new DisplayDataTask().execute();
                }
                // Pulling up from the footer runs GetDataTask, which loads the next page.
                if (refreshView.isShownFooter()) {
                    mPullRefreshGridView.getLoadingLayoutProxy()
                            .setRefreshingLabel("正在加载");
                    mPullRefreshGridView.getLoadingLayoutProxy().setPullLabel("上拉加载更多");
                    mPullRefreshGridView.getLoadingLayoutProxy().setReleaseLabel("释放开始加载");
                    mPullRefreshGridView.getLoadingLayoutProxy().setLastUpdatedLabel("最后加载时间:"+label);
                    new GetDataTask().execute();
                }
            }
        });
        actualListView =  mPullRefreshGridView.getRefreshableView();

        adapter = new videoAdapter(video_Page4.this, data);

        Log.i("data","" + data);
        actualListView.setAdapter(adapter);

        actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                GridView gridview = (GridView) parent;
                // Each grid item is one of the maps built by getData, so name and url are Strings.
                Map<String, Object> map = (Map<String, Object>) gridview.getItemAtPosition(position);
                String name = (String) map.get("name");
                String url = (String) map.get("url");
                Intent intent = new Intent();
                Log.i("imgname", "===" + name);
                intent.putExtra("url", url);
                intent.putExtra("title", name);
                intent.setClass(video_Page4.this, video_Content.class);
                startActivity(intent);
            }
        });
    }


    /**
     * Waits 500 ms off the main thread, then ends the header refresh on the main thread without
     * changing data.
     */
    private class DisplayDataTask extends AsyncTask<Void,Void,List<Map<String, Object>>> {

        @Override
        protected List<Map<String, Object>> doInBackground(Void... voids) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
            return result;
        }

        @Override
        protected void onPostExecute(List<Map<String, Object>> result) {

            Log.i("DisplayDataTask", "===0000000000000000000000000");
            mPullRefreshGridView.onRefreshComplete();
            super.onPostExecute(result);
        }
    }

    private class GetDataTask extends AsyncTask<Void, Void, List<Map<String, Object>>> {

        @Override
        protected List<Map<String, Object>> doInBackground(Void... params) {
            try {

                Thread.sleep(500);

            } catch (InterruptedException e) {
            }

            return result;
        }

        @Override
        protected void onPostExecute(List<Map<String, Object>> result) {

            // After the first load urlid is 1, so the first pull-up fetches page 2 and the second
            // fetches page 3. A third pull makes urlid 4 and only ends the refresh.
            urlid++;
            if(urlid <= 3) {
                myurl = "http://v.4399pk.com/zmxy4/list_new_22925_" + urlid + ".htm";
                // The handler is replaced before the thread starts, so the result is appended to
                // the grid instead of rebuilding it.
                handler = getHandler1();
                ThreadStart1();
            }else {
                // Past page 3 no fetch runs, so the refresh has to be ended here.
                mPullRefreshGridView.onRefreshComplete();
            }
            super.onPostExecute(result);
        }
    }



    // Fetches the page as gb2312 text, with up to three attempts on I/O errors
    private String http_get(String url) {

        String result = "";
        HttpClient httpClient;
        HttpGet httpRequest;
        HttpResponse httpResponse;

        // time counts failed I/O attempts. There are three tries in all, with a 1 s pause
        // after the first and second failures.
        int time = 0;

        while (true) {
            try {
                // A fresh client is built for each attempt.
                httpClient = getHttpClient();
                httpRequest = new HttpGet(url);
                httpResponse = httpClient.execute(httpRequest);
                // A response other than 200 leaves the loop without retrying and returns the
                // initial result.
                if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    HttpEntity entity = httpResponse.getEntity();
                    byte[] bResult = EntityUtils.toByteArray(entity);
                    if (bResult != null) {
                        // The bytes are always decoded as gb2312; the response's declared charset
                        // is not consulted.
                        result = new String(bResult, "gb2312");
                    }
                    return result;
                }

                break;

            } catch (IOException e) {
                time++;
                // On the third failure the stack trace is printed and the loop ends, returning the
                // initial result.
                if (time < 3) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e1) {
                    }
                } else {
                    e.printStackTrace();
                }
                if (time < 3) {
                    continue;
                } else {
                    break;
                }
            }

        }

        return result;

    }

    @SuppressWarnings("deprecation")
    private HttpClient getHttpClient() {
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, 6000);
        HttpConnectionParams.setSoTimeout(params, 30000);
        return new DefaultHttpClient(params);
    }
}
