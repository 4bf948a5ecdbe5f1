/*
 * Checks the five hero hubs and the screens they lead to. HUBS drives two tests over every hub.
 * Each skill button's ename extra must match the table, and the skill page opened from that intent
 * must show the drawable named by the ename and a GIF path built from it. Screens are reached as a
 * user would, by click on an id or clickLabel on a button's text, and open() then starts the class
 * the intent names with that intent. Lists and pages fill from worker threads, so rows, article
 * and gif poll until their data is there.
 */
package com.telriro.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telriro.zm4game.glmj_Content;
import com.telriro.zm4game.glmj_SearchResultList;
import com.telriro.zm4game.newUser_MainList;
import com.telriro.zm4game.newUser_MainList1;
import com.telriro.zm4game.opinfo_Host;
import com.telriro.zm4game.skillAdd_Content;
import com.telriro.zm4game.skill_Content;
import com.telriro.zm4game.swj_Host;
import com.telriro.zm4game.swk_Host;
import com.telriro.zm4game.tsz_Host;
import com.telriro.zm4game.xbl_Host;
import com.telriro.zm4game.zbj_Host;
import com.telriro.zm4main.skillConten_Main;

import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The hero hubs, a skill's page, the skill points, the TangSeng entry and the new-player lists. */
@RunWith(RobolectricTestRunner.class)
public class HeroTest {

	/**
	 * The web server is started once for the whole class, before any test.
	 */
	@BeforeClass
	public static void web() {
		AppTestSupport.startWeb();
	}

	/** Each hub, its people name, its five skill button ids and enames, and its video page's title. */
	private static final Object[][] HUBS = {
			{ swk_Host.class, "孙悟空", new int[] { R.id.jn1, R.id.jn2, R.id.jn3, R.id.jn4, R.id.jn5 },
					"shenglongzhan lieyanshan lieyanfengbao chixuehuoyan huomozhan" },
			{ tsz_Host.class, "唐三藏", new int[] { R.id.tszjn1, R.id.tszjn2, R.id.tszjn3, R.id.tszjn4, R.id.tszjn5 },
					"xuanbingpo shuifenshen hanbingzhui tianjiangganlu shuimobao" },
			{ zbj_Host.class, "猪八戒", new int[] { R.id.zbjjn1, R.id.zbjjn2, R.id.zbjjn3, R.id.zbjjn4, R.id.zbjjn5 },
					"juyanpo zhanyinukong shachenbao tudun tumoci" },
			{ swj_Host.class, "沙悟净", new int[] { R.id.swjjn1, R.id.swjjn2, R.id.swjjn3, R.id.swjjn4, R.id.swjjn5 },
					"banyuexuan duzhen linghunshequ kuileiwawa mumowu" },
			{ xbl_Host.class, "小白龙", new int[] { R.id.xbljn1, R.id.xbljn2, R.id.xbljn3, R.id.xbljn4, R.id.xbljn5 },
					"tuci fuhaifan zhuixinci yinyangbian leimojue" } };

	/** Starts the screen that the intent names, as the app would. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T open(Intent intent) throws Exception {
		// The class comes from the intent's component and runs through setup; the unchecked cast
		// fails only where the caller assigns the result to a wrong type.
		return (T) Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class), intent).setup().get();
	}

	static Intent click(Activity activity, int id) {
		// performClick returns false for a view with no click listener, which fails the test
		// before next() is read.
		assertTrue(activity.findViewById(id).performClick());
		return AppTestSupport.next(activity);
	}

	/** Clicks the button that shows the string, as a user picks it by its label. */
	static Intent clickLabel(Activity activity, int stringId) {
		return clickLabel(activity, activity.getString(stringId));
	}

	static Intent clickLabel(Activity activity, String label) {
		// If no TextView carries the label, find returns null and the click throws a
		// NullPointerException.
		View button = find(activity.getWindow().getDecorView(), label);
		assertTrue(button.performClick());
		return AppTestSupport.next(activity);
	}

