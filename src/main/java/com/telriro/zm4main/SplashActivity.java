/*
 * Shows a splash screen greeting a random row of hero_table. It reads one random row's image name
 * and name through DBManager, or uses fixed values when the query returns no row, then resolves
 * the image name to a drawable id by reflection on R.drawable. It also puts a package's version
 * name into a text view. After 1500 ms it starts MainActivity and finishes itself, so Back does
 * not return here. getVersion is a separate helper that returns this app's own version name, or an
 * empty string.
 */
package com.telriro.zm4main;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.telriro.adapter.DBManager;
import com.telriro.game.R;

import java.lang.reflect.Field;

public class SplashActivity extends Activity {
	ImageView myimg;
	TextView myname;
	String imgUrl;
	String name;
	DBManager dbHelper;
	private ImageLoader imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏

		setContentView(R.layout.newsplash);

		myimg = (ImageView) findViewById(R.id.myimg);
		myname = (TextView) findViewById(R.id.name);

		String sql = "select * from hero_table ORDER BY RANDOM() limit 1";
		dbHelper = new DBManager(this);
		dbHelper.openDatabase();
		Cursor cursor = dbHelper.getDatabase().rawQuery(sql, null);
		// A fresh cursor sits before the first row, so this moves to the single random row and is
		// false only when the table is empty.
		if (cursor.moveToNext()) {
			imgUrl = cursor.getString(cursor.getColumnIndex("imgurl"));
			name = cursor.getString(cursor.getColumnIndex("name"));
		} else {
			imgUrl = "jsr01";
			name = "小白龙";
		}
		dbHelper.closeDatabase();
		myname.setText(name + "大神，来欢迎您~~");
		try {
			// Looks up a public static field named after imgUrl. Any failure, such as no drawable
			// of that name, lands in the catch and leaves the image view as the layout set it.
			Field field = R.drawable.class.getField(imgUrl);
			// For a static field the object argument is ignored, so passing the name string still
			// reads the resource id.
			int r_id = field.getInt(field.getName());
			myimg.setBackgroundResource(r_id);
		} catch (Exception e) {
			Log.i("ERROR", "PICTURE NOT　FOUND！");
		}

		PackageManager packageManager = getPackageManager();
		try {
			// Reads the version of "com.telriro.game", not of getPackageName(). If that package is
			// missing, the layout's version text is left unchanged.
			PackageInfo pi = packageManager.getPackageInfo(
					"com.telriro.game", 0);
			TextView versionNumber = (TextView) findViewById(R.id.versionNumber);
			versionNumber.setText("Version "+pi.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// The Handler is created on the main thread, so run() executes there after the 1500 ms
		// delay.
		new Handler().postDelayed(new Runnable() {

			public void run() {
				// 跳转到MainActivity
				Intent intent = new Intent(SplashActivity.this,
						MainActivity.class);
				SplashActivity.this.startActivity(intent);
				SplashActivity.this.finish();
			}
		}, 1500);
	}


	protected String getVersion() {
		PackageManager packManger = this.getPackageManager(); 
		// Stays empty when the package lookup fails.
		String versionStr = ""; 
		try { 
			PackageInfo info = packManger.getPackageInfo(this.getPackageName(), 0); 
			versionStr = info.versionName; 
		} catch (PackageManager.NameNotFoundException e) { 
			e.printStackTrace(); 

		} 
		return versionStr; 
	}
}
