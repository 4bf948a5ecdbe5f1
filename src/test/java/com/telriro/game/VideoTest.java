/*
 * Robolectric tests of the video screens. They cover the six pages video_Page1 to video_Page6,
 * reached from home and from their hubs, the all-videos host with its character tabs, and page
 * fragments added beside one another. click calls a handler by name through reflection and returns
 * the intent it started; pages are then started with that intent. Grids are read through their
 * adapters, whose items are maps holding a name. footerPull lays a grid out tall before pulling,
 * so the pull-to-refresh sees its last item. The web is started once for the whole class, not
 * before each test.
 */
package com.telriro.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.telriro.zm4game.swj_Host;
import com.telriro.zm4game.swk_Host;
import com.telriro.zm4game.tsz_Host;
import com.telriro.zm4game.video_Content;
import com.telriro.zm4game.video_Page1;
import com.telriro.zm4game.video_Page2;
import com.telriro.zm4game.video_Page3;
import com.telriro.zm4game.video_Page4;
import com.telriro.zm4game.video_Page5;
import com.telriro.zm4game.video_Page6;
import com.telriro.zm4game.xbl_Host;
import com.telriro.zm4game.zbj_Host;
import com.telriro.zm4main.MainActivity;
import com.telriro.zm4main.video_MainList_All;
import com.telriro.zm4main.video_MainList_BaJie;
import com.telriro.zm4main.video_MainList_Host;
import com.telriro.zm4main.video_MainList_SaSeng;
import com.telriro.zm4main.video_MainList_TangSeng;
import com.telriro.zm4main.video_MainList_WuKong;

