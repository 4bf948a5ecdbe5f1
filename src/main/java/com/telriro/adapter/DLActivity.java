/*
 * Downloads one file on a worker thread while a progress dialog shows, then reports on the main
 * thread and closes. onCreate builds the target path from the url extra, creates the folder and
 * starts the thread. download streams the response into that path. The handler from getHandler
 * dismisses the dialog, toasts the outcome read from msg.what and finishes. pd, handler and path
 * are all set before the thread starts.
 */
package com.telriro.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.telriro.game.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloads the file at the "url" extra into GDTDOWNLOAD/apk on the external storage, the folder
 * that Info.clearHandle empties, then says where it went and closes. With no "url" it lists the
 * files that folder holds.
 */
public class DLActivity extends Activity {
	private ProgressDialog pd;
	private Handler handler;
	private String url;
	private String path;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		url = getIntent().getStringExtra("url");
		String dirName = Environment.getExternalStorageDirectory() + File.separator + "GDTDOWNLOAD"
				+ File.separator + "apk" + File.separator;
		// Without a url the screen stays open as a list, and BackHandle closes it.
		if (url == null) {
			showDownloads(new File(dirName));
			return;
		}
		new File(dirName).mkdirs();
		// The text after the last '/' becomes the file name, so a url ending in "/dir/game.apk"
		// saves apk/game.apk. With no '/', lastIndexOf gives -1, and -1 + 1 = 0 keeps the whole
		// url.
		path = dirName + url.substring(url.lastIndexOf("/") + 1);

		handler = getHandler();
		pd = ProgressDialog.show(this, "芝麻开门", "下载中……");
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					download();
				} catch (Exception e) {
					e.printStackTrace();
					// A new Message has what 0, so 0 means success and -1 failure. Any exception
					// lands here, including a malformed URI.
					msg.what = -1;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	private void showDownloads(File dir) {
		setContentView(R.layout.dl_list);
		List<String> names = new ArrayList<String>();
		File[] files = dir.listFiles();
		// listFiles gives null when the folder does not exist, which leaves the list empty and
		// shows the empty view.
		if (files != null) {
			for (File f : files) {
				names.add(f.getName());
			}
		}
		ListView list = (ListView) findViewById(R.id.listview);
		list.setEmptyView(findViewById(R.id.empty));
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	public void BackHandle(View v) {
		finish();
	}

	private void download() throws Exception {
		// toASCIIString escapes the non-ASCII letters of a file name as UTF-8, as a phone's
		// connection does.
		URLConnection con = new URL(new URI(url).toASCIIString()).openConnection();
		InputStream is = con.getInputStream();
		// FileOutputStream replaces any file of the same name.
		OutputStream os = new FileOutputStream(path);
		byte[] bs = new byte[1024];
		int len;
		while ((len = is.read(bs)) != -1) {
			os.write(bs, 0, len);
		}
		os.close();
		is.close();
	}

	private Handler getHandler() {
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {
				pd.dismiss();
				if (msg.what < 0) {
					Toast.makeText(getApplicationContext(), "下载失败，网络不给力", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplicationContext(), "已下载到" + path, Toast.LENGTH_LONG).show();
				}
				finish();
			}
		};
	}
}
