/*
 * Robolectric tests that open each list screen from SeeSee, the home screen or Info, wait for its
 * adapter to fill, and check rows by the texts of their item views. Each test repeats the same
 * chain: start the source activity, then click a view by its text or call a handler.
 * SeeSeeTest.follow then builds the activity named by the resulting intent, and the test reads its
 * grid or list, pulls the footer for the next page and taps items to follow the intents they
 * start. The helpers jokes and row share this reading. answerOf takes the expected riddle answer
 * from the app's own database rather than fixing it in the test.
 */
package com.telriro.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.widget.AbsListView;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telriro.adapter.DBManager;
import com.telriro.zm4game.game_Content;
import com.telriro.zm4game.hlvideo_Content;
import com.telriro.zm4main.Info;
import com.telriro.zm4main.MainActivity;
import com.telriro.zm4main.SeeSee;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The lists SeeSee (and the home screen) open: doodles, jokes, riddles and HTML5 games. */
@RunWith(RobolectricTestRunner.class)
public class SeeSeeListsTest {

	@Before
	public void web() {
		AppTestSupport.startWeb();
	}

	@Test
	public void doodlesLoadPageTwoOnAFooterPullAndOpenInZxContent() {
		SeeSee see = AppTestSupport.start(SeeSee.class);
		SeeSeeTest.clickText(see, "原创涂鸦");
		// The click only records an intent; follow builds and sets up the activity it names, so
		// the doodle grid exists only from here on.
		Activity doodles = SeeSeeTest.follow(AppTestSupport.next(see));
		AbsListView grid = (AbsListView) doodles.findViewById(R.id.mygridview);
		// Waits until the grid holds three items, the size of the first page, before any row is
		// read.
		AppTestSupport.waitForItems(grid, 3);
		// A row is the list of texts in its item view, in view order: here the title, then the
		// date.
		assertEquals(Arrays.asList("涂鸦：大战牛魔王", "2015-10-29"), row(grid, 0));
		AppTestSupport.pullMore((PullToRefreshBase<?>) grid);
		// After the footer pull, page two sits behind the three items of page one, so index 4 is
		// the second item of page two.
		assertEquals("涂鸦：白龙马", row(grid, 4).get(0));
		// Position 3 is the first item of page two, so the url and title extras come from the
		// second page, not the first.
		grid.performItemClick(null, 3, 3);
		Intent open = AppTestSupport.next(doodles);
		assertEquals("com.telriro.zm4game.zx_Content", open.getComponent().getClassName());
		assertEquals("http://news.4399.com/gonglue/zmxy4/yuanchuang/m/4004.html", open.getStringExtra("url"));
		assertEquals("涂鸦：沙僧挑担", open.getStringExtra("title"));
	}

	@Test
	public void waduanziJokesShowTitleTextAndDateAndPageTwoOnAFooterPull() {
		SeeSee see = AppTestSupport.start(SeeSee.class);
		SeeSeeTest.clickText(see, "内涵段子");
		// jokes follows the intent and waits for three rows, the first page's size.
		ListView list = jokes(AppTestSupport.next(see), 3);
		// A joke row shows title, text and date, in that order.
		assertEquals(Arrays.asList("考试", "老师说：这次考试很简单。结果全班都不及格。", "2015-10-01"), row(list, 0));
		AppTestSupport.pullMore((PullToRefreshBase<?>) list);
		assertEquals("手机", row(list, 3).get(0));
	}

	@Test
	public void neihan8JokesOfBothHomeButtons() {
		MainActivity main = AppTestSupport.start(MainActivity.class);
		// The handler gets a null View, so the test expects it to ignore its argument.
		main.NHHandle(null);
		ListView articles = jokes(AppTestSupport.next(main), 3);
		assertEquals(Arrays.asList("问路", "问路人：前面怎么走？路人：用脚走。", "2015-09-01"), row(articles, 0));
		// The second button is read from its own intent and list; after the footer pull, index 3
		// is the first joke of page two.
		main.LXHHandle(null);
		ListView lxh = jokes(AppTestSupport.next(main), 3);
		assertEquals("冷笑话一", row(lxh, 0).get(0));
		AppTestSupport.pullMore((PullToRefreshBase<?>) lxh);
		assertEquals(Arrays.asList("冷笑话四", "什么路最窄？冤家路窄。", "2015-08-04"), row(lxh, 3));
	}

