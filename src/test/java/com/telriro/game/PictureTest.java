package com.telriro.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.telriro.zm4game.boss_Content;
import com.telriro.zm4game.boss_Content1;
import com.telriro.zm4game.glmj_SearchResultList;
import com.telriro.zm4game.zb_MainPage;
import com.telriro.zm4game.zb_Page4;
import com.telriro.zm4game.zm4comment_MainList;
import com.telriro.zm4main.MainActivity;
import com.telriro.zm4main.boss_MainList;
import com.telriro.zm4main.pets_MainList;
import com.telriro.zm4main.zb_MainList;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Bosses and mounts, pets, equipment. */
@RunWith(RobolectricTestRunner.class)
public class PictureTest {

	@BeforeClass
	public static void web() {
		AppTestSupport.startWeb();
	}

	/** Home → boss_MainList: the six bosses and mounts, a search by name, an empty search, a tap. */
	@Test
	public void bossListSearchesAndOpensTheArticle() throws Exception {
		boss_MainList list = fromHome(boss_MainList.class, "bossMainListHandle");
		GridView grid = (GridView) list.findViewById(R.id.mygridview);
		AppTestSupport.waitForItems(grid, 6);
		assertEquals(6, grid.getAdapter().getCount());

		search(list, grid, "白", 2);
		assertEquals("[白骨精, 白龙马]", names(grid).toString());
		search(list, grid, "", 6);

		grid.performItemClick(null, 0, 0);
		Intent open = AppTestSupport.next(list);
		assertEquals(boss_Content.class.getName(), open.getComponent().getClassName());
		assertEquals("牛魔王", open.getStringExtra("title"));
		assertEquals("http://news.4399.com/gonglue/zmxy4/tujian/boss01.html", open.getStringExtra("url"));
	}

	/** boss_Content from a tap in boss_MainList: article, title, likes, comments, guide search. */
	@Test
	public void bossArticleShowsContentLikesCommentsAndGuideSearch() {
		boss_MainList list = fromHome(boss_MainList.class, "bossMainListHandle");
		GridView grid = (GridView) list.findViewById(R.id.mygridview);
		AppTestSupport.waitForItems(grid, 6);
		grid.performItemClick(null, 0, 0);
		final boss_Content page = AppTestSupport.start(boss_Content.class, AppTestSupport.next(list));

		assertEquals("牛魔王", ((TextView) page.findViewById(R.id.webtitle)).getText().toString());
		String body = loaded((WebView) page.findViewById(R.id.webcontent));
		assertTrue(body, body.startsWith("<div class=\"content\">") && body.contains("关卡掉落"));

		waitForCommentCount(page, "已有评论\\(\\d+\\)条");
		toggleLike(page);

		page.findViewById(R.id.edit).performClick();
		Intent comments = AppTestSupport.next(page);
		assertEquals(zm4comment_MainList.class.getName(), comments.getComponent().getClassName());
		assertEquals("牛魔王", comments.getStringExtra("key"));

		Button guide = (Button) page.findViewById(R.id.searchgl);
		assertEquals(View.VISIBLE, guide.getVisibility());
		guide.performClick();
		Intent found = AppTestSupport.next(page);
		assertEquals(glmj_SearchResultList.class.getName(), found.getComponent().getClassName());
		Activity results = AppTestSupport.start(glmj_SearchResultList.class, found);
		final AbsListView hits = (AbsListView) results.findViewById(R.id.htmllistshow);
		AppTestSupport.waitForItems(hits, 1);
		assertEquals("牛魔王打法攻略", ((Map<?, ?>) hits.getAdapter().getItem(0)).get("title"));
	}

	/** For the nine listed titles boss_Content cuts the centred part and the last two tables. */
	@Test
	public void bossArticleCutsThePartsOfTheListedTitles() {
		String url = "http://news.4399.com/gonglue/zmxy4/tujian/boss_cut.html";
		String cut = loaded((WebView) article(url, "黄眉大王").findViewById(R.id.webcontent));
		assertTrue(cut, cut.contains("基本资料") && cut.contains("黄眉大王资料"));
		assertFalse(cut, cut.contains("<center>") || cut.contains("相关推荐") || cut.contains("广告"));
		String kept = loaded((WebView) article(url, "牛魔王").findViewById(R.id.webcontent));
		assertTrue(kept, kept.contains("<center>") && kept.contains("相关推荐") && kept.contains("广告"));
	}

	/** Home → pets_MainList: the twenty pets, each with its name and picture. */
	@Test
	public void petsListShowsTwentyPets() {
		pets_MainList list = fromHome(pets_MainList.class, "petsMainListHandle");
		GridView grid = (GridView) list.findViewById(R.id.mygridview);
		AppTestSupport.waitForItems(grid, 20);
		assertEquals("宠物大全", ((TextView) list.findViewById(R.id.title)).getText().toString());
		List<String> names = names(grid);
		assertEquals(20, names.size());
		assertEquals("小火猴", names.get(0));
		assertEquals("麒麟", names.get(19));
		for (int i = 0; i < 20; i++) {
			View cell = grid.getAdapter().getView(i, null, grid);
			assertNotNull(names.get(i), ((ImageView) cell.findViewById(R.id.item_img)).getDrawable());
		}
	}

