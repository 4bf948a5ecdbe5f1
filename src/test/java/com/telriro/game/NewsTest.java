/*
 * Walks the news screens under Robolectric, with AppTestSupport.startWeb run before each test: a
 * game-news list and its article, three home handlers that open one grid list, and that list's
 * article with its comment area. Each test opens a screen from home, waits for background loads
 * through AppTestSupport polling, then pulls for more items or taps one and checks the opened
 * article's title and HTML. GuideTest supplies shared steps such as opening the next started
 * activity and reading a WebView's data. The comment test posts comments through the social
 * service, then drives send, like, clear, refresh and footer paging on the article's list.
 */
package com.telriro.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.telriro.zm4game.yxzx_Content;
import com.telriro.zm4game.yxzx_MainList;
import com.telriro.zm4game.zx_Content;
import com.telriro.zm4main.MainActivity;
import com.telriro.zm4main.zx_MainList;
import com.umeng.socialize.bean.MultiStatus;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.bean.UMComment;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** News: yxzx_MainList → yxzx_Content, zx_MainList three ways → zx_Content with its comments. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

	@Before
	public void web() {
		AppTestSupport.startWeb();
	}

	@Test
	public void eeyyNewsListPullAndOpenArticle() {
		MainActivity main = AppTestSupport.start(MainActivity.class);
		// The handler is called directly with a null view instead of clicking a button.
		main.yxzxMainListHandle(null);
		yxzx_MainList list = GuideTest.open(main, yxzx_MainList.class);
		assertEquals("游戏资讯", GuideTest.text(list, R.id.webhtmltitle));
		assertEquals(View.GONE, list.findViewById(R.id.table).getVisibility());
		ListView lv = (ListView) list.findViewById(R.id.htmllistshow);
		// The first load gives 3 items; a footer pull adds 2 more, giving 5.
		AppTestSupport.waitForItems(lv, 3);
		AppTestSupport.pullMore((PullToRefreshBase<?>) lv);
		assertEquals(5, lv.getAdapter().getCount());
		// The first item is unchanged after the pull, so the more-load appended to the list.
		assertEquals("造梦西游4新版本今日上线", GuideTest.titles(lv).get(0));

		GuideTest.tap(lv, 0);
		yxzx_Content content = GuideTest.open(list, yxzx_Content.class);
		assertEquals("造梦西游4新版本今日上线", GuideTest.text(content, R.id.webtitle));
		String body = GuideTest.webData((WebView) content.findViewById(R.id.webcontent));
		// The body must hold both the article text and an absolute image address.
		assertTrue(body, body.contains("新版本开放了第九章") && body.contains("http://sj.img4399.com/pic/2.png"));
		GuideTest.onlyBackCloses(content);
	}

	@Test
	public void newsArticleOfAGonePageOrOneWithoutItsTextShowsTheError() {
		// One case for a page that fails to load and one for a page that loads but lacks the
		// article text.
		GuideTest.showsTheError(yxzx_Content.class, "http://www.eeyy.com/webgame/zmxy4/xinwen/a/9999.html");
		GuideTest.showsTheError(yxzx_Content.class, "http://op.52pk.com/shtml/20150115/6303428.shtml");
	}

	/** The three ways from home: list, next page of its own series, tap to the article. */
	@Test
	public void newsTipsAndLeiphoneListsPullAndOpenArticle() {
		// Each row: which handler to call, the list title it must show, and the title and url of
		// the item at index 4, which exists only after the pull.
		String[][] ways = {
				{ "zx", "游戏资讯", "客户端更新说明", "http://news.4399.com/gonglue/zmxyol/zixun/m/5005.html" },
				{ "gl", "玩家心得", "竞技场心得", "http://news.4399.com/gonglue/zmxyol/xinde/m/6005.html" },
				{ "wx", "业界资讯", "云游戏离我们还有多远", "http://www.leiphone.com/news/201510/8005.html" } };
		for (String[] way : ways) {
			MainActivity main = AppTestSupport.start(MainActivity.class);
			if (way[0].equals("zx")) {
				main.zxMainListHandle(null);
			} else if (way[0].equals("gl")) {
				main.glMainListHandle(null);
			} else {
				main.wxMainListHandle(null);
			}
			zx_MainList list = GuideTest.open(main, zx_MainList.class);
			assertEquals(way[1], GuideTest.text(list, R.id.webhtmltitle));
			GridView grid = (GridView) list.findViewById(R.id.mygridview);
			AppTestSupport.waitForItems(grid, 3);
			// Exactly 3 before the pull, so index 4 below proves the pull added items.
			assertEquals(way[1], 3, grid.getAdapter().getCount());
			AppTestSupport.pullMore((PullToRefreshBase<?>) grid);
			@SuppressWarnings("unchecked")
			Map<String, Object> last = (Map<String, Object>) grid.getAdapter().getItem(4);
			assertEquals(way[2], last.get("title"));
			assertEquals(way[3], last.get("url"));

			// performItemClick(view null, position 4, id 4) runs the grid's item listener for the
			// fifth item.
			grid.performItemClick(null, 4, 4);
			zx_Content content = GuideTest.open(list, zx_Content.class);
			assertEquals(way[2], GuideTest.text(content, R.id.webhtmltitle));
			// The article's WebView is the comment list's header; header waits until the adapter
			// holding it is in place.
			String body = GuideTest.webData(header((ListView) content.findViewById(R.id.htmllistshow)));
			// For the third way the body's text starts with the title and a full-width colon; the
			// other two ways put paragraphs in p tags.
			assertTrue(body, body.contains("<img") && body.contains(way[0].equals("wx") ? way[2] + "：" : "<p>"));
		}
	}

	@Test
	public void articleCommentsSendLikeClearRefreshAndOlderPages() {
		MainActivity main = AppTestSupport.start(MainActivity.class);
		main.wxMainListHandle(null);
		zx_MainList list = GuideTest.open(main, zx_MainList.class);
		GridView grid = (GridView) list.findViewById(R.id.mygridview);
		AppTestSupport.waitForItems(grid, 3);
		grid.performItemClick(null, 0, 0);
		zx_Content content = GuideTest.open(list, zx_Content.class);
		final ListView lv = (ListView) content.findViewById(R.id.htmllistshow);
		String body = GuideTest.webData(header(lv));
		assertTrue(body, body.contains("手游市场十月观察：") && body.contains("src=\"http://sj.img4399.com/pic/2.png\""));
		// The article starts with no comments.
		assertEquals(0, comments(lv).size());

		EditText edit = (EditText) content.findViewById(R.id.edit);
		edit.setText("写得好");
		content.SendHandle(null);
		// The comment is sent in the background; the wait ends once the list shows exactly the
		// sent text.
		AppTestSupport.waitUntil(() -> comments(lv).equals(Arrays.asList("写得好")));
		// Still one header: reloading after the send does not add the WebView again.
		assertEquals(1, ((HeaderViewListAdapter) lv.getAdapter()).getHeadersCount());

		Button zan = (Button) content.findViewById(R.id.zan);
		Button cai = (Button) content.findViewById(R.id.cai);
		// Both counts must have loaded before the buttons are pressed.
		AppTestSupport.waitUntil(() -> zan.getText().length() > 0 && cai.getText().length() > 0);
		// likehandler raises the first count to 1, likehandler1 the second to 1, and a second
		// likehandler takes the first back to 0 while the second stays 1.
		content.likehandler(null);
		GuideTest.waitForText(zan, "1");
		content.likehandler1(null);
		GuideTest.waitForText(cai, "1");
		content.likehandler(null);
		GuideTest.waitForText(zan, "0");
		assertEquals("1", cai.getText().toString());

		content.ClearHandle(null);
		assertEquals("", edit.getText().toString());

		// 11 more comments elsewhere: a refresh shows the newest 10, the footer pull the rest
		UMSocialService service = UMServiceFactory.getUMSocialService("http://www.leiphone.com/news/201510/8001.html");
		for (int i = 1; i <= 11; i++) {
			UMComment comment = new UMComment();
			comment.mText = "第" + i + "条";
			service.postComment(content, comment, IGNORE);
		}
		content.refreshHandle(null);
		// 12 comments now exist; the refresh shows the newest 10, newest first, so the top one is
		// number 11.
		AppTestSupport.waitUntil(() -> comments(lv).size() == 10 && comments(lv).get(0).equals("第11条"));
		assertEquals(1, ((HeaderViewListAdapter) lv.getAdapter()).getHeadersCount());

		// A footer pull counts only when the last row is visible, so the list is scrolled to its
		// end and the test waits for that before pulling.
		lv.setSelection(lv.getAdapter().getCount() - 1);
		AppTestSupport.waitUntil(() -> lv.getLastVisiblePosition() == lv.getAdapter().getCount() - 1);
		AppTestSupport.pull(lv, -300);
		AppTestSupport.waitUntil(() -> comments(lv).size() == 12);
		// The two older ones, number 1 and the comment sent earlier, are appended after the 10.
		assertEquals(Arrays.asList("第1条", "写得好"), comments(lv).subList(10, 12));
		GuideTest.waitForToast("再挖取2条");

		lv.setSelection(lv.getAdapter().getCount() - 1);
		AppTestSupport.waitUntil(() -> lv.getLastVisiblePosition() == lv.getAdapter().getCount() - 1);
		// With all 12 shown, another footer pull finds none and the count stays 12.
		AppTestSupport.pull(lv, -300);
		GuideTest.waitForToast("到底了，木有啦");
		assertEquals(12, comments(lv).size());
	}

	/** A refresh tapped before the first comments came in loads them all the same. */
	@Test
	public void articleRefreshBeforeItsFirstCommentsShowsThem() {
		// The intent carries the url and title extras the article reads; create runs without start
		// or resume.
		Intent intent = new Intent().putExtra("url", "http://www.leiphone.com/news/201510/8001.html").putExtra("title", "资讯");
		intent.setClass(RuntimeEnvironment.getApplication(), zx_Content.class);
		zx_Content content = Robolectric.buildActivity(zx_Content.class, intent).create().get();
		// Refresh is called right after create, before any comment load has finished.
		content.refreshHandle(null);
		// Passes only if the header adapter still appears within the wait; the returned view is
		// not needed.
		header((ListView) content.findViewById(R.id.htmllistshow));
	}

	/**
	 * Ignores each post's result; the test reads the posted comments back through the refresh
	 * instead.
	 */
	private static final SocializeListeners.MulStatusListener IGNORE = new SocializeListeners.MulStatusListener() {
		public void onStart() {
		}

		public void onComplete(MultiStatus stats, int status, SocializeEntity entity) {
		}
	};

	/** The article's WebView, shown as the comment list's header once the comments have loaded. */
	private static WebView header(final ListView list) {
		// ListView wraps its adapter in a HeaderViewListAdapter only once a header is added, so
		// waiting on the type waits for the load.
		AppTestSupport.waitUntil(() -> list.getAdapter() instanceof HeaderViewListAdapter);
		// Position 0 is the header view itself.
		return (WebView) list.getAdapter().getView(0, null, list);
	}

	private static List<String> comments(ListView list) {
		List<String> out = new ArrayList<String>();
		// Before any adapter is set an empty list is returned, so waitUntil keeps polling instead
		// of failing.
		if (list.getAdapter() == null) {
			return out;
		}
		// Starting after the header rows reads only the UMComment items.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
			out.add(((UMComment) list.getAdapter().getItem(i)).mText);
		}
		return out;
	}
}
