/*
 * Shows a menu screen of six buttons that each open another screen. Every button gets the same
 * touch feedback: on press its background becomes one shared gray-bordered rectangle, and on
 * release or cancel it goes back to the normal drawable. The public methods that take a View start
 * target activities with intent extras such as pageid, url or key. getDataHandle and MainHandle
 * also finish this screen so that back does not return to it.
 */
package com.telriro.zm4main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.telriro.adapter.DBManager;
import com.telriro.adapter.DLActivity;
import com.telriro.game.R;
import com.telriro.zm4game.Html5_GridMian;
import com.telriro.zm4game.zm4comment_MainList;

public class SeeSee extends Activity {
	
	
	private Button mTuBtn1;
	private Button mTuBtn2;
	private Button mTuBtn3;
	private Button mTuBtn4;
	private Button mTuBtn5;
	private Button mTuBtn6;
	Handler handler;
	public DBManager dbHelper;
	Cursor cursor;
	private ProgressDialog pd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.seesee_layout);
		
	
		mTuBtn1 = (Button) this.findViewById(R.id.wzlhh);
		mTuBtn2 = (Button) this.findViewById(R.id.nddk);
		mTuBtn3 = (Button) this.findViewById(R.id.ssnxys);
		mTuBtn4 = (Button) this.findViewById(R.id.html5btn);
		mTuBtn5 = (Button) this.findViewById(R.id.dlzm4online);
		mTuBtn6 = (Button) this.findViewById(R.id.dlblct);
		// A single drawable instance is shared by all six buttons, so any change to it shows on
		// every button that is pressed.
		final GradientDrawable drawable = new GradientDrawable();
		drawable.setShape(GradientDrawable.RECTANGLE);//背景形状
		drawable.setStroke(2, Color.GRAY); //边框
		
		mTuBtn4.setOnTouchListener(new View.OnTouchListener(){

			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
		   
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
    
				
					v.setBackgroundDrawable(drawable);
                
			} else if ((event.getAction() == MotionEvent.ACTION_UP)
					|| (event.getAction() == MotionEvent.ACTION_CANCEL)){
       
				     
                     v.setBackgroundResource(R.drawable.normal);
			}
			// Returning false lets the view go on with its own touch handling, so clicks still
			// reach the buttons' click handlers after the background swap.
			return false;
			}
			
		});
		mTuBtn1.setOnTouchListener(new View.OnTouchListener(){

			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
		   
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
	    
						v.setBackgroundDrawable(drawable);

				} else if ((event.getAction() == MotionEvent.ACTION_UP)
						|| (event.getAction() == MotionEvent.ACTION_CANCEL)){
	       
				     
			           v.setBackgroundResource(R.drawable.normal);
				}
				return false;
			}
			
		});
		mTuBtn2.setOnTouchListener(new View.OnTouchListener(){

			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
		   
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
	    
						v.setBackgroundDrawable(drawable);

				} else if ((event.getAction() == MotionEvent.ACTION_UP)
						|| (event.getAction() == MotionEvent.ACTION_CANCEL)){
	       
				     
			           v.setBackgroundResource(R.drawable.normal);
				}
				return false;
			}
			
		});
		mTuBtn3.setOnTouchListener(new View.OnTouchListener(){

			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
		   
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
	    
						v.setBackgroundDrawable(drawable);

				} else if ((event.getAction() == MotionEvent.ACTION_UP)
						|| (event.getAction() == MotionEvent.ACTION_CANCEL)){
	       
				     
			           v.setBackgroundResource(R.drawable.normal);
				}
				return false;
			}
			
		});
		mTuBtn5.setOnTouchListener(new View.OnTouchListener(){

			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
		   
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
	    
						v.setBackgroundDrawable(drawable);

				} else if ((event.getAction() == MotionEvent.ACTION_UP)
						|| (event.getAction() == MotionEvent.ACTION_CANCEL)){
	       
				     
			           v.setBackgroundResource(R.drawable.normal);
				}
				return false;
			}
			
		});
		mTuBtn6.setOnTouchListener(new View.OnTouchListener(){

			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
		   
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
	    
						v.setBackgroundDrawable(drawable);

				} else if ((event.getAction() == MotionEvent.ACTION_UP)
						|| (event.getAction() == MotionEvent.ACTION_CANCEL)){
	       
				     
			           v.setBackgroundResource(R.drawable.normal);
				}
				return false;
			}
			
		});
			
	}
	
	public void getDataHandle(View v){
		Intent intent = new Intent();
		// Passes pageid 3 to Info and finishes this menu.
		intent.putExtra("pageid", 3);
		intent.setClass(this, Info.class);
		startActivity(intent);
		finish();
	}
	public void MainHandle(View v){
		Intent intent = new Intent();
		intent.putExtra("pageid", 3);
		intent.setClass(this, MainActivity.class);
		startActivity(intent);
		finish();
	}
	public void tyMainListHandle(View v){
		Intent intent = new Intent();
		// Hands tuYa_MainList the page URL it should load, through the "url" extra.
		intent.putExtra("url", "http://news.4399.com/gonglue/zmxy4/yuanchuang/42589-1.html");
		intent.setClass(this, tuYa_MainList.class);
		startActivity(intent);
		
	}
	public void NHHandle(View v){
		Intent intent = new Intent();
		// In NeiHanLengXiaoHua_List, pageid 1 selects the title and the load-more URL pattern, and
		// url is the first page it fetches.
		intent.putExtra("pageid", 1);
		intent.putExtra("url", "http://www.waduanzi.com/joke");
		intent.setClass(this, NeiHanLengXiaoHua_List.class);
		startActivity(intent);
		
	}
	public void LXHHandle(View v){
		Intent intent = new Intent();
		// Passes pageid 2 with no url, so hlVideo_List gets only the page selector.
		intent.putExtra("pageid", 2);
		intent.setClass(this, hlVideo_List.class);
		startActivity(intent);
		
	}
	public void CommentHandle(View v){
		Intent intent = new Intent();
		// The "key" extra tells zm4comment_MainList which comment thread to show for this screen.
		intent.putExtra("key", "com.telriro.game.see");
		intent.setClass(this, zm4comment_MainList.class);
		startActivity(intent);	
	}
	public void html5Handle(View v){
		Intent intent = new Intent();
		intent.setClass(this, Html5_GridMian.class);
		startActivity(intent);	
	}
	public void blctDownLoadHandle(View v){
		Intent intent = new Intent();
		// DLActivity receives the file address to download through the "url" extra.
		intent.putExtra("url", "http://downloads.example/部落冲突大师.apk");
		intent.setClass(this, DLActivity.class);
		startActivity(intent);	
		
	}
	public void zm4onlinedlHandle(View v){
		Intent intent = new Intent();
		// Same download path as the other download button, with a different package URL.
		intent.putExtra("url", "http://sj.img4399.com/game_list/12/org.yjmobile.zmxy/yjmobile.zmxy.v87365.apk");
		intent.setClass(this, DLActivity.class);
		startActivity(intent);
		
	}
}