import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The video lists and the video page. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {

	@BeforeClass
	public static void web() {
		AppTestSupport.startWeb();
	}

	/**
	 * video_Page1–6 from home (and the hero hubs): title, first list page, the next pages on footer
	 * pulls up to the page's limit, then nothing more (video_Page1's page 3 cannot be read: the failed
	 * load still ends the pull); a tap opens video_Content, which shows the
	 * video's title and player part and goes home.
	 */
	@Test
	public void videoPagesListPageAndOpenTheVideo() {
		Object[][] pages = {
				// home handler, page, hub, title, list pages, first name
				{ "video1MainListHandle", video_Page1.class, xbl_Host.class, "小白龙视频锦集", 2, "小白龙视频 第1页 1" },
				{ "video2MainListHandle", video_Page2.class, swk_Host.class, "孙悟空视频锦集", 6, "孙悟空视频 第1页 1" },
				{ "video3MainListHandle", video_Page3.class, tsz_Host.class, "唐三藏视频锦集", 4, "唐三藏视频 第1页 1" },
				{ "video4MainListHandle", video_Page4.class, zbj_Host.class, "猪八戒视频锦集", 3, "猪八戒视频 第1页 1" },
				{ "video5MainListHandle", video_Page5.class, swj_Host.class, "沙悟净视频锦集", 3, "沙悟净视频 第1页 1" },
				{ "video6MainListHandle", video_Page6.class, null, "剧情视频锦集", 1, "剧情视频 1" } };
		MainActivity home = AppTestSupport.start(MainActivity.class);
		for (Object[] row : pages) {
			String handler = (String) row[0];
			Class<?> cls = (Class<?>) row[1];
			// The same handler name is looked up on MainActivity and then on the hub, so every hub
			// must have a public handler of that name taking a View.
			Intent intent = click(home, MainActivity.class, handler);
			assertEquals(cls.getName(), intent.getComponent().getClassName());
			if (row[2] != null) {
				Activity hub = AppTestSupport.start(((Class<?>) row[2]).asSubclass(Activity.class));
				assertEquals(cls.getName(), click(hub, row[2], handler).getComponent().getClassName());
			}
			// The page is started with home's intent, so any extras it carries reach the page.
			Activity page = AppTestSupport.start(cls.asSubclass(Activity.class), intent);
			assertEquals(handler, row[3], ((Button) page.findViewById(R.id.videotitle)).getText().toString());
			PullToRefreshGridView grid = (PullToRefreshGridView) page.findViewById(R.id.mygridview);
			// The first list page holds three items, and every later page adds two.
			AppTestSupport.waitForItems(grid, 3);
			int listPages = (Integer) row[4];
			// Pulls once more than there are further pages, and min(p, listPages) keeps the
			// expected count for that extra pull. For video_Page4, with 3 pages, the count is 5
			// after p=2, 7 after p=3 and still 7 after p=4. For video_Page6 the loop runs once,
			// with p=2, and the count stays 3.
			for (int p = 2; p <= listPages + 1; p++) {
				footerPull(grid);
				assertEquals(handler + " after page " + p, 3 + 2 * (Math.min(p, listPages) - 1), grid.getAdapter().getCount());
			}
			// After paging, item 0 still has the first name, so later pages were appended rather
			// than put in place of the first.
			assertEquals(row[5], name(grid, 0));

			grid.performItemClick(null, 0, 0);
			Intent open = AppTestSupport.next(page);
			assertEquals(video_Content.class.getName(), open.getComponent().getClassName());
			assertEquals(row[5], open.getStringExtra("title"));
			video_Content video = AppTestSupport.start(video_Content.class, open);
			assertEquals(row[5], ((TextView) video.findViewById(R.id.webtitle)).getText().toString());
			final WebView web = (WebView) video.findViewById(R.id.htmlwbshow);
			// The player part arrives as HTML data, so the wait ends once the shadow records a
			// loadDataWithBaseURL call.
			AppTestSupport.waitUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
			String body = shadowOf(web).getLastLoadDataWithBaseURL().data;
			// The body must hold the player block and this title's playing text, and must lack the
			// title block, so only part of the fetched page is shown.
			assertTrue(handler + ": " + body, body.contains("v_player") && body.contains(row[5] + " 播放中"));
			assertFalse(body, body.contains("v_title"));
			// BackHome must start MainActivity and finish the video page.
			assertEquals(MainActivity.class.getName(), click(video, video_Content.class, "BackHome").getComponent().getClassName());
			assertTrue(video.isFinishing());
		}
	}

	/** The All1 host from home: all videos in three pages, then each character's own list. */
	@Test
	public void allVideosHostPagesAndShowsTheCharacterTabs() {
		MainActivity home = AppTestSupport.start(MainActivity.class);
		Intent intent = click(home, MainActivity.class, "aaMainListHandle");
		video_MainList_Host host = AppTestSupport.start(video_MainList_Host.class, intent);
		PullToRefreshGridView grid = (PullToRefreshGridView) host.findViewById(R.id.mygridview);
		AppTestSupport.waitForItems(grid, 3);
		assertEquals("全部视频 第1页 1", name(grid, 0));
		footerPull(grid);
		// Two pulls load pages two and three: 3 + 2 + 2 = 7, and item 6, the last, is the second
		// item of page three. A third pull finds no further page, and the count stays 7.
		footerPull(grid);
		assertEquals(7, grid.getAdapter().getCount());
		assertEquals("全部视频 第3页 2", name(grid, 6));
		footerPull(grid);
		assertEquals(7, grid.getAdapter().getCount());
		grid.performItemClick(null, 6, 0);
		// The tap is checked through the log: the host is expected to write "===" plus the item
		// name under the tag imgname, and only the latest entry counts.
		List<ShadowLog.LogItem> taps = ShadowLog.getLogsForTag("imgname");
		assertEquals("===全部视频 第3页 2", taps.get(taps.size() - 1).msg);

		int[] tabs = { R.id.videobtn2, R.id.videobtn3, R.id.videobtn4, R.id.videobtn5 };
		String[] first = { "悟空视频 1", "唐僧视频 1", "八戒视频 1", "沙僧视频 1" };
		for (int i = 0; i < tabs.length; i++) {
			// After each tab click, idling the main looper runs the pending work, and mygridview
			// is looked up again because the grid shown may now be a different view.
			host.findViewById(tabs[i]).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			final GridView tab = (GridView) host.findViewById(R.id.mygridview);
			AppTestSupport.waitForItems(tab, 3);
			assertEquals(first[i], name(tab, 0));
			assertEquals(3, tab.getAdapter().getCount());
		}
	}

	/** A character page (or video_MainList_All) added beside the All1 page fills its own grid, not the first one of the activity. */
	@Test
	public void pagesBesideAnotherFillTheirOwnGrid() {
		// Started without an intent, the host shows the all-videos grid.
		video_MainList_Host host = AppTestSupport.start(video_MainList_Host.class);
		GridView all = (GridView) host.findViewById(R.id.mygridview);
		AppTestSupport.waitForItems(all, 3);
		Fragment[] pages = { new video_MainList_WuKong(), new video_MainList_TangSeng(), new video_MainList_BaJie(),
				new video_MainList_SaSeng(), new video_MainList_All() };
		String[] first = { "悟空视频 1", "唐僧视频 1", "八戒视频 1", "沙僧视频 1", "全部视频 第1页 1" };
		for (int i = 0; i < pages.length; i++) {
			// The added page puts a second mygridview into the activity. It must fill the grid
			// inside its own view, found through getView, while item 0 of the first grid stays
			// unchanged.
			host.getSupportFragmentManager().beginTransaction().add(R.id.videocontent, pages[i]).commit();
			shadowOf(Looper.getMainLooper()).idle();
			GridView own = (GridView) pages[i].getView().findViewById(R.id.mygridview);
			AppTestSupport.waitForItems(own, 3);
			assertEquals(first[i], name(own, 0));
			assertEquals("全部视频 第1页 1", name(all, 0));
			// Each page is removed before the next one is added, so besides the first grid only
			// one other grid with this id exists at a time.
			host.getSupportFragmentManager().beginTransaction().remove(pages[i]).commit();
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * Invokes the public handler of that name, taking a View, on screen with a null View, then
	 * returns the intent it started. cls is an Object, so a hub class from the table can be passed
	 * without a cast. A reflection failure, or an exception thrown by the handler, becomes a
	 * RuntimeException.
	 */
	private static Intent click(Activity screen, Object cls, String handler) {
		try {
			((Class<?>) cls).getMethod(handler, View.class).invoke(screen, (View) null);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return AppTestSupport.next(screen);
	}

	private static String name(GridView grid, int i) {
		// Grid items are maps, and the name key holds the shown title; an adapter with another
		// item type fails with a cast error here.
		return (String) ((Map<?, ?>) grid.getAdapter().getItem(i)).get("name");
	}

	/** A footer pull (AppTestSupport.pullMore) with the grid tall enough that its last item shows. */
	private static void footerPull(final PullToRefreshGridView grid) {
		// Lays the grid out at 480 by 20000 pixels so every loaded item gets a child view; the
		// pull counts as a footer pull only when the last position is visible.
		grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
		grid.layout(0, 0, 480, 20000);
		AppTestSupport.pullMore(grid);
	}
}
