/*
 * Drives the guide and question screens from MainActivity and Info. Each step calls a screen's
 * handler with a null view. open() then takes the intent that screen started and starts the named
 * class with it, so every screen sees the extras its caller built. Lists, pages and updates finish
 * on worker threads, so the tests poll through AppTestSupport for adapter counts, WebView data,
 * label text or a toast. The Info tests read the gonglve and wenda tables back through DBManager
 * and check pressed buttons through their GradientDrawable stroke; the web server is started
 * before each test.
 */
package com.telriro.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.telriro.adapter.DBManager;
import com.telriro.adapter.DLActivity;
import com.telriro.zm4game.Html5_GridMian;
import com.telriro.zm4game.glmj_Content;
import com.telriro.zm4game.glmj_MainList;
import com.telriro.zm4game.glmj_SearchResultList;
import com.telriro.zm4game.zm4comment_MainList;
import com.telriro.zm4main.Info;
import com.telriro.zm4main.MainActivity;
import com.telriro.zm4main.SeeSee;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Guides and questions: glmj_MainList, glmj_SearchResultList, glmj_Content and Info. */
@RunWith(RobolectricTestRunner.class)
public class GuideTest {

	@Before
	public void web() {
		AppTestSupport.startWeb();
	}

	@Test
	public void guidesFromHomeListPullAndOpenArticle() {
		MainActivity main = AppTestSupport.start(MainActivity.class);
		main.glmjMainListHandle(null);
		glmj_MainList list = open(main, glmj_MainList.class);
		assertEquals("攻略秘籍", text(list, R.id.webhtmltitle));
		ListView lv = (ListView) list.findViewById(R.id.htmllistshow);
		AppTestSupport.waitForItems(lv, 3);
		assertEquals(Arrays.asList("新手入门攻略", "孙悟空加点攻略", "宠物培养攻略"), titles(lv));

		// pullMore appends the second page, two more guides, after the first three, in order.
		AppTestSupport.pullMore((PullToRefreshBase<?>) lv);
		assertEquals(Arrays.asList("新手入门攻略", "孙悟空加点攻略", "宠物培养攻略", "装备强化秘籍", "副本通关秘籍"), titles(lv));

		tap(lv, 0);
		glmj_Content content = open(list, glmj_Content.class);
		assertEquals("新手入门攻略", text(content, R.id.webtitle));
		// The body is the HTML passed to loadDataWithBaseURL: it keeps the article text and image
		// src, adds the update-time line and has no h1 left.
		String body = webData((WebView) content.findViewById(R.id.webcontent));
		assertTrue(body, body.contains("先做主线任务") && body.contains("src=\"http://sj.img4399.com/pic/2.png\""));
		assertTrue(body, body.contains("更新时间") && !body.contains("<h1>"));
		onlyBackCloses(content);
	}

	@Test
	public void questionsFromHomePageTheWendaSeriesAndSearchItsTable() {
		MainActivity main = AppTestSupport.start(MainActivity.class);
		main.zmwdMainListHandle(null);
		glmj_MainList list = open(main, glmj_MainList.class);
		assertEquals("造梦问答", text(list, R.id.webhtmltitle));
		ListView lv = (ListView) list.findViewById(R.id.htmllistshow);
		AppTestSupport.waitForItems(lv, 3);
		AppTestSupport.pullMore((PullToRefreshBase<?>) lv);
		// Index 3 is the first row of the second page.
		assertEquals("怎样获得宠物蛋", titles(lv).get(3));

		((EditText) list.findViewById(R.id.etcontent)).setText("坐骑");
		// GoogleHandle starts glmj_SearchResultList for the typed text; for the question series
		// the search finds exactly one row.
		list.GoogleHandle(null);
		glmj_SearchResultList search = open(list, glmj_SearchResultList.class);
		ListView sl = (ListView) search.findViewById(R.id.htmllistshow);
		AppTestSupport.waitForItems(sl, 1);
		assertEquals(Arrays.asList("坐骑在哪里获得？"), titles(sl));
	}

