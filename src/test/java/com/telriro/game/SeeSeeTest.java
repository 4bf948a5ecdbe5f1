/*
 * Robolectric tests of the SeeSee screen: the pressed look of its buttons, the screen each
 * clickable text opens, the comment list, the two downloads and the Info download list. Two
 * screens, Get_WebData and webview_download, are started directly. The static helpers follow and
 * clickText are shared with SeeSeeListsTest. clickText walks the window's view tree depth first,
 * clicks the first clickable TextView with the exact text, and the test then takes the intent that
 * click left. follow builds, creates, starts and resumes the activity that an intent names.
 * downloadSeeSeeApks is called by two tests, so each of them runs both downloads itself.
 */
package com.telriro.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.GradientDrawable;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.telriro.adapter.DBManager;
import com.telriro.adapter.DLActivity;
import com.telriro.zm4game.Html5_GridMian;
import com.telriro.zm4game.webview_download;
import com.telriro.zm4game.zm4comment_MainList;
import com.telriro.zm4main.Get_WebData;
import com.telriro.zm4main.Info;
import com.telriro.zm4main.MainActivity;
import com.telriro.zm4main.NeiHanLengXiaoHua_List;
import com.telriro.zm4main.SeeSee;
import com.telriro.zm4main.hlVideo_List;
import com.telriro.zm4main.tuYa_MainList;
import com.umeng.socialize.bean.MultiStatus;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.bean.UMComment;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The SeeSee page: its buttons and handlers, its comments, the downloads, and the screens no page opens. */
@RunWith(RobolectricTestRunner.class)
public class SeeSeeTest {

	@Before
	public void web() {
		AppTestSupport.startWeb();
	}

	@Test
	public void buttonsShowThePressedBorderAndHandlersOpenTheirScreens() {
		SeeSee see = AppTestSupport.start(SeeSee.class);
		// Each button's background is a GradientDrawable: a press must leave only a border
		// (getColor null), and cancelling must bring back the 0xFFFFF3D6 fill.
		for (int id : new int[] { R.id.wzlhh, R.id.nddk, R.id.ssnxys, R.id.html5btn, R.id.dlzm4online, R.id.dlblct }) {
			View button = see.findViewById(id);
			// Down followed by cancel changes the pressed look without a click, so this loop opens
			// no screen.
			touch(button, MotionEvent.ACTION_DOWN);
			assertNull("pressed: a border without fill", ((GradientDrawable) button.getBackground()).getColor());
			touch(button, MotionEvent.ACTION_CANCEL);
			assertEquals(0xFFFFF3D6, ((GradientDrawable) button.getBackground()).getColor().getDefaultColor());
		}
		// Each row pairs a clickable text with the activity it must start; R.string texts are read
		// from resources, so the table follows the app's strings.
		Object[][] opens = { { "原创涂鸦", tuYa_MainList.class }, { "脑筋急转弯", hlVideo_List.class },
				{ "内涵段子", NeiHanLengXiaoHua_List.class }, { see.getString(R.string.html5), Html5_GridMian.class },
				{ "下载造梦西游OL", DLActivity.class }, { "下载部落冲突大师", DLActivity.class },
				{ "留言评论", zm4comment_MainList.class }, { see.getString(R.string.info), Info.class },
				{ see.getString(R.string.home), MainActivity.class } };
		for (Object[] open : opens) {
			clickText(see, (String) open[0]);
			assertEquals((String) open[0], ((Class<?>) open[1]).getName(), AppTestSupport.next(see).getComponent().getClassName());
		}
		// Checked once after the loop, so it passes if either the Info click or the home click
		// finished SeeSee.
		assertTrue("leaving for Info or home closes SeeSee", see.isFinishing());
	}

	@Test
	public void commentsShowWhatWasPostedUnderTheSeeSeeKey() {
		// The nanoTime suffix makes the text unique, so the row found below is this run's post and
		// not one left by an earlier run.
		String text = "评论 " + System.nanoTime();
		UMComment comment = new UMComment();
		comment.mText = text;
		// The listener ignores the result, so the test depends on the post being visible by the
		// time the comment list loads.
		UMServiceFactory.getUMSocialService("com.telriro.game.see").postComment(null, comment,
				new SocializeListeners.MulStatusListener() {
					public void onStart() {
					}

					public void onComplete(MultiStatus stats, int status, SocializeEntity entity) {
					}
				});
		SeeSee see = AppTestSupport.start(SeeSee.class);
		clickText(see, "留言评论");
		Activity comments = follow(AppTestSupport.next(see));
		final ListView list = (ListView) comments.findViewById(R.id.listview);
		AppTestSupport.waitForItems(list, 1);
		// Only the first row is checked, so the new comment must be listed first.
		assertTrue(AppTestSupport.texts(list.getAdapter().getView(0, null, list)).contains(text));
	}

	@Test
	public void seeSeeDownloadButtonsPutTheApksIntoExternalStorage() throws Exception {
		for (String[] download : downloadSeeSeeApks()) {
			File stand = new File(download[1]);
			// The test expects the app to save each download under GDTDOWNLOAD/apk in external
			// storage, keeping the source file's name.
			File got = new File(Environment.getExternalStorageDirectory(), "GDTDOWNLOAD/apk/" + stand.getName());
			// The button text is the failure message; the saved file must match its source byte
			// for byte.
			assertArrayEquals(download[0], Files.readAllBytes(stand.toPath()), Files.readAllBytes(got.toPath()));
		}
	}

