/*
 * Game info screen that refreshes two link tables from the web, opens other screens and clears a
 * download folder. getDataHandle and getDataHandle1 each build the Handler and then start a worker
 * thread running GetContent or GetContent1. Each of those replaces all rows of its table inside
 * one transaction, using getHtmlString to fetch pages and Jsoup to pick out links, and tallies
 * rows in the shared count field that the Handler shows. A run that yields no rows, or throws,
 * rolls back, so the old rows stay.
 */
package com.telriro.zm4main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.telriro.adapter.DBManager;
import com.telriro.adapter.DLActivity;
import com.telriro.game.R;
import com.telriro.zm4game.Html5_GridMian;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EncodingUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * 游戏信息界面
 *
 */
public class Info extends Activity {
	
	public DBManager dbHelper;
	Cursor cursor;
	private ProgressDialog pd;
	/**
	 * Reassigned on every refresh press; a worker sends to whatever this field holds when it
	 * finishes.
	 */
	Handler handler;
	private Document doc;	
	private String url;
	private String html;
	/**
	 * Rows inserted by the latest refresh; it is reset at the start of each run and read on the UI
	 * thread after the worker posts its Message.
	 */
	int count=0;
	Button clear;
	private Button mTuBtn1,mTuBtn2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_layout);
		
		mTuBtn1=(Button)findViewById(R.id.userbtn01);
		mTuBtn2=(Button)findViewById(R.id.userbtn02);
		clear=(Button)findViewById(R.id.clear);
		
		dbHelper = new DBManager(this);
		/**
		 * 按钮按下时显示的灰色描边背景
		 */
	    final GradientDrawable drawable = new GradientDrawable();
	    // A rectangle with a 2-pixel gray stroke, set as the background of whichever of the three
	    // buttons is pressed.
	    drawable.setShape(GradientDrawable.RECTANGLE);
	    drawable.setStroke(2, android.graphics.Color.GRAY);
	    
	    clear.setOnTouchListener(new View.OnTouchListener() {
		  @Override
		  public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) { 
		    	 v.setBackgroundDrawable(drawable); 
		    } else if (event.getAction() == MotionEvent.ACTION_UP
		    	|| event.getAction() == MotionEvent.ACTION_CANCEL)
		    {
		    	v.setBackgroundResource(R.drawable.normal); 
		    } 
			// Returning false leaves the event unconsumed, so the button's onClick handler still
			// runs.
			return false;	
		 }  
	    });
	    
	    mTuBtn1.setOnTouchListener(new View.OnTouchListener() {
		  @Override
		  public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) { 
		    	 v.setBackgroundDrawable(drawable); 
		    } else if (event.getAction() == MotionEvent.ACTION_UP
		    	|| event.getAction() == MotionEvent.ACTION_CANCEL)
		    {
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
		    	|| event.getAction() == MotionEvent.ACTION_CANCEL)
		    {
		    	v.setBackgroundResource(R.drawable.normal); 
		    } 
			return false;	
		 }  
	    });
	    
	}
	
	//用于查看美图，传递数据的方式跳转到SeeSee类中
		public void ssHandle(View v){
			Intent intent = new Intent();
			// SeeSee receives pageid 3 as an int extra; finish() then drops this screen from the
			// back stack.
			intent.putExtra("pageid", 3);
			intent.setClass(Info.this, SeeSee.class);
			startActivity(intent);
			finish();
		}
		
		//用于查看精彩的HTML5动画
		public void html5Handle(View v){
			// This handler does not call finish(), so Back returns here.
			Intent intent = new Intent();
			intent.setClass(Info.this, Html5_GridMian.class);
			startActivity(intent);
		}
	
	   //返回主页
		public void  MainHandle(View v) {
			Intent intent=new Intent();
			intent.putExtra("pageid", 3);
			intent.setClass(Info.this,MainActivity.class);
			startActivity(intent);
			finish();
		}
	
		//用于获取网络数据；先开启一个子线程，然后调用GetContent()方法。
		public void getDataHandle(View v){
			handler = getHtmlHandler();
			HtmlThreadStart();
		}
		
		public void getDataHandle1(View v){
			handler = getHtmlHandler();
			HtmlThreadStart1();
		}

		private Handler getHtmlHandler() {
			return new Handler() {
				public void handleMessage(Message msg) {
					// Runs on the UI thread that created the Handler, so the dialog and toast
					// calls are allowed.
					pd.dismiss();//取消进度条
					if (msg.what < 0) {
						Toast.makeText(Info.this, "更新失败，网络不给力", Toast.LENGTH_SHORT).show();
				    } else {
					  Toast.makeText(Info.this, "成功更新"+count, Toast.LENGTH_SHORT).show();
				    }
			    }
			 };
		}
		
	     public String getHtmlString(String urlString) {
	   		String text = "";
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
	   			text = EncodingUtils.getString(baf.toByteArray(), "gb2312");
	   		} catch (Exception e) {
	   		}
	   		return text;
	   	}
		
		
		private void HtmlThreadStart() {
			pd = ProgressDialog.show(this, "芝麻开门", "精彩即将呈现...");
			pd.setCancelable(true);
			new Thread(){//此处开启一个子线程用于获取服务器上的WEB页面内容
				public void run() {
					Message msg = new Message();
					try {
						GetContent();
					} catch (Exception e) {
						e.printStackTrace();
						// Any exception from the refresh, including the deliberate one for an
						// empty result, turns into the failure toast.
						msg.what = -1;
					}
					handler.sendMessage(msg);
				}
			}.start();
		}
		
		private void HtmlThreadStart1() {
			pd = ProgressDialog.show(this, "芝麻开门", "精彩即将呈现...");
			pd.setCancelable(true);
			new Thread(){//此处开启一个子线程用于获取服务器上的WEB页面内容
				public void run() {
					Message msg = new Message();
					try {
						GetContent1();
					} catch (Exception e) {
						e.printStackTrace();
						msg.what = -1;
					}
					handler.sendMessage(msg);
				}
			}.start();
		}
		
		public void GetContent() {
			// Reset first so that the empty check below reflects only this run.
			count=0;
			dbHelper.openDatabase();
			// 一条也没取到时（网络不通）回滚，原有的数据留着
			dbHelper.getDatabase().beginTransaction();
			try {
			// The delete runs inside the transaction, so it is undone together with the inserts
			// when the transaction ends without success.
			String sql0 = "delete from gonglve";
		    dbHelper.getDatabase().execSQL(sql0);
			// Fetches pages 1 to 10; a failed fetch yields an empty page that contributes no rows.
			for(int k=1;k<11;k++){
			   url = "http://news.4399.com/gonglue/zmxy4/miji/34254-"+k+".html";
			   html = getHtmlString(url);
			
			doc = Jsoup.parse(html);
			// Each li under a ul with the classes ulli, ulli05 and cf is one entry; its first a
			// element supplies the title and href.
			Elements lists = doc.select("ul.ulli.ulli05.cf>li");
			
	        int id=0;
	        Log.i("list==", "=="+lists);
	        for (Element list : lists) {
	        	id++;
		        // An li without an a element makes first() return null; the exception is not
		        // caught here, so the transaction rolls back and the Handler reports failure.
		        String lvetitle = list.select("a").first().text();
		        String lveurl = list.select("a").first().attr("href");
		    //执行更新数据
		    String sql = "INSERT INTO gonglve(name,url) VALUES (?,?)";
		    dbHelper.getDatabase().execSQL(sql, new Object[]{lvetitle, lveurl});
		    
		    Log.i("name==", "=="+lvetitle);
		    Log.i("url==", "=="+lveurl);
		    //获取成功后的条数
		    count++;    
			 }
			}
			// For example, if all ten fetches fail, count stays 0 and this throws, so
			// setTransactionSuccessful is skipped and the deleted rows return.
			if (count == 0) {
				throw new RuntimeException("nothing fetched");
			}
			dbHelper.getDatabase().setTransactionSuccessful();
			} finally {
			// Runs on both the success and the failure path, ending the transaction before closing
			// the database.
			dbHelper.getDatabase().endTransaction();
			dbHelper.closeDatabase();
			}
			
		}
		
		/**
		 * Same flow as GetContent, but for the wenda table and pages 1 to 9.
		 */
		public void GetContent1() {
			count=0;
			dbHelper.openDatabase();
			// 一条也没取到时（网络不通）回滚，原有的数据留着
			dbHelper.getDatabase().beginTransaction();
			try {
			String sql0 = "delete from wenda";
		    dbHelper.getDatabase().execSQL(sql0);
			for(int k=1;k<10;k++){
			   url = "http://news.4399.com/gonglue/zmxy4/wenda/34265-"+k+".html";
			   html = getHtmlString(url);
			
			doc = Jsoup.parse(html);
			Elements lists = doc.select("ul.ulli.ulli05.cf>li");
			
	        int id=0;
	        Log.i("list==", "=="+lists);
	        for (Element list : lists) {
	        	id++;
		        String lvetitle = list.select("a").first().text();
		        String lveurl = list.select("a").first().attr("href");
		    //执行更新数据
		    String sql = "INSERT INTO wenda(name,url) VALUES (?,?)";
		    dbHelper.getDatabase().execSQL(sql, new Object[]{lvetitle, lveurl});
		    
		    Log.i("name==", "=="+lvetitle);
		    Log.i("url==", "=="+lveurl);
		    //获取成功后的条数
		    count++;    
			 }
			}
			if (count == 0) {
				throw new RuntimeException("nothing fetched");
			}
			dbHelper.getDatabase().setTransactionSuccessful();
			} finally {
			dbHelper.getDatabase().endTransaction();
			dbHelper.closeDatabase();
			}
			
		}
		
		
		/**
		 * Streams one remote file to MyDownload/clans on external storage, replacing any earlier
		 * copy. Exceptions are printed and swallowed, so callers see none.
		 */
		public void download(){
			String urlDownload="http://nb.poms.baidupcs.com/file/c01cd0edea909beb73ad1c5a92fc98fd?bkt=p2-nb-682&fid=YOUR_FID&time=1443427705&sign=YOUR_SIGN&to=nbb&fm=Nin,B,T,t&sta_dx=5&sta_cs=0&sta_ft=apk&sta_ct=0&fm2=Ningbo,B,T,t&newver=1&newfm=1&secfm=1&flow_ver=3&pkey=YOUR_PKEY&sl=69533774&expires=8h&rt=sh&r=673409894&mlogid=6277659903751420254&vuk=YOUR_VUK&vbdid=YOUR_VBDID&fin=clans_v1.0.apk&fn=clans_v1.0.apk&slt=pm&uta=0&rtype=1&iv=0&isw=0&dp-logid=6277659903751420254&dp-callid=0.1.1";
			String dirName=Environment.getExternalStorageDirectory()+"/MyDownload/";
			File f=new File(dirName);
			if(!f.exists()){
				// mkdir creates only the last path level.
				f.mkdir();
			}
			String newFilename="clans";
			newFilename=dirName+newFilename;
			File file=new File(newFilename);
			if(file.exists()){
				file.delete();
			}
			try {
				URL url = new URL(urlDownload);
				URLConnection con=url.openConnection();
				// The length is only logged; the copy loop does not depend on it.
				int contentLength=con.getContentLength();
				System.out.println("长度 :"+contentLength);
				InputStream is=con.getInputStream();
				// Copies in 1024-byte chunks, writing only the len bytes each read returned.
				byte[] bs=new byte[1024];
				int len;
				OutputStream os=new FileOutputStream(newFilename);
				while((len=is.read(bs))!=-1) {
					os.write(bs, 0, len);
				}
				os.close();
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Shows a progress dialog and runs download on a worker thread, reporting through the
		 * handler field as the refresh threads do.
		 */
		private void downloadThreadStart() {
			pd = ProgressDialog.show(this, "芝麻开门", "下载中");
			pd.setCancelable(true);
			new Thread(){//此处开启一个子线程用于下载文件
				public void run() {
					Message msg = new Message();
					try {
						download();
					} catch (Exception e) {
						e.printStackTrace();
						msg.what = -1;
					}
					handler.sendMessage(msg);
				}
			}.start();
		} 
		
		/**
		 * Opens DLActivity without finishing this screen.
		 */
		public void downloadHandle(View v){
			Intent intent = new Intent();
			intent.setClass(Info.this, DLActivity.class);
			startActivity(intent);
		}
		
		public void clearHandle(View v) {
			// Only the contents of this folder are removed; deleteAllFiles leaves the folder
			// itself in place.
			String apkpath = Environment.getExternalStorageDirectory() + File.separator + "GDTDOWNLOAD" + File.separator + "apk" + File.separator;
			Log.i("apkpath", apkpath);
			File apkfile = new File(apkpath);
			
			deleteAllFiles(apkfile);
			
			// Shown whether or not any file was deleted.
			Toast.makeText(getApplicationContext(), "清理成功~", Toast.LENGTH_SHORT).show();

		}
		
		
        /**
         * Deletes everything below root recursively, clearing each directory's children before
         * deleting the directory, since a non-empty directory cannot be deleted.
         */
        private void deleteAllFiles(File root) {
            // listFiles returns null when root is missing or not a directory, which ends the
            // recursion and makes a missing folder a no-op.
            File files[] = root.listFiles();
            if (files != null)
                for (File f : files) {
                    if (f.isDirectory()) { // 判断是否为文件夹
                        deleteAllFiles(f);
                        try {
                            f.delete();
                        } catch (Exception e) {
                        }
                    } else {
                        if (f.exists()) { // 判断是否存在
                            // On a plain file, listFiles gives null and this call returns at once,
                            // so only the delete below takes effect.
                            deleteAllFiles(f);
                            try {
                                f.delete();
                            } catch (Exception e) {
                            }
                        }
                    }
                }
        }

}
