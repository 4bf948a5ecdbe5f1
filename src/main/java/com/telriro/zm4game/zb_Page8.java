/*
 * Shows a grid of rows read from the local SQLite table zm4allpic whose ename starts with "sj",
 * with a banner ad and a keyword search above it. onCreateView runs the query once, keeps the
 * Cursor in a field and starts a worker thread whose getData turns the rows into maps. The worker
 * reports the row count, or -1 on error, through a Handler that dismisses the progress dialog and
 * builds the GridView on the UI thread. getData returns the shared result field, so data and
 * result refer to one list that searches clear and refill in place.
 */
package com.telriro.zm4game;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Toast;

import com.telriro.adapter.Constants;
import com.telriro.adapter.DBManager;
import com.telriro.adapter.zm4zbAdapter;
import com.telriro.game.R;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.BannerADListener;
import com.qq.e.ads.banner.BannerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jsoup.nodes.Document;

public class zb_Page8 extends Fragment {

    /**
     * Created only in initListview, after the background load has succeeded.
     */
    private zm4zbAdapter adapter;
    private ProgressDialog pd;    //定义一个进度提示条
    private String body;
    private String html;
    private String myurl;
    private Document doc;
    //广点通事件
    BannerView bv;
    ViewGroup bannerContainer;
    Button googlebtn;
    EditText etcontent;
    Handler handler;
    int urlid = 0;
    String[] url = {"http://v.4399pk.com/zmxyol/list_page_1.htm", "http://v.4399pk.com/zmxyol/list_page_2.htm", "http://v.4399pk.com/zmxyol/list_page_3.htm"};
    /**
     * getData appends every row here and returns this same list, so it grows across calls unless
     * the caller clears it first; after the first load, data points to it too.
     */
    List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
    List<Map<String, Object>> data;
    public DBManager dbHelper;
    /**
     * Set by onCreateView or by a search just before getData reads it; getData closes it, so each
     * read needs a fresh rawQuery.
     */
    Cursor cursor;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("mark", "onCreate()--------->news Fragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("mark", "onPause()--------->news Fragment");
    }