	/** Home → zb_MainPage: each tab lists its prefix, whose pages name the tab's word as their category,
	 * searches by name (a search before the load has built the grid does nothing), a tap opens
	 * boss_Content1. */
	@Test
	public void equipmentTabsListSearchAndOpenTheTable() throws Exception {
		zb_MainPage host = fromHome(zb_MainPage.class, "zbMainListHandle");
		int[] tabs = { R.id.zbbtn1, R.id.zbbtn2, R.id.zbbtn3, R.id.zbbtn4, R.id.zbbtn5, R.id.zbbtn6,
				R.id.zbbtn7, R.id.zbbtn8, R.id.zbbtn9 };
		String[] prefixes = { "wq", "sp", "fj", "fb", "dj", "zj", "ch", "sj", "cw" };
		Intent open = null;
		for (int i = 0; i < tabs.length; i++) {
			host.findViewById(tabs[i]).performClick();
			host.getSupportFragmentManager().executePendingTransactions();
			host.findViewById(R.id.google).performClick(); // before the load's reply: does nothing
			shadowOf(Looper.getMainLooper()).idle();
			final GridView grid = (GridView) host.findViewById(R.id.mygridview);
			AppTestSupport.waitForItems(grid, 3);
			String tab = ((Button) host.findViewById(tabs[i])).getText().toString();
			for (int k = 0; k < grid.getAdapter().getCount(); k++) {
				Map<?, ?> row = (Map<?, ?>) grid.getAdapter().getItem(k);
				String img = (String) row.get("imgname");
				assertTrue(prefixes[i] + " " + img, img.startsWith(prefixes[i]));
				String page = new String(Files.readAllBytes(Paths.get("stubs/web", ((String) row.get("url")).substring(7))), "GB2312");
				assertTrue("tab " + tab + " lists " + img, page.contains("<td>类别</td><td>" + tab + "</td>"));
			}
			assertEquals(prefixes[i], 3, grid.getAdapter().getCount());
			String second = names(grid).get(1);
			((EditText) host.findViewById(R.id.etcontent)).setText(second);
			host.findViewById(R.id.google).performClick();
			assertEquals(prefixes[i], "[" + second + "]", names(grid).toString());
			grid.performItemClick(null, 0, 0);
			open = AppTestSupport.next(host);
			assertEquals(boss_Content1.class.getName(), open.getComponent().getClassName());
			assertEquals(second, open.getStringExtra("title"));
		}
		assertEquals("九尾狐", open.getStringExtra("title"));
		boss_Content1 page = AppTestSupport.start(boss_Content1.class, open);
		String body = loaded((WebView) page.findViewById(R.id.webcontent));
		assertTrue(body, body.startsWith("<table>") && body.contains("九尾狐") && !body.contains("下表是"));
		waitForCommentCount(page, "当前已有\\d+条评论");
		toggleLike(page);
		GuideTest.onlyBackCloses(page);
	}

	/** boss_Content and boss_Content1 on a page that is gone, or that lacks their part, show the error. */
	@Test
	public void articlesOfAGoneOrPartlessPageShowTheError() {
		for (Class<? extends Activity> cls : Arrays.asList(boss_Content.class, boss_Content1.class)) {
			GuideTest.showsTheError(cls, "http://news.4399.com/gonglue/zmxy4/tujian/gone.html");
			GuideTest.showsTheError(cls, "http://www.4399.com/flash/151038.htm");
		}
	}

	/** A volume key's release leaves boss_Content open; back closes it. */
	@Test
	public void bossArticleClosesOnlyOnBack() {
		boss_Content page = article("http://news.4399.com/gonglue/zmxy4/tujian/boss01.html", "牛魔王");
		loaded((WebView) page.findViewById(R.id.webcontent));
		GuideTest.onlyBackCloses(page);
	}

	/** A tab whose load ends after the user switched to the next tab fills its own grid, not the next one's. */
	@Test
	public void equipmentTabLoadEndingAfterASwitchKeepsToItsPage() throws Exception {
		zb_MainPage host = fromHome(zb_MainPage.class, "zbMainListHandle");
		host.findViewById(R.id.zbbtn4).performClick();
		host.getSupportFragmentManager().executePendingTransactions();
		untilQueued(zb_Page4.class);
		host.findViewById(R.id.zbbtn5).performClick();
		host.getSupportFragmentManager().executePendingTransactions();
		while (queued(zb_Page4.class)) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		GridView grid = (GridView) host.findViewById(R.id.mygridview);
		assertNull(grid.getAdapter());
		AppTestSupport.waitForItems(grid, 3);
		String img = (String) ((Map<?, ?>) grid.getAdapter().getItem(0)).get("imgname");
		assertTrue(img, img.startsWith("dj"));
	}

