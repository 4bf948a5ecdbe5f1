/*
 * Sets up the home screen. It reads an "appid,bannerid" online parameter into Constants, then
 * creates and loads a banner ad in bannerContainer. It starts an image carousel whose five pages
 * each open a host activity, and gives twelve buttons an outline while they are pressed. The other
 * public methods each take a View and launch another activity, some with "pageid", "url" or other
 * extras, and two of them also finish this one. Order matters in onCreate: Constants must be set
 * before initBanner reads them, and listViews must be filled before the carousel starts.
 */
package com.telriro.zm4main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.telriro.adapter.Constants;
import com.telriro.adapter.DBManager;
import com.telriro.adapter.MyImgScroll;
import com.telriro.adapter.commentAdapter;
import com.telriro.game.R;
import com.telriro.zm4game.Activity_Dialog_Login;
import com.telriro.zm4game.glmj_MainList;
import com.telriro.zm4game.opinfo_Host;
import com.telriro.zm4game.skill_Content;
import com.telriro.zm4game.swj_Host;
import com.telriro.zm4game.swk_Host;
import com.telriro.zm4game.tsz_Host;
import com.telriro.zm4game.video_Page1;
import com.telriro.zm4game.video_Page2;
import com.telriro.zm4game.video_Page3;
import com.telriro.zm4game.video_Page4;
import com.telriro.zm4game.video_Page5;
import com.telriro.zm4game.video_Page6;
import com.telriro.zm4game.xbl_Host;
import com.telriro.zm4game.yxzx_MainList;
import com.telriro.zm4game.zb_MainPage;
import com.telriro.zm4game.zbj_Host;
import com.telriro.zm4game.zm4comment_MainList;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.BannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.onlineconfig.OnlineConfigAgent;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity {

	/**
	 * Both start empty, so an empty online value, or one missing a part, leaves the matching
	 * Constants field with the value it already had.
	 */
	String bannerid = "",appid="";
	private MyImgScroll myPager;
	private LinearLayout ovalLayout;
	private List<View> listViews;
	
	/**
	 * Created in initBanner and set to null by doCloseBanner after an ad click, which is why
	 * onDestroy checks it for null.
	 */
	BannerView bv;
	/**
	 * The banner is added to this container and removed from it, so it must be looked up before
	 * initBanner runs.
	 */
	ViewGroup bannerContainer;

	/**
	 * Twelve buttons that get only the pressed-outline touch listener in this class; no click
	 * action is set on them here.
	 */
	private Button mTuBtn1;
	private Button mTuBtn2;
	private Button mTuBtn3;
	private Button mTuBtn4;
	private Button mTuBtn5;
	private Button mTuBtn6;
	private Button mTuBtn7;
	private Button mTuBtn8;
	private Button mTuBtn9;
	private Button mTuBtn10;
	private Button mTuBtn11;
	private Button mTuBtn12;
	private commentAdapter mcommentAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_table_layout);

		UmengUpdateAgent.update(this);// 友盟判断是否更新
		MobclickAgent.updateOnlineConfig(this);
		
		dbHelper=new DBManager(this);
		dbHelper.openDatabase();
		// close DBmanager
		dbHelper.closeDatabase();
		
		OnlineConfigAgent.getInstance().updateOnlineConfig(this);  
		// The online parameter is read as "appid,bannerid". For example, "111,222" sets APPID to
		// "111" and BannerPosID to "222". Any part after a second comma is ignored. A value with
		// no second part leaves BannerPosID as it is.
		String value = OnlineConfigAgent.getInstance().getConfigParams(this, "app_banner_id");  
		OnlineConfigAgent.getInstance().setDebugMode(true);
		// value has the form "appid,bannerid"
		if(!value.equals("")&&!value.equals(null)){
			// The limit -1 keeps trailing empty strings, so "111," splits into ["111", ""].
			// bannerid then becomes empty, and the check below leaves BannerPosID unchanged.
			String[] midstr = value.split(",", -1);
			if (midstr.length > 1) {
				bannerid=midstr[1];
			}
			// split always returns at least one element, so index 0 exists. For ",222" it is
			// empty, and APPID keeps its old value.
			appid=midstr[0];
			}
			if(!bannerid.equals("")&&!bannerid.equals(null)){
				Constants.BannerPosID=bannerid;
			}
			if(!appid.equals("")&&!appid.equals(null)){
			Constants.APPID=appid;
		}
		
		// Logs the values actually in effect, which are the earlier ones when the online parameter
		// supplied none.
		Log.i("banner_id in mainactivity", ""+Constants.BannerPosID);
		Log.i("app_id in mainactivity", ""+Constants.APPID);

		// initBanner adds the new BannerView to this container, so the lookup has to come first.
		bannerContainer = (ViewGroup)this.findViewById(R.id.bannerContainer);
		this.initBanner();
		// bv is assigned only inside initBanner, so loading must follow that call.
		bv.loadAD();

		myPager = (MyImgScroll) this.findViewById(R.id.myvp);
		ovalLayout = (LinearLayout) this.findViewById(R.id.vb);
		// Fills listViews, which start consumes. Calling start before this would pass it a null
		// list.
		InitViewPager();
		// Hands the five page views, the dot indicator layout and its focused and normal dot
		// drawables to the carousel, with 4000 as the interval. The timer stops in onStop and
		// restarts in onRestart.
		myPager.start(this, listViews, 4000, ovalLayout, R.layout.ad_bottom_item,
				R.id.ad_item_v, R.drawable.dot_focused, R.drawable.dot_normal);

		// One rectangle with a 2-pixel gray stroke is shared by all twelve touch listeners. It
		// stays an unreassigned local because the anonymous classes capture it.
		GradientDrawable drawable = new GradientDrawable();
		drawable.setShape(GradientDrawable.RECTANGLE);
		drawable.setStroke(2,Color.GRAY);
		
		// These ids must exist in main_table_layout. findViewById gives null for a missing one,
		// and setting its listener below would then throw.
		mTuBtn1 = (Button) this.findViewById(R.id.faxing_third_01);
		mTuBtn2 = (Button) this.findViewById(R.id.faxing_third_02);
		mTuBtn3 = (Button) this.findViewById(R.id.faxing_third_03);
		mTuBtn4 = (Button) this.findViewById(R.id.faxing_third_04);
		mTuBtn5 = (Button) this.findViewById(R.id.fashion_second);
		mTuBtn6 = (Button) this.findViewById(R.id.meitu_first);
		mTuBtn7 = (Button) this.findViewById(R.id.videoxbl);
		mTuBtn8 = (Button) this.findViewById(R.id.videoswk);
		mTuBtn9 = (Button) this.findViewById(R.id.videotsz);
		mTuBtn10 = (Button) this.findViewById(R.id.videozbj);
		mTuBtn11 = (Button) this.findViewById(R.id.videoswj);
		mTuBtn12 = (Button) this.findViewById(R.id.videojq);

		// While pressed, the button shows the shared outline, and on release it returns to
		// R.drawable.normal. Returning false leaves the event unconsumed, so the button's own
		// click handling still runs.
		mTuBtn1.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// CANCEL is handled with UP so that an interrupted or slid-off press also restores
				// the normal background.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundDrawable(drawable);
					
				} else if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					v.setBackgroundResource(R.drawable.normal);
				}
				return false;
			}
		});
		
		mTuBtn2.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundDrawable(drawable);
				} else if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					v.setBackgroundResource(R.drawable.normal);
				}
				return false;
			}
		});
		
		mTuBtn3.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundDrawable(drawable);
				} else if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					v.setBackgroundResource(R.drawable.normal);
				}
				return false;
			}
		});
		
		mTuBtn4.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundDrawable(drawable);
				} else if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					v.setBackgroundResource(R.drawable.normal);
				}
				return false;
			}
		});
		
		mTuBtn5.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundDrawable(drawable);
				} else if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					v.setBackgroundResource(R.drawable.normal);
				}
				return false;
			}
		});
		
		mTuBtn6.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundDrawable(drawable);
				} else if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					v.setBackgroundResource(R.drawable.normal);
				}
				return false;
			}
		});
		
		mTuBtn7.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundDrawable(drawable);
				} else if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					v.setBackgroundResource(R.drawable.normal);
				}
				return false;
			}
		});
		
		mTuBtn8.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundDrawable(drawable);
				} else if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					v.setBackgroundResource(R.drawable.normal);
				}
				return false;
			}
		});
		
		mTuBtn9.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundDrawable(drawable);
				} else if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					v.setBackgroundResource(R.drawable.normal);
				}
				return false;
			}
		});
		
		mTuBtn10.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundDrawable(drawable);
				} else if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					v.setBackgroundResource(R.drawable.normal);
				}
				return false;
			}
		});
		
		mTuBtn11.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundDrawable(drawable);
				} else if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					v.setBackgroundResource(R.drawable.normal);
				}
				return false;
			}
		});
		
		mTuBtn12.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundDrawable(drawable);
				} else if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					v.setBackgroundResource(R.drawable.normal);
				}
				return false;
			}
		});
	

	}
	/**
	 * onRestart does not run on the first launch, so this restart never overlaps the start call
	 * made in onCreate.
	 */
	@Override
	protected void onRestart() {
		myPager.startTimer();
		super.onRestart();
	}
	@Override
	protected void onStop() {
		// Stops the carousel timer while the screen is not visible.
		myPager.stopTimer();
		super.onStop();
	}
	@Override
	protected void onDestroy() {
		// bv is null once an ad click has run doCloseBanner, and the check prevents calling
		// destroy through a null reference.
		if (bv != null) {
			bv.destroy();
		}
		super.onDestroy();
	}
	/**
	 * Builds one centre-cropped ImageView per drawable, five in all, in the same order the click
	 * switch uses.
	 */
	private void InitViewPager() {
		listViews = new ArrayList<View>();

		int imageResId[] = new int[] { R.drawable.swkmain, R.drawable.tszmain, R.drawable.zbjmain,
				R.drawable.swjmain, R.drawable.xblmain };
		for (int i = 0; i < imageResId.length; i++) {
			ImageView imageView = new ImageView(this);
			imageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					
					// The target comes from the carousel's current index, not from the loop
					// variable, so all five listeners share one mapping. Index 0 opens swk_Host,
					// index 4 opens xbl_Host, and any other index opens nothing.
					switch (myPager.getCurIndex()) {
					case 0:
						intent.setClass(MainActivity.this,swk_Host.class);
						startActivity(intent);
						break;
					case 1:
						intent.setClass(MainActivity.this,tsz_Host.class);
						startActivity(intent);
						break;
					case 2:
						intent.setClass(MainActivity.this,zbj_Host.class);
						startActivity(intent);
						break;
					case 3:
						intent.setClass(MainActivity.this,swj_Host.class);
						startActivity(intent);
						break;
					case 4:
						intent.setClass(MainActivity.this,xbl_Host.class);
						startActivity(intent);
						break;
					}
				}
			});
			imageView.setImageResource(imageResId[i]);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			listViews.add(imageView);
		}
	}
	/**
	 * Opens Info with pageid 3 and then finishes, so pressing back in Info does not return here.
	 * ssHandle does the same for SeeSee.
	 */
	public void getDataHandle(View v){
		Intent intent = new Intent();
		intent.putExtra("pageid", 3);
		intent.setClass(this, Info.class);
		startActivity(intent);
		finish();
	}
	public void ssHandle(View v){
		Intent intent = new Intent();
		intent.putExtra("pageid", 3);
		intent.setClass(this, SeeSee.class);
		startActivity(intent);
		finish();
	}
	/**
	 * These handlers have the public void (View) form that a layout's onClick attribute needs.
	 * Unlike the two above, they leave this activity on the back stack.
	 */
	public void newUserHandle(View v){
		Intent intent = new Intent();
		intent.setClass(this, opinfo_Host.class);
		startActivity(intent);
	}
	/**
	 * skillConten_Main, boss_MainList and pets_MainList each receive pageid 3 and no url.
	 */
	public void skillContentHandle(View v){
		Intent intent = new Intent();
		intent.putExtra("pageid", 3);
		intent.setClass(this, skillConten_Main.class);
		startActivity(intent);
	}
	public void bossMainListHandle(View v){
		Intent intent = new Intent();
		intent.putExtra("pageid", 3);
		intent.setClass(this, boss_MainList.class);
		startActivity(intent);
	}
	public void petsMainListHandle(View v){
		Intent intent = new Intent();
		intent.putExtra("pageid", 3);
		intent.setClass(this, pets_MainList.class);
		startActivity(intent);
	}
	public void zbMainListHandle(View v){
		Intent intent = new Intent();
		intent.setClass(this, zb_MainPage.class);
		startActivity(intent);
	}

	/**
	 * zx_MainList is opened by three handlers that differ only in extras: pageid 1 here, pageid 2
	 * in glMainListHandle, and no pageid in wxMainListHandle, each with its own url.
	 */
	public void zxMainListHandle(View v){
		Intent intent = new Intent();
		intent.putExtra("pageid", 1);
		intent.putExtra("url", "http://news.4399.com/gonglue/zmxyol/zixun/7203-1.html");
		intent.setClass(this, zx_MainList.class);
		startActivity(intent);
	}
	public void glMainListHandle(View v){
		Intent intent = new Intent();
		intent.putExtra("pageid", 2);
		intent.putExtra("url", "http://news.4399.com/gonglue/zmxyol/xinde/7204-1.html");
		intent.setClass(this, zx_MainList.class);
		startActivity(intent);
	}
	public void video1MainListHandle(View v){
		Intent intent = new Intent();
		intent.setClass(this, video_Page1.class);
		startActivity(intent);
	}
	public void video2MainListHandle(View v){
		Intent intent = new Intent();
		intent.setClass(this, video_Page2.class);
		startActivity(intent);
	}
	public void video3MainListHandle(View v){
		Intent intent = new Intent();
		intent.setClass(this, video_Page3.class);
		startActivity(intent);
	}
	public void video4MainListHandle(View v){
		Intent intent = new Intent();
		intent.setClass(this, video_Page4.class);
		startActivity(intent);
	}
	public void video5MainListHandle(View v){
		Intent intent = new Intent();
		intent.setClass(this, video_Page5.class);
		startActivity(intent);
	}
	public void video6MainListHandle(View v){
		Intent intent = new Intent();
		intent.setClass(this, video_Page6.class);
		startActivity(intent);
	}
	public void aaMainListHandle(View v){
		Intent intent = new Intent();
		intent.setClass(this, video_MainList_Host.class);
		startActivity(intent);
	}
	/**
	 * glmj_MainList gets pageid 1 here and pageid 2 in zmwdMainListHandle, each with a different
	 * url.
	 */
	public void glmjMainListHandle(View v){
		Intent intent = new Intent();
		intent.putExtra("pageid", 1);
		intent.putExtra("url", "http://news.4399.com/gonglue/zmxy4/miji/34254-1.html");
		intent.setClass(this, glmj_MainList.class);
		startActivity(intent);
	}
	public void zmwdMainListHandle(View v){
		Intent intent = new Intent();
		intent.putExtra("pageid", 2);
		intent.putExtra("url", "http://news.4399.com/gonglue/zmxy4/wenda/34265-1.html");
		intent.setClass(this, glmj_MainList.class);
		startActivity(intent);
	}
	public void yxzxMainListHandle(View v){
		Intent intent = new Intent();
		intent.putExtra("pageid", 1);
		intent.putExtra("url", "http://www.eeyy.com/webgame/zmxy4/xinwen/index.html");
		intent.setClass(this, yxzx_MainList.class);
		startActivity(intent);
	}
	public void wxMainListHandle(View v){
		Intent intent = new Intent();
		intent.putExtra("url", "http://www.leiphone.com/category/zixun/page/1");
		intent.setClass(this, zx_MainList.class);
		startActivity(intent);
	}
	/**
	 * NeiHanLengXiaoHua_List gets pageid 1 here and pageid 2 in LXHHandle, each paired with its
	 * own url.
	 */
	public void NHHandle(View v){
		Intent intent = new Intent();
		intent.putExtra("pageid", 1);
		intent.putExtra("url", "http://www.neihan8.com/article/list_5_1.html");
		intent.setClass(this, NeiHanLengXiaoHua_List.class);
		startActivity(intent);
	}
	public void LXHHandle(View v){
		Intent intent = new Intent();
		intent.putExtra("pageid", 2);
		intent.putExtra("url", "http://www.neihan8.com/lxh/list_63451_1.html");
		intent.setClass(this, NeiHanLengXiaoHua_List.class);
		startActivity(intent);
	}
	
	
	
	/**
	 * Reports the resume to MobclickAgent after the framework call. onPause below makes the
	 * matching report, so every visible period is paired.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/**
	 * Declared down here but assigned in onCreate, where its database is opened and closed once
	 * per creation.
	 */
	public DBManager dbHelper; 
	
	/**
	 * Passes the fixed "key" string as the only extra to zm4comment_MainList.
	 */
	public void CommentHandle(View v){
		Intent intent = new Intent();
		intent.putExtra("key", "com.telriro.game");
		intent.setClass(this, zm4comment_MainList.class);
		startActivity(intent);
	
	}
	/**
	 * vid and ename are fields, so ename keeps the last mapped name between clicks. A view id
	 * missing from the switch launches skill_Content with the previous name, or null before any
	 * match.
	 */
	private int vid;
	String ename;
	/**
	 * Maps each of 25 skill view ids, five per prefix group (jn, tszjn, xbljn, swjjn, zbjjn), to a
	 * fixed name string. It then opens skill_Content with that string as "ename".
	 */
	public void skillHandle(View v){
		vid = v.getId();
		switch (vid) {
		case R.id.jn1:
			ename = "shenglongzhan";
			break;
		case R.id.jn2:
			ename = "lieyanshan";
			break;
		case R.id.jn3:
			ename = "lieyanfengbao";
			break;
		case R.id.jn4:
			ename = "chixuehuoyan";
			break;
		case R.id.jn5:
			ename = "huomozhan";
			break;
		case R.id.tszjn1:
			ename = "xuanbingpo";
			break;
		case R.id.tszjn2:
			ename = "shuifenshen";
			break;
		case R.id.tszjn3:
			ename = "hanbingzhui";
			break;
		case R.id.tszjn4:
			ename = "tianjiangganlu";
			break;
		case R.id.tszjn5:
			ename = "shuimobao";
			break;
		case R.id.xbljn1:
			ename = "tuci";
			break;
		case R.id.xbljn2:
			ename = "fuhaifan";
			break;
		case R.id.xbljn3:
			ename = "zhuixinci";
			break;
		case R.id.xbljn4:
			ename = "yinyangbian";
			break;
		case R.id.xbljn5:
			ename = "leimojue";
			break;
		case R.id.swjjn1:
			ename = "banyuexuan";
			break;
		case R.id.swjjn2:
			ename = "duzhen";
			break;
		case R.id.swjjn3:
			ename = "linghunshequ";
			break;
		case R.id.swjjn4:
			ename = "kuileiwawa";
			break;
		case R.id.swjjn5:
			ename = "mumowu";
			break;
		case R.id.zbjjn1:
			ename = "juyanpo";
			break;
		case R.id.zbjjn2:
			ename = "zhanyinukong";
			break;
		case R.id.zbjjn3:
			ename = "shachenbao";
			break;
		case R.id.zbjjn4:
			ename = "tudun";
			break;
		case R.id.zbjjn5:
			ename = "tumoci";
			break;
		}
		
		
		Intent intent = new Intent();
		intent.putExtra("ename", ename);
		intent.setClass(this, skill_Content.class);
		startActivity(intent);
	}
	public void loginHandle(View v){
		Intent intent = new Intent();
		intent.setClass(this, Activity_Dialog_Login.class);
		startActivity(intent);
	}
	
	/* 广点通编码段*/
	
	private void initBanner() {

		// The constructor takes the current Constants.APPID and Constants.BannerPosID, so the
		// online values must be stored before this runs.
		bv = new BannerView(this, ADSize.BANNER, Constants.APPID, Constants.BannerPosID);
		bv.setRefresh(30);//“刷新”间隔
		bv.setADListener(new BannerADListener() {

			@Override
			public void onNoAD(int errorCode) {
				// A failed load is only logged with its error code, and no retry is made here.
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

			// A click removes and destroys the banner and sets bv to null. Nothing in this class
			// recreates it, so no banner shows until the activity is created again.
			@Override
			public void onADClicked() {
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
		// The banner joins the container here, and loading starts only after this method returns
		// to onCreate.
		bannerContainer.addView(bv);
		
	}
	
	/**
	 * Requires bv to be non-null. The container is emptied before the banner is destroyed, and bv
	 * is cleared so that onDestroy skips it.
	 */
	private void doCloseBanner() {
		bannerContainer.removeAllViews();
		bv.destroy();
		bv = null;
	}
}