    private Activity mActivity = null;
    /**
     * Inflated once and kept across view recreations, so the query and the load thread run only on
     * the first onCreateView.
     */
    private View view = null;
    @Override
    public View onCreateView(LayoutInflater  inflater, ViewGroup  container, Bundle savedInstanceState) {
        Log.d("mark", "onCreateView()--------->news Fragment");
        mActivity = getActivity();

        // A new DBManager is made on every call, even when the cached view is reused and no query
        // follows.
        dbHelper = new DBManager(mActivity);
        // LIKE 'sj%' matches ename values that start with sj, ignoring ASCII case.
        String sql="select * from zm4allpic where ename like 'sj%' COLLATE NOCASE";
        if(view==null){
            dbHelper.openDatabase();
            // The cursor must exist before ThreadStart, because the worker thread's getData reads
            // it.
            cursor=dbHelper.getDatabase().rawQuery(sql, null);
            view = inflater.inflate(R.layout.zm4_zb_main, null);
            // The Handler is created here on the UI thread, so handleMessage later runs there and
            // may touch views; it must be assigned before ThreadStart, or the worker's sendMessage
            // would find it null.
            handler=this.getHandler();//得到消息处理器
            ThreadStart();//启动多线程来获取数据
        }
        // A reused view may still be attached to the previous container; detaching it lets the
        // caller add it again without an already-has-a-parent error.
        ViewGroup parent=(ViewGroup)view.getParent();
        if(parent!=null){
            parent.removeView(view);
        }

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // These lookups go through the Activity, so the banner container, search button and text
        // field sit in the host Activity's layout, not in this fragment's view.
        bannerContainer = (ViewGroup)mActivity.findViewById(R.id.bannerContainer);
        // initBanner creates bv, so it must run before loadAD.
        initBanner();
        bv.loadAD();

        googlebtn=(Button)mActivity.findViewById(R.id.google);
        etcontent=(EditText)mActivity.findViewById(R.id.etcontent);
        googlebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing to search before the first load has built the grid.
                if (adapter == null) return;

                Log.i("googlekey","====="+etcontent.getText().toString());
                // The typed text is bound as a parameter and wrapped in %: typing "abc" gives
                // "%abc%", which matches any name containing abc among the sj rows, and an empty
                // field gives "%%", which matches every non-null name.
                String sql="select * from zm4allpic where name like ? and ename like 'sj%'";
                // getData closes the database after reading, so it is reopened for each search.
                dbHelper.openDatabase();
                // Unlike the first load, this query and getData run on the UI thread.
                cursor=dbHelper.getDatabase().rawQuery(sql,new String[]{"%"+etcontent.getText().toString()+"%"});
                // data is the same list getData appends to; clearing it first keeps the old rows
                // out, and getData then refills and returns that same object.
                data.clear();
                data=getData();
                adapter.notifyDataSetChanged();

            }
        });
    }

    /**
     * 横幅广告
     */
    private void initBanner() {


        // Uses the app and slot ids from Constants.
        bv = new BannerView(mActivity, ADSize.BANNER, Constants.APPID, Constants.BannerPosID);
        bv.setRefresh(30);  //广告刷新时间
        bv.setADListener(new BannerADListener() {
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
                // A click on the ad removes and destroys the banner instead of keeping it on
                // screen.
                doCloseBanner();
                Toast.makeText(mActivity, "广告已关闭", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onADLeftApplication() {
            }
            @Override
            public void onNoAD(int errorCode) {
                Log.i("AD_DEMO","BannerNoAD，eCode="+errorCode);
            }
            @Override
            public void onADOpenOverlay() {
            }

            @Override
            public void onADCloseOverlay() {
            }
        });

        // The container comes from onActivityCreated, which must look it up before this runs.
        bannerContainer.addView(bv);
    }

    /**
     * 关闭Banner
     */
    private void doCloseBanner() {
        // Removing the view first takes the banner off screen; nulling bv afterwards is what
        // onDestroy checks.
        bannerContainer.removeAllViews();
        bv.destroy();
        bv = null;
    }

    @Override
    public void onDestroy() {
        // doCloseBanner has already destroyed it when bv is null.
        if (bv != null) {
            bv.destroy();
        }
        super.onDestroy();
    }

    /**
     * 加载数据库中的数据
     */
    private void ThreadStart(){
        // The dialog is dismissed only in the handler, and the worker sends a message from both
        // its success and failure branches.
        pd=ProgressDialog.show(mActivity,"芝麻开门","狗狗奔跑中……");//创建并显示进度条
        pd.setCancelable(true);              //可被取消的
        new Thread(){
            @Override
            public void run(){
                Message msg=new Message();//创建消息对象
                try{
                    // msg.what carries the row count; zero rows still count as success and build
                    // an empty grid, while any Exception sends -1.
                    data=getData();//获取数据
                    msg.what=data.size();
                }catch(Exception e){
                    e.printStackTrace();
                    msg.what=-1;
                }
                handler.sendMessage(msg);//发送消息
            }
        }.start();

    }


    /**
     * 获取数据
     */
    private List<Map<String, Object>> getData() {



                // Each row becomes a map with the keys name, imgname and url, the same keys the
                // grid's click handler reads back.
                while(cursor.moveToNext()){
                    Map<String, Object> map = new HashMap<String, Object>();

                    map.put("name", cursor.getString(cursor.getColumnIndex("name")));
                    map.put("imgname", cursor.getString(cursor.getColumnIndex("imgname")));
                    map.put("url", cursor.getString(cursor.getColumnIndex("url")));

                    result.add(map);
                }
                // After this, neither the cursor nor the database can be read again until a new
                // query is run.
                cursor.close();
                dbHelper.closeDatabase();
        return result;
    }
    private Handler getHandler(){//创建消息处理器对象
        return new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // This runs on the UI thread, and the dialog is dismissed for both outcomes.
                pd.dismiss();  //关闭进度条
                if(msg.what<0){
                    Toast.makeText(mActivity, "数据获取失败", Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(mActivity, "已加载", Toast.LENGTH_SHORT).show();
                    // The grid is built only for a non-negative count, and that is also what makes
                    // adapter non-null for the search button.
                    initListview();
                }
            }
        };
    }

    private void initListview() {

        // Looked up in the fragment's own inflated view, unlike the Activity-level widgets.
        GridView actualListView = (GridView) view.findViewById(R.id.mygridview);
        adapter = new zm4zbAdapter(mActivity, data );
        // GridView takes these spacing values in pixels.
        actualListView.setVerticalSpacing(10);
        actualListView.setHorizontalSpacing(10);
        registerForContextMenu(actualListView);

        actualListView.setAdapter(adapter);
        actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GridView gridview=(GridView) parent;
                @SuppressWarnings("unchecked")
                Map<String,Object> map=(Map<String,Object>)gridview.getItemAtPosition(position);//获取选中项
                String imgname = (String) map.get("imgname");
                String url = (String) map.get("url");
                String title = (String) map.get("name");
                Log.i("imgname","==="+imgname);
                Intent intent = new Intent();
                intent.putExtra("url",url);
                intent.putExtra("title",title);
                // Only url and name are passed on; imgname is only logged.
                intent.setClass(mActivity,boss_Content1.class);
                mActivity.startActivity(intent);

            }
        });


    }


}