	/** zb_MainList, started directly: the first 16 zb items, 16 more on a footer pull, a tap. */
	@Test
	public void equipmentListPagesAndOpensTheArticle() throws Exception {
		zb_MainList list = AppTestSupport.start(zb_MainList.class);
		final GridView grid = (GridView) list.findViewById(R.id.mygridview);
		AppTestSupport.waitForItems(grid, 16);
		assertEquals("青锋剑", names(grid).get(0));
		toBottom(grid);
		AppTestSupport.pullMore((PullToRefreshBase<?>) grid);
		assertEquals("玉净瓶", names(grid).get(31));

		grid.performItemClick(null, 0, 0);
		Intent open = AppTestSupport.next(list);
		assertEquals(boss_Content.class.getName(), open.getComponent().getClassName());
		assertEquals("http://news.4399.com/gonglue/zmxy4/zhuangbei/zb33.html", open.getStringExtra("url"));
	}

	// --- helpers ---

	@SuppressWarnings("unchecked")
	private static <T extends Activity> T fromHome(Class<T> cls, String handler) {
		MainActivity home = AppTestSupport.start(MainActivity.class);
		try {
			MainActivity.class.getMethod(handler, View.class).invoke(home, (View) null);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		Intent intent = AppTestSupport.next(home);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return AppTestSupport.start(cls, intent);
	}

	/** boss_Content as boss_MainList's tap starts it. */
	private static boss_Content article(String url, String title) {
		Intent intent = new Intent();
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		intent.setClass(RuntimeEnvironment.getApplication(), boss_Content.class);
		return AppTestSupport.start(boss_Content.class, intent);
	}

	private static void search(Activity screen, final GridView grid, String key, final int n) throws InterruptedException {
		((EditText) screen.findViewById(R.id.etcontent)).setText(key);
		screen.findViewById(R.id.google).performClick();
		untilQueued(screen.getClass());
		assertEquals(0, grid.getAdapter().getCount()); // emptied, and left to the handler by the worker
		AppTestSupport.waitUntil(() -> grid.getAdapter().getCount() == n);
	}

	/** Whether the main looper holds a message, not yet handled, for a handler of the class. */
	private static boolean queued(Class<?> cls) {
		MessageQueue queue = Looper.getMainLooper().getQueue();
		synchronized (queue) {
			for (Message m = ReflectionHelpers.getField(queue, "mMessages"); m != null; m = ReflectionHelpers.getField(m, "next")) {
				if (m.getTarget() != null && m.getTarget().getClass().getName().startsWith(cls.getName() + "$")) {
					return true;
				}
			}
		}
		return false;
	}

	/** Waits until a message for a handler of the class is queued; that message stays queued. */
	private static void untilQueued(Class<?> cls) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			if (queued(cls)) {
				return;
			}
			assertTrue("no message for " + cls.getSimpleName(), System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	private static List<String> names(GridView grid) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			out.add((String) ((Map<?, ?>) grid.getAdapter().getItem(i)).get("name"));
		}
		return out;
	}

	/** What the screen's WebView was given, once its worker has finished. */
	private static String loaded(final WebView web) {
		AppTestSupport.waitUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		return shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	/** Waits until the screen shows the comment count of its key. */
	private static void waitForCommentCount(final Activity page, final String comments) {
		AppTestSupport.waitUntil(() -> ((TextView) page.findViewById(R.id.edit)).getText().toString().matches(comments));
	}

	/**
	 * The like button likes (count + 1) or, when the key is already liked (the likes are kept
	 * per JVM), unlikes (count - 1); the button's picture follows.
	 */
	private static void toggleLike(final Activity page) {
		final TextView count = (TextView) page.findViewById(R.id.ulikecount);
		Button like = (Button) page.findViewById(R.id.ulike);
		boolean liked = shadowOf(like.getBackground()).getCreatedFromResId() == R.drawable.umeng_socialize_action_like;
		final String expected = "" + (Integer.parseInt(count.getText().toString()) + (liked ? -1 : 1));
		like.performClick();
		AppTestSupport.waitUntil(() -> expected.equals(count.getText().toString()));
		int now = shadowOf(like.getBackground()).getCreatedFromResId();
		assertEquals(liked ? R.drawable.umeng_socialize_action_unlike : R.drawable.umeng_socialize_action_like, now);
	}

	/** Makes the grid tall enough that its last item shows, so a pull counts at its bottom. */
	private static void toBottom(GridView grid) {
		grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
		grid.layout(0, 0, 480, 20000);
	}
}
