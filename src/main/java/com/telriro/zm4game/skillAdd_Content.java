/*
 * Shows up to five text entries with icons for the people value passed in the Intent, read from
 * the zm4mt table. onCreate collects the matching rows into three five-slot arrays in cursor
 * order. It then writes slot i's text to content view i+1 and finds slot i's ename in R.drawable
 * by reflection. A missing row or an ename with no matching drawable leaves that image unset and
 * logs an error instead of stopping the screen.
 */
package com.telriro.zm4game;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.telriro.adapter.DBManager;
import com.telriro.game.R;
import com.telriro.zm4main.MainActivity;

import java.lang.reflect.Field;

import org.jsoup.nodes.Document;

public class skillAdd_Content extends Activity {

	private String url = "http://op.52pk.com/shtml/20150115/6303428.shtml";
	private String body = "";
	private String image = null; 
	private Document doc;
	private ProgressDialog pd;
	private RequestQueue queue;  
	private ImageLoader imageLoader;
	private Context contx;
	private String nextpageurl = "";
	private String lastpageurl = "";
	private String html;
	private String people;
	public DBManager dbHelper;
	Cursor cursor;

	TextView title, tx1, tx2, tx3, tx4, tx5;
	ImageView img1, img2, img3, img4, img5;
	
	WebView webviewcontent = null;
	Bitmap abitmap = null;
	Handler handler;
	private int vid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.skilladd_content);

		Intent intent = getIntent();  
		// people keys both the query and the heading; if the extra is absent, String.valueOf turns
		// null into the text "null" for the query.
		people = intent.getStringExtra("people");   
		
		title = (TextView) findViewById(R.id.people);
		tx1 = (TextView) findViewById(R.id.content1);
		tx2 = (TextView) findViewById(R.id.content2);
		tx3 = (TextView) findViewById(R.id.content3);
		tx4 = (TextView) findViewById(R.id.content4);
		tx5 = (TextView) findViewById(R.id.content5);
		img1 = (ImageView) findViewById(R.id.image1);
		img2 = (ImageView) findViewById(R.id.image2);
		img3 = (ImageView) findViewById(R.id.image3);
		img4 = (ImageView) findViewById(R.id.image4);
		img5 = (ImageView) findViewById(R.id.image5);
		
		// 数据库操作
		dbHelper = new DBManager(this);
		
		String sql = "select * from zm4mt where people = ?";
		dbHelper.openDatabase();
		cursor = dbHelper.getDatabase().rawQuery(sql, new String[] { String.valueOf(people) });
		
		// Five slots filled in cursor order: more than five matching rows would index past the
		// end, and fewer leave the trailing slots null, which shows empty text.
		String[] txcontent = new String[5];
		String[] imgcontent = new String[5];
		String[] name = new String[5];
		int a = 0;
		while(cursor.moveToNext()) {
			name[a] = cursor.getString(cursor.getColumnIndex("name"));
			// Brackets the name, then adds the content: name A with content B gives "[ A ]：B".
			txcontent[a] = "[ "+name[a]+" ]：" + cursor.getString(cursor.getColumnIndex("content"));
			// ename must equal a field name in R.drawable for the icon to load.
			imgcontent[a] = cursor.getString(cursor.getColumnIndex("ename"));
			Log.i("ename", imgcontent[a]);
			a++;
		}
		cursor.close();
		
		title.setText(people + "加点");
		tx1.setText(txcontent[0]);
		Field imgid1 ;
		try {
			// getField looks up the public static R.drawable field of that name; a null ename from
			// a missing row, or an unknown name, throws and lands in the catch.
			imgid1 = R.drawable.class.getField(imgcontent[0]); 
			// The field is static, so getInt ignores its argument and returns the resource id.
			int r_id1 = imgid1.getInt(imgid1.getName());
			img1.setBackgroundResource(r_id1);
		} catch (Exception e) {
			Log.i("ERROR", "PICTURE NOT　FOUND！");
		}
		
		// The remaining slots repeat the same text-and-icon steps; each slot is independent, so
		// their order does not matter.
		tx5.setText(txcontent[4]);
		Field imgid5 ;
		try {
			imgid5 = R.drawable.class.getField(imgcontent[4]); 
			int r_id5 = imgid5.getInt(imgid5.getName());
			img5.setBackgroundResource(r_id5);
		} catch (Exception e) {
			Log.i("ERROR", "PICTURE NOT　FOUND！");
		}
		
		tx4.setText(txcontent[3]);
		Field imgid4 ;
		try {
			imgid4 = R.drawable.class.getField(imgcontent[3]); 
			int r_id4 = imgid4.getInt(imgid4.getName());
			img4.setBackgroundResource(r_id4);
		} catch (Exception e) {
			Log.i("ERROR", "PICTURE NOT　FOUND！");
		}
		
		tx3.setText(txcontent[2]);
		Field imgid3 ;
		try {
			imgid3 = R.drawable.class.getField(imgcontent[2]); 
			int r_id3 = imgid3.getInt(imgid3.getName());
			img3.setBackgroundResource(r_id3);
		} catch (Exception e) {
			Log.i("ERROR", "PICTURE NOT　FOUND！");
		}
		
		tx2.setText(txcontent[1]);
		Field imgid2 ;
		try {
			imgid2 = R.drawable.class.getField(imgcontent[1]); 
			int r_id2 = imgid2.getInt(imgid2.getName());
			img2.setBackgroundResource(r_id2);
		} catch (Exception e) {
			Log.i("ERROR", "PICTURE NOT　FOUND！");
		} 
		
		// Closed only after every read; the cursor was already closed above.
		dbHelper.closeDatabase(); 
	} 
	
   
	// 返回键抬起即关闭页面
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	} 

	public void BackHandle(View v) {
		finish();
	}

	/**
	 * Opens MainActivity and closes this screen.
	 */
	public void HomeHandle(View v) {
		Intent intent = new Intent();
		intent.setClass(skillAdd_Content.this, MainActivity.class);
		startActivity(intent);
		finish();
	}

}