	@Test
	public void searchResultsSearchAgainAndOpenOne() {
		MainActivity main = AppTestSupport.start(MainActivity.class);
		main.glmjMainListHandle(null);
		glmj_MainList list = open(main, glmj_MainList.class);
		((EditText) list.findViewById(R.id.etcontent)).setText("技能加点");
		list.GoogleHandle(null);
		glmj_SearchResultList search = open(list, glmj_SearchResultList.class);
		ListView sl = (ListView) search.findViewById(R.id.htmllistshow);
		AppTestSupport.waitForItems(sl, 5);
		// waitForItems only ensures at least five rows, so the exact count is asserted too.
		assertEquals(5, sl.getAdapter().getCount());

		((EditText) search.findViewById(R.id.etcontent)).setText("牛魔王");
		// Searching again from the results finishes this screen and starts a new results screen
		// for the new text.
		search.GoogleHandle(null);
		assertTrue(search.isFinishing());
		glmj_SearchResultList again = open(search, glmj_SearchResultList.class);
		ListView al = (ListView) again.findViewById(R.id.htmllistshow);
		AppTestSupport.waitForItems(al, 1);
		assertEquals(Arrays.asList("牛魔王打法攻略"), titles(al));

		// The tapped row's url and title go to glmj_Content as extras.
		tap(al, 0);
		Intent article = AppTestSupport.next(again);
		assertEquals(glmj_Content.class.getName(), article.getComponent().getClassName());
		assertEquals("http://news.4399.com/gonglue/zmxy4/gonglve/6.html", article.getStringExtra("url"));
		assertEquals("牛魔王打法攻略", article.getStringExtra("title"));
	}

	@Test
	public void articleLikeToggleAndCommentsOfItsTitle() {
		MainActivity main = AppTestSupport.start(MainActivity.class);
		main.glmjMainListHandle(null);
		glmj_MainList list = open(main, glmj_MainList.class);
		ListView lv = (ListView) list.findViewById(R.id.htmllistshow);
		AppTestSupport.waitForItems(lv, 3);
		tap(lv, 1);
		final glmj_Content content = open(list, glmj_Content.class);
		final TextView count = (TextView) content.findViewById(R.id.ulikecount);
		// The count is fetched after start, so it is parsed only once it has shown.
		AppTestSupport.waitUntil(() -> count.getText().length() > 0);
		int before = Integer.parseInt(count.getText().toString());

		// Liking twice must raise the count by one and then bring it back, so the like works as a
		// toggle.
		content.likehandler(null);
		waitForText(count, "" + (before + 1));
		content.likehandler(null);
		waitForText(count, "" + before);

		content.CommentHandle(null);
		Intent comments = AppTestSupport.next(content);
		assertEquals(zm4comment_MainList.class.getName(), comments.getComponent().getClassName());
		// The comment key of a guide is its title, here the second row's.
		assertEquals("孙悟空加点攻略", comments.getStringExtra("key"));
	}

	@Test
	public void infoUpdatesFillTheTablesAndCount() {
		MainActivity main = AppTestSupport.start(MainActivity.class);
		main.getDataHandle(null);
		Info info = open(main, Info.class);

		info.getDataHandle(null);
		// Each update reports its row count in a toast, five for either table.
		waitForToast("成功更新5");
		assertEquals(Arrays.asList("新手入门攻略", "孙悟空加点攻略", "宠物培养攻略", "装备强化秘籍", "副本通关秘籍"), names(info, "gonglve"));

		info.getDataHandle1(null);
		waitForToast("成功更新5");
		assertEquals(Arrays.asList("怎样快速升级", "坐骑在哪里领取", "仙丹有什么用", "怎样获得宠物蛋", "技能书去哪买"), names(info, "wenda"));

		// a second update of the guides counts only its own rows
		info.getDataHandle(null);
		// waitForToast resets the toast once it matches, so this wait needs a new toast from the
		// second update.
		waitForToast("成功更新5");
		assertEquals(5, names(info, "gonglve").size());

		// with none of the guide pages to be had, the update fails and the rows stay
		File pages = new File("stubs/web/news.4399.com/gonglue/zmxy4/miji");
		// The finally renames the pages back even if the wait fails, so other tests still find
		// them.
		File away = new File(pages.getPath() + ".away");
		assertTrue(pages.renameTo(away));
		try {
			info.getDataHandle(null);
			waitForToast("更新失败，网络不给力");
		} finally {
			away.renameTo(pages);
		}
		// The failed update must leave the five rows from the last good one.
		assertEquals(5, names(info, "gonglve").size());
	}