	@Test
	public void riddlesOfJzwOpenTheirAnswerAndRefreshLoadsThemAgain() {
		SeeSee see = AppTestSupport.start(SeeSee.class);
		SeeSeeTest.clickText(see, "脑筋急转弯");
		Intent start = AppTestSupport.next(see);
		Activity riddles = SeeSeeTest.follow(start);
		// getRefreshableView gives the inner ListView whose adapter holds the riddles.
		ListView list = ((PullToRefreshListView) riddles.findViewById(R.id.htmllistshow)).getRefreshableView();
		AppTestSupport.waitForItems(list, 5);
		// Equality pins the count at exactly five, so extra rows fail as well as missing ones.
		assertEquals(5, list.getAdapter().getCount());
		String riddle = row(list, 0).get(0);
		// Tapping the first riddle must open hlvideo_Content showing the name stored for that
		// riddle's text in the jzw table.
		list.performItemClick(null, 0, 0);
		Activity answer = SeeSeeTest.follow(AppTestSupport.next(riddles));
		assertEquals(hlvideo_Content.class, answer.getClass());
		assertEquals(answerOf(riddle), ((TextView) answer.findViewById(R.id.answer)).getText().toString());
		// The refresh button must finish this list and start it again; the new instance has to
		// load its five rows anew.
		SeeSeeTest.clickText(riddles, riddles.getString(R.string.refresh));
		assertTrue(riddles.isFinishing());
		Activity again = SeeSeeTest.follow(AppTestSupport.next(riddles));
		ListView list2 = ((PullToRefreshListView) again.findViewById(R.id.htmllistshow)).getRefreshableView();
		AppTestSupport.waitForItems(list2, 5);
		assertEquals(5, list2.getAdapter().getCount());
	}

	@Test
	public void html5GamesOpenTheFlashPartOfTheirPage() {
		Info info = AppTestSupport.start(Info.class);
		SeeSeeTest.clickText(info, info.getString(R.string.html5));
		Activity games = SeeSeeTest.follow(AppTestSupport.next(info));
		AbsListView grid = (AbsListView) games.findViewById(R.id.mygridview);
		AppTestSupport.waitForItems(grid, 5);
		assertEquals("切西瓜", row(grid, 0).get(0));
		grid.performItemClick(null, 0, 0);
		Intent open = AppTestSupport.next(games);
		Activity game = SeeSeeTest.follow(open);
		assertEquals(game_Content.class, game.getClass());
		final WebView web = (WebView) game.findViewById(R.id.webcontent);
		// The game page is filled after setup returns, so the test polls the shadow until some
		// HTML has been handed to loadDataWithBaseURL.
		AppTestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(web).getLastLoadDataWithBaseURL() != null;
			}
		});
		String body = shadowOf(web).getLastLoadDataWithBaseURL().data;
		// The body keeps the game's text but has no title element, so only part of the fetched
		// page reaches the WebView.
		assertTrue(body, body.contains("HTML5小游戏，用手指点击屏幕即可开始。"));
		assertTrue(body, !body.contains("<title>"));
		GuideTest.onlyBackCloses(game);
	}

	@Test
	public void gamePageThatIsGoneOrHasNoFlashShowsTheError() {
		// Per the test's name, one page cannot be fetched and the other has no flash part; both
		// must end in the error that GuideTest.showsTheError checks.
		GuideTest.showsTheError(game_Content.class, "http://www.4399.com/flash/1.htm");
		GuideTest.showsTheError(game_Content.class, "http://op.52pk.com/shtml/20150115/6303428.shtml");
	}

	private static ListView jokes(Intent intent, int n) {
		Activity jokes = SeeSeeTest.follow(intent);
		ListView list = ((PullToRefreshListView) jokes.findViewById(R.id.htmllistshow)).getRefreshableView();
		AppTestSupport.waitForItems(list, n);
		return list;
	}

	/**
	 * Builds a fresh item view for position i, with no recycled view, and collects its texts, so a
	 * row can be read even if the list never laid it out.
	 */
	private static List<String> row(AbsListView list, int i) {
		return AppTestSupport.texts(list.getAdapter().getView(i, null, list));
	}

	/**
	 * Reads the name column of the first jzw row whose ename equals the riddle text, then closes
	 * the cursor and the database. A riddle with no row leaves the cursor before its first row, so
	 * getString fails and the test fails.
	 */
	private static String answerOf(String riddle) {
		DBManager db = new DBManager(RuntimeEnvironment.getApplication());
		db.openDatabase();
		Cursor c = db.getDatabase().rawQuery("select name from jzw where ename = ?", new String[] { riddle });
		c.moveToFirst();
		String answer = c.getString(0);
		c.close();
		db.closeDatabase();
		return answer;
	}
}
