/*
 * Fetches the comments of one social entity and shows them in a list through commentAdapter.
 * onCreate reads the key and the start time, initialises the entity and asks for comments from
 * that time. Only a successful reply with a non-null list builds the list, and the adapter then
 * supplies a new time. BackHandle opens another instance of this screen with that time, so each
 * press asks for the next batch.
 */
package com.telriro.zm4game;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.telriro.adapter.commentAdapter;
import com.telriro.game.R;
import com.telriro.zm4main.MainActivity;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.bean.UMComment;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.ArrayList;
import java.util.List;

    /**
     * Lists comments for the entity key given in the "key" extra, starting from the time passed in the
     * "time" extra.
     */
    public class zm4comment_MainList extends Activity {
	ListView listview;
	private ProgressDialog pd;	
	long testtime;
	long ctime;
	String key;
	private commentAdapter adapter;
	Handler handler; 
	boolean uget = false;
	List<UMComment> data = new ArrayList<UMComment>();
	List<UMComment> result = new ArrayList<UMComment>();
	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_mainlist);
		TextView webhtmltitle = (TextView)this.findViewById(R.id.webhtmltitle);
		String param = "yymm";
		webhtmltitle.setText("评论"+param);
		Intent intent = getIntent();
		// When the extra is absent, as when the guide page opens this screen, the request uses -1.
		testtime = intent.getLongExtra("time", -1);
		key = intent.getStringExtra("key");
		        UMSocialService controller = UMServiceFactory.getUMSocialService(key);
		        controller.initEntity(this, null);
		        controller.getComments(this, new SocializeListeners.FetchCommetsListener() {

					@Override
					public void onStart() {
					}

					@Override
					public void onComplete(int status, List<UMComment> comments, SocializeEntity socialentity) {
						Log.i("status",""+status);
						Log.i("comments",""+comments);
						// On any other status or a null list, the adapter is never built, the list
						// stays empty and uget becomes false.
						if(status == 200 && comments != null){
							data = comments;
							initListview();	
							uget = true;
						}else{
							Log.i("get data else","get data  else");
							uget = false;
						}
						
					}
		        
		         },testtime);
		        
		         
		     }
	private void initListview(){
		Log.i("data",""+data);
		adapter = new commentAdapter(this, data);
		// The time reported by the adapter replaces the start time, so BackHandle can pass it to
		// the next screen.
		testtime = adapter.getLastTime();
		Log.i("testtime",""+testtime);
		Log.i("initListview","initListview");
    	ListView listview = (ListView)this.findViewById(R.id.listview);
    	listview.setAdapter(adapter);
        Log.i("initListview end","initListview end");
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ListView listView = (ListView) parent;
			
			}
			
			});
	}
	
	
	/**
	 * Starts a new copy of this screen without finishing the current one, so every press adds
	 * another screen to the back stack.
	 */
	public void BackHandle(View v){
		 Intent intent = new Intent();
         intent.putExtra("time", testtime);
         intent.putExtra("key", key);
         intent.setClass(this, zm4comment_MainList.class);
      startActivity(intent);
   }

   public void HomeHandle(View v){
	 Intent intent = new Intent();
     intent.setClass(this, MainActivity.class);
     startActivity(intent);
     finish();
  }
}