	@Test
	public void infoButtonsShowPressedBorderAndNavigate() {
		MainActivity main = AppTestSupport.start(MainActivity.class);
		main.getDataHandle(null);
		Info info = open(main, Info.class);
		// While pressed, each button gets a 2-pixel gray stroke, and releasing removes it;
		// stroke() counts a background that is not a GradientDrawable as 0.
		for (int id : new int[] { R.id.clear, R.id.userbtn01, R.id.userbtn02 }) {
			View button = info.findViewById(id);
			touch(button, MotionEvent.ACTION_DOWN);
			assertEquals(2, stroke(button));
			assertEquals(Color.GRAY, shadowOf((GradientDrawable) button.getBackground()).getStrokeColor());
			touch(button, MotionEvent.ACTION_UP);
			assertEquals(0, stroke(button));
		}

		info.html5Handle(null);
		assertEquals(Html5_GridMian.class.getName(), AppTestSupport.next(info).getComponent().getClassName());
		info.downloadHandle(null);
		Intent dl = AppTestSupport.next(info);
		assertEquals(DLActivity.class.getName(), dl.getComponent().getClassName());
		// The download screen is opened with no url extra.
		assertTrue(!dl.hasExtra("url"));
		info.ssHandle(null);
		assertEquals(SeeSee.class.getName(), AppTestSupport.next(info).getComponent().getClassName());
		// By the time SeeSee is started, Info is finishing.
		assertTrue(info.isFinishing());

		// MainHandle is checked on a separate Info, which returns to MainActivity and finishes.
		Info other = AppTestSupport.start(Info.class);
		other.MainHandle(null);
		assertEquals(MainActivity.class.getName(), AppTestSupport.next(other).getComponent().getClassName());
		assertTrue(other.isFinishing());
	}

	// --- helpers

	static <T extends Activity> T open(Activity from, Class<T> cls) {
		// next() takes the intent off Robolectric's queue, so each started screen can be opened
		// from it only once.
		Intent intent = AppTestSupport.next(from);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return AppTestSupport.start(cls, intent);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static void tap(ListView list, int position) {
		// The null view means the list's item listener gets only the position and id.
		list.performItemClick(null, position, position);
	}

	@SuppressWarnings("unchecked")
	static List<String> titles(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Rows are maps keyed by title; any other item type fails the cast.
			out.add((String) ((Map<String, Object>) list.getAdapter().getItem(i)).get("title"));
		}
		return out;
	}

	static String webData(final WebView web) {
		// The shadow keeps the last loadDataWithBaseURL call, and it stays null until the page has
		// been built and loaded.
		AppTestSupport.waitUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		return shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	/** Releasing a volume key leaves the screen open; releasing back closes it. */
	static void onlyBackCloses(Activity screen) {
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
		assertFalse(screen.isFinishing());
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(screen.isFinishing());
	}

	/** A web screen opened on a page that is gone or lacks its part shows the error, not the page. */
	static <T extends Activity> void showsTheError(Class<T> cls, String url) {
		// The screen is started directly with url and title extras; the error shows as a toast,
		// and no loadDataWithBaseURL call may have happened.
		T page = AppTestSupport.start(cls, new Intent(RuntimeEnvironment.getApplication(), cls)
				.putExtra("url", url).putExtra("title", "牛魔王"));
		waitForToast("网络被堵啦，或者页面已经不存在了。。。");
		assertNull(shadowOf((WebView) page.findViewById(R.id.webcontent)).getLastLoadDataWithBaseURL());
	}

	static void waitForText(final TextView view, final String text) {
		AppTestSupport.waitUntil(() -> text.equals(view.getText().toString()));
	}

	static void waitForToast(final String text) {
		try {
			untilToast(text);
		} catch (AssertionError e) {
			assertEquals(text, ShadowToast.getTextOfLatestToast());
			throw e;
		}
	}

	private static void untilToast(final String text) {
		AppTestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				boolean shown = text.equals(ShadowToast.getTextOfLatestToast());
				if (shown) {
					// Clearing the matched toast means a later wait for the same text succeeds
					// only on a new toast.
					ShadowToast.reset();
				}
				return shown;
			}
		});
	}

	private static List<String> names(Activity activity, String table) {
		// Opens the app's database for each read and closes it after; the select has no ORDER BY,
		// so the tests rely on the order the rows come back in.
		DBManager db = new DBManager(activity);
		db.openDatabase();
		Cursor cursor = db.getDatabase().rawQuery("select name from " + table, null);
		List<String> out = new ArrayList<String>();
		while (cursor.moveToNext()) {
			out.add(cursor.getString(0));
		}
		cursor.close();
		db.closeDatabase();
		return out;
	}

	private static int stroke(View view) {
		return view.getBackground() instanceof GradientDrawable
				? shadowOf((GradientDrawable) view.getBackground()).getStrokeWidth() : 0;
	}

	private static void touch(View view, int action) {
		// Down and up each use the current uptime and the point 5,5 inside the view.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 5, 5, 0));
	}
}