	@Test
	public void infoDownloadListsTheDownloadsAndClearEmptiesThem() throws Exception {
		List<String> names = new ArrayList<String>();
		// Only file names are compared, because the list shows names.
		for (String[] download : downloadSeeSeeApks()) {
			names.add(new File(download[1]).getName());
		}
		Info info = AppTestSupport.start(Info.class);
		clickText(info, "下载");
		Activity dl = follow(AppTestSupport.next(info));
		ListView list = (ListView) dl.findViewById(R.id.listview);
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			shown.addAll(AppTestSupport.texts(list.getAdapter().getView(i, null, list)));
		}
		// Both lists are sorted, so the order in which the screen lists files is not checked.
		Collections.sort(names);
		Collections.sort(shown);
		assertEquals(names, shown);
		assertFalse(AppTestSupport.texts(dl.getWindow().getDecorView()).contains("还没有下载的文件"));
		// The clear button is on Info, not on the download screen, so the list is reopened with a
		// second click and follow to see the result.
		clickText(info, "清理下载");
		assertEquals("清理成功~", ShadowToast.getTextOfLatestToast());
		clickText(info, "下载");
		dl = follow(AppTestSupport.next(info));
		assertEquals(0, ((ListView) dl.findViewById(R.id.listview)).getAdapter().getCount());
		// The empty-list text must be absent while files exist and present once they are cleared.
		assertTrue(AppTestSupport.texts(dl.getWindow().getDecorView()).contains("还没有下载的文件"));
	}

	/** Taps SeeSee's two download buttons and waits for each download; gives each button and its stand-in file. */
	private static String[][] downloadSeeSeeApks() {
		SeeSee see = AppTestSupport.start(SeeSee.class);
		String[][] downloads = { { "下载造梦西游OL", "stubs/web/sj.img4399.com/game_list/12/org.yjmobile.zmxy/yjmobile.zmxy.v87365.apk" },
				{ "下载部落冲突大师", "stubs/web/downloads.example/部落冲突大师.apk" } };
		for (String[] download : downloads) {
			clickText(see, download[0]);
			final Activity dl = follow(AppTestSupport.next(see));
			// Polls until the download activity finishes itself, which the test takes as the
			// download being done.
			AppTestSupport.waitUntil(new Callable<Boolean>() {
				public Boolean call() {
					return dl.isFinishing();
				}
			});
		}
		// Returns the table, so callers know which button produced which file.
		return downloads;
	}

	@Test
	public void getWebDataFillsDatatmpFromTheRiddlePages() {
		Get_WebData get = AppTestSupport.start(Get_WebData.class);
		// Get_WebData starts fetching on its own; the test treats the first toast as the end of
		// the fetch.
		AppTestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		});
		DBManager db = new DBManager(get);
		db.openDatabase();
		// Each datatmp row becomes "ename=name", so expected pairs can be matched as plain
		// strings.
		Cursor c = db.getDatabase().rawQuery("select ename, name from datatmp", null);
		List<String> rows = new ArrayList<String>();
		while (c.moveToNext()) {
			rows.add(c.getString(0) + "=" + c.getString(1));
		}
		c.close();
		db.closeDatabase();
		assertTrue(rows.toString(), rows.contains("什么东西越洗越脏？=(水)"));
		// The toast text carries the row count, so it must equal the number of rows found in
		// datatmp.
		assertEquals("获取成功" + rows.size(), ShadowToast.getTextOfLatestToast());
		// More than three rows are required, beyond the one pair checked above.
		assertTrue(rows.size() > 3);
	}

	@Test
	public void webviewDownloadShowsItsPage() {
		final webview_download page = AppTestSupport.start(webview_download.class);
		final WebView web = (WebView) page.findViewById(R.id.webcontent);
		// This page loads a URL rather than HTML data, so the wait polls getLastLoadedUrl.
		AppTestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(web).getLastLoadedUrl() != null;
			}
		});
		assertEquals("http://pan.baidu.com/s/1jGo3iBW", shadowOf(web).getLastLoadedUrl());
		assertEquals(View.VISIBLE, page.findViewById(R.id.searchgl).getVisibility());
	}

	/**
	 * Robolectric records started activities without running them. This builds the named class
	 * with the intent, so getIntent returns it, and setup takes it through create, start, resume
	 * and visible. A class that cannot be loaded becomes an unchecked exception; a class that is
	 * not an Activity fails in asSubclass.
	 */
	static Activity follow(Intent intent) {
		try {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Searches the whole decor view, so a text in any layout of the window counts; the assert
	 * names the missing text instead of failing with a NullPointerException.
	 */
	static void clickText(Activity activity, String text) {
		View view = find(activity.getWindow().getDecorView(), text);
		assertTrue("no view with a click shows " + text, view != null);
		view.performClick();
	}

	/**
	 * Depth first, children in index order, and the first match wins, so of two clickable views
	 * with the same text the earlier one in the tree is used. Only TextViews, Buttons among them,
	 * that have a click listener match, which skips labels showing the same text.
	 */
	private static View find(View view, String text) {
		if (view instanceof TextView && view.hasOnClickListeners() && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void touch(View view, int action) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 5, 5, 0));
	}
}