	/**
	 * The search is depth-first, so the first matching TextView in child order wins, hidden ones
	 * included.
	 */
	private static View find(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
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

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static int resOf(ImageView image) {
		// The shadow reports the resource the background was created from, so icons are compared
		// by resource id.
		return shadowOf(image.getBackground()).getCreatedFromResId();
	}

	private static List<String> rows(final ListView list, int n) {
		AppTestSupport.waitForItems(list, n);
		// After at least n rows arrive, every row's title is read, so the list may exceed n.
		String[] out = new String[list.getAdapter().getCount()];
		for (int i = 0; i < out.length; i++) {
			out[i] = (String) ((java.util.Map<?, ?>) list.getAdapter().getItem(i)).get("title");
		}
		return Arrays.asList(out);
	}

	/** The article that glmj_Content shows once its page has loaded. */
	private static String article(final glmj_Content page) {
		final WebView web = (WebView) page.findViewById(R.id.webcontent);
		AppTestSupport.waitUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		return shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	/** The page that a skill's WebView loads: its GIF (the worker must find the handler set). */
	private static String gif(skill_Content skill) {
		final WebView web = (WebView) skill.findViewById(R.id.webviewcontent);
		AppTestSupport.waitUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		return shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	/** Starts a screen with the bare intent that its caller (MainActivity) builds. */
	static <T extends Activity> T startPlain(Class<T> cls) {
		return AppTestSupport.start(cls, new Intent().setClass(RuntimeEnvironment.getApplication(), cls));
	}

	@Test
	public void eachHubOpensItsHerosSkillPagesSkillPointsAndVideos() throws Exception {
		for (Object[] hub : HUBS) {
			@SuppressWarnings("unchecked")
			Activity host = startPlain((Class<Activity>) hub[0]);
			int[] ids = (int[]) hub[2];
			// Splitting on spaces gives the enames in button order.
			String[] enames = ((String) hub[3]).split(" ");
			for (int i = 0; i < 5; i++) {
				Intent intent = click(host, ids[i]);
				assertEquals(enames[i], intent.getStringExtra("ename"));
				skill_Content skill = open(intent);
				assertTrue(text(skill, R.id.name).length() > 0);
				// The expected icon is the R.drawable field whose name is the ename, read by
				// reflection, so a missing drawable fails with NoSuchFieldException.
				assertEquals(R.drawable.class.getField(enames[i]).getInt(null),
						resOf((ImageView) skill.findViewById(R.id.image)));
				assertTrue(gif(skill).contains("src=\"http://sj.img4399.com/zmxy4/gif/" + enames[i] + ".gif\""));
			}
			// The skill-points button sends the hero name as the people extra, and the video
			// screen's title must begin with that name.
			Intent points = clickLabel(host, R.string.skilladd);
			assertEquals(skillAdd_Content.class.getName(), points.getComponent().getClassName());
			assertEquals(hub[1], points.getStringExtra("people"));
			Activity video = open(clickLabel(host, R.string.hero_video));
			assertTrue(hub[1] + " video page", text(video, R.id.videotitle).startsWith((String) hub[1]));
		}
	}

	@Test
	public void guideSearchListsTheHerosGuidesClosesTheHubAndOpensAGuide() throws Exception {
		glmj_SearchResultList list = null;
		for (Object[] hub : HUBS) {
			@SuppressWarnings("unchecked")
			Activity host = startPlain((Class<Activity>) hub[0]);
			Intent search = clickLabel(host, R.string.hero_guide);
			// The guide button finishes the hub as it starts the search list.
			assertTrue(host.isFinishing());
			list = open(search);
			ListView rows = ((PullToRefreshListView) list.findViewById(R.id.htmllistshow)).getRefreshableView();
			// Each hero's search gives one row, its skill-point guide, and leaves the hero name in
			// the search box.
			assertEquals(Arrays.asList(hub[1] + "技能加点攻略"), rows(rows, 1));
			assertEquals(hub[1], text(list, R.id.etcontent));
		}
		// After the loop, list belongs to the last hub in HUBS, so the opened guide is that
		// hero's.
		ListView rows = ((PullToRefreshListView) list.findViewById(R.id.htmllistshow)).getRefreshableView();
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		Intent guide = AppTestSupport.next(list);
		assertEquals("http://news.4399.com/gonglue/zmxy4/gonglve/5.html", guide.getStringExtra("url"));
		glmj_Content page = open(guide);
		assertEquals("小白龙技能加点攻略", text(page, R.id.webtitle));
		assertTrue(article(page).contains("小白龙"));
	}

	@Test
	public void skillShowsItsRowIconAndGifAndCountsLikes() throws Exception {
		Intent intent = click(startPlain(swk_Host.class), R.id.jn1);
		final skill_Content skill = open(intent);
		assertEquals("升龙斩", text(skill, R.id.name));
		assertEquals("主动技能", text(skill, R.id.stypecontent));
		assertEquals("向上挥棒斩出一道火龙，击飞前方敌人。", text(skill, R.id.skillcontent));
		assertEquals(R.drawable.shenglongzhan, resOf((ImageView) skill.findViewById(R.id.image)));

		final TextView count = (TextView) skill.findViewById(R.id.ulikecount);
		// The like count is fetched after start, so the test waits for it before taking the
		// baseline.
		AppTestSupport.waitUntil(() -> count.getText().length() > 0);
		final int before = Integer.parseInt(count.getText().toString());
		// The first tap adds one like with a plus toast; the second removes it with a minus toast,
		// restoring the baseline.
		skill.findViewById(R.id.ulike).performClick();
		AppTestSupport.waitUntil(() -> ("" + (before + 1)).equals(count.getText().toString()));
		assertEquals("赞+1", ShadowToast.getTextOfLatestToast());
		skill.findViewById(R.id.ulike).performClick();
		AppTestSupport.waitUntil(() -> ("" + before).equals(count.getText().toString()));
		assertEquals("赞-1", ShadowToast.getTextOfLatestToast());
		GuideTest.onlyBackCloses(skill);
	}

	@Test
	public void skillPointsShowTheHerosFiveSkillsWithIcons() throws Exception {
		skillAdd_Content points = open(clickLabel(startPlain(zbj_Host.class), R.string.skilladd));
		assertEquals("猪八戒加点", text(points, R.id.people));
		int[] texts = { R.id.content1, R.id.content2, R.id.content3, R.id.content4, R.id.content5 };
		int[] images = { R.id.image1, R.id.image2, R.id.image3, R.id.image4, R.id.image5 };
		String[] names = { "巨岩破", "战意怒空", "沙尘暴", "土遁", "土魔刺" };
		int[] icons = { R.drawable.juyanpo, R.drawable.zhanyinukong, R.drawable.shachenbao, R.drawable.tudun,
				R.drawable.tumoci };
		for (int i = 0; i < 5; i++) {
			// Each entry starts with its skill name in brackets, and its image shows that skill's
			// icon.
			assertTrue(text(points, texts[i]), text(points, texts[i]).startsWith("[ " + names[i] + " ]："));
			assertEquals(icons[i], resOf((ImageView) points.findViewById(images[i])));
		}
		// The fourth entry is checked in full as well.
		assertEquals("[ 土遁 ]：位移技能，加1点即可", text(points, R.id.content4));
		GuideTest.onlyBackCloses(points);
	}

	@Test
	public void tangSengButtonOpensTszHost() throws Exception {
		// The selector screen is started with pageid 3 as its only extra.
		skillConten_Main main = AppTestSupport.start(skillConten_Main.class,
				new Intent().putExtra("pageid", 3).setClass(RuntimeEnvironment.getApplication(), skillConten_Main.class));
		tsz_Host host = open(clickLabel(main, R.string.tsz));
		// The first skill button's ename confirms that the opened hub is the tsz one.
		assertEquals("xuanbingpo", click(host, R.id.tszjn1).getStringExtra("ename"));
	}

	@Test
	public void newPlayerButtonsListStoredGuidesAndQuestionsAndOpenTheirPages() throws Exception {
		opinfo_Host info = startPlain(opinfo_Host.class);
		// Each case: list class, button label, exact row count, first title and that row's url.
		Object[][] cases = {
				{ newUser_MainList.class, "新手攻略", 7, "孙悟空技能加点攻略",
						"http://news.4399.com/gonglue/zmxy4/gonglve/1.html" },
				{ newUser_MainList1.class, "新手问答", 4, "宠物怎么进化？",
						"http://news.4399.com/gonglue/zmxy4/wendaku/1.html" } };
		for (Object[] c : cases) {
			Intent intent = clickLabel(info, (String) c[1]);
			assertEquals(((Class<?>) c[0]).getName(), intent.getComponent().getClassName());
			// open() starts whichever list class the intent names, checked just above.
			Activity list = open(intent);
			ListView rows = ((PullToRefreshListView) list.findViewById(R.id.htmllistshow)).getRefreshableView();
			List<String> titles = rows(rows, (Integer) c[2]);
			assertEquals(c[2], titles.size());
			assertEquals(c[3], titles.get(0));
			// Clicking the first row must start a page for its url, whose title and article both
			// carry the row's title.
			rows.performItemClick(rows.getChildAt(0), 0, 0);
			Intent open = AppTestSupport.next(list);
			assertEquals(c[4], open.getStringExtra("url"));
			glmj_Content page = open(open);
			assertEquals(c[3], text(page, R.id.webtitle));
			assertTrue(article(page).contains((String) c[3]));
		}
	}
}
