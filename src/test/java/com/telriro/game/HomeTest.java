/*
 * Drives the splash screen, the home screen and the login dialog under Robolectric, checking what
 * each screen shows and which screen each tap or timer starts. Most tests start an activity
 * through AppTestSupport, act on a view, then take the started intent from AppTestSupport.next and
 * compare its target class and extras. The main looper's clock is moved with idleFor to fire
 * delayed work such as the splash hand-off and the pager's auto-turn. Private helpers find
 * clickable labelled views by walking the view tree, read the drawable resource a background was
 * built from, and flatten intent extras into a map for equality checks.
 */
package com.telriro.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.e.ads.banner.BannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.telriro.adapter.Constants;
import com.telriro.adapter.DBManager;
import com.telriro.adapter.MyImgScroll;
import com.telriro.zm4game.Activity_Dialog_Login;
import com.telriro.zm4game.glmj_MainList;
import com.telriro.zm4game.opinfo_Host;
import com.telriro.zm4game.skill_Content;
import com.telriro.zm4game.swk_Host;
import com.telriro.zm4game.tsz_Host;
import com.telriro.zm4game.video_Page1;
import com.telriro.zm4game.video_Page2;
import com.telriro.zm4game.video_Page3;
import com.telriro.zm4game.video_Page4;
import com.telriro.zm4game.video_Page5;
import com.telriro.zm4game.video_Page6;
import com.telriro.zm4game.xbl_Host;
import com.telriro.zm4game.yxzx_MainList;
import com.telriro.zm4game.zb_MainPage;
import com.telriro.zm4game.zm4comment_MainList;
import com.telriro.zm4main.Info;
import com.telriro.zm4main.MainActivity;
import com.telriro.zm4main.NeiHanLengXiaoHua_List;
import com.telriro.zm4main.SeeSee;
import com.telriro.zm4main.SplashActivity;
import com.telriro.zm4main.boss_MainList;
import com.telriro.zm4main.pets_MainList;
import com.telriro.zm4main.skillConten_Main;
import com.telriro.zm4main.video_MainList_Host;
import com.telriro.zm4main.zx_MainList;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The start and the home screen: splash, pager, buttons, banner, handlers, login. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Test
	public void splashShowsAHeroAndTheVersionThenOpensHomeAfterOneAndAHalfSeconds() {
		SplashActivity splash = AppTestSupport.start(SplashActivity.class);
		String greeting = ((TextView) splash.findViewById(R.id.name)).getText().toString();
		assertTrue(greeting, greeting.endsWith("大神，来欢迎您~~"));
		// Cutting the fixed suffix by its length leaves the hero name; the endsWith assertion
		// above guarantees the suffix is there, so the substring bounds are valid.
		String hero = greeting.substring(0, greeting.length() - "大神，来欢迎您~~".length());
		DBManager db = new DBManager(splash);
		db.openDatabase();
		// The name is bound as a query parameter; the row's imgurl holds a drawable field name,
		// which resId turns into the resource the splash image must be created from.
		Cursor c = db.getDatabase().rawQuery("select imgurl from hero_table where name = ?", new String[] { hero });
		// moveToNext returns false on an empty result, so a greeting naming no hero in hero_table
		// fails here, before getString is reached.
		assertTrue("a hero of hero_table: " + hero, c.moveToNext());
		String img = c.getString(0);
		// The cursor and database are closed before the remaining asserts, so a failure below
		// leaves no open handle.
		c.close();
		db.closeDatabase();
		assertEquals(resId(img), createdFrom(splash.findViewById(R.id.myimg).getBackground()));
		assertEquals("Version 1.0", ((TextView) splash.findViewById(R.id.versionNumber)).getText().toString());

		// (starting the screen itself moves the clock a few ms)
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
		// The two idles bracket the 1500 ms mark: at about 1400 ms nothing has been started yet,
		// and 100 ms later the home intent has.
		assertNull(AppTestSupport.next(splash));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Intent home = AppTestSupport.next(splash);
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		// The splash finishes itself as it hands off to home.
		assertTrue(splash.isFinishing());
		// The intent the splash built starts the home screen.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
		// Five pager pages show the home screen was fully built from the splash's intent.
		assertEquals(5, ((MyImgScroll) main.findViewById(R.id.myvp)).getAdapter().getCount());
	}

	@Test
	public void pagerTapOpensTheHubShowingAndTurnsOnlyWhileTheScreenIsShown() {
		// The controller is kept, not just the activity, so the same instance can later be paused,
		// stopped and restarted.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		MyImgScroll pager = (MyImgScroll) main.findViewById(R.id.myvp);
		LinearLayout dots = (LinearLayout) main.findViewById(R.id.vb);
		// One dot per pager page.
		assertEquals(5, dots.getChildCount());

		// A tap on the picture showing opens its hero's hub.
		pager.setCurrentItem(1, false);
		// setCurrentItem with smoothScroll false jumps at once; tapPage finds the page by the
		// drawable it shows, not by child index.
		tapPage(pager, R.drawable.tszmain);
		assertEquals(tsz_Host.class.getName(), AppTestSupport.next(main).getComponent().getClassName());
		pager.setCurrentItem(4, false);
		tapPage(pager, R.drawable.xblmain);
		assertEquals(xbl_Host.class.getName(), AppTestSupport.next(main).getComponent().getClassName());

		// The pages turn by themselves every 4 s, the last back to the first, and the dots follow.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
		assertEquals(0, pager.getCurIndex());
		tapPage(pager, R.drawable.swkmain);
		assertEquals(swk_Host.class.getName(), AppTestSupport.next(main).getComponent().getClassName());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
		assertEquals(1, pager.getCurIndex());
		// Only the dot of the current item (1) has the focused drawable; the one left (0) is back
		// to normal.
		assertEquals(R.drawable.dot_focused, createdFrom(dots.getChildAt(1).findViewById(R.id.ad_item_v).getBackground()));
		assertEquals(R.drawable.dot_normal, createdFrom(dots.getChildAt(0).findViewById(R.id.ad_item_v).getBackground()));

		// Stopped, it stays; restarted, it turns again.
		controller.pause().stop();
		// 12 s is three turn periods; the index staying at 1 shows no turn runs while the activity
		// is stopped.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(12000));
		assertEquals(1, pager.getCurIndex());
		controller.restart().start().resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
		// One period after resuming, the index moves from 1 to 2.
		assertEquals(2, pager.getCurIndex());
	}

	@Test
	public void theTwelveButtonsShowTheBorderOnlyWhilePressed() {
		MainActivity main = AppTestSupport.start(MainActivity.class);
		// Twelve ids, each put through the same press and release check.
		int[] ids = { R.id.faxing_third_01, R.id.faxing_third_02, R.id.faxing_third_03, R.id.faxing_third_04,
				R.id.fashion_second, R.id.meitu_first, R.id.videoxbl, R.id.videoswk, R.id.videotsz, R.id.videozbj,
				R.id.videoswj, R.id.videojq };
		for (int id : ids) {
			View button = main.findViewById(id);
			// touch sends a bare event at (5, 5), inside the view, so the view's own touch
			// handling decides the background.
			touch(button, MotionEvent.ACTION_DOWN);
			// While pressed the background is a GradientDrawable built in code, with no resource
			// to compare, so only its type is checked.
			assertTrue(button.getBackground() instanceof GradientDrawable);
			touch(button, MotionEvent.ACTION_UP);
			// On release the background is set from R.drawable.normal again, which createdFrom can
			// read back.
			assertEquals(R.drawable.normal, createdFrom(button.getBackground()));
		}
		// A finger sliding off the button (CANCEL) gives the normal background back too.
		View button = main.findViewById(R.id.videojq);
		touch(button, MotionEvent.ACTION_DOWN);
		touch(button, MotionEvent.ACTION_CANCEL);
		assertEquals(R.drawable.normal, createdFrom(button.getBackground()));
	}

	@Test
	public void eachHandlerOpensItsScreenWithItsExtras() {
		// button (its label, or its id) → screen, finishes home, extras; handler in the comment
		Object[][] table = {
				{ "新手入门", opinfo_Host.class, false }, // newUserHandle
				{ "技能介绍", skillConten_Main.class, false, "pageid", 3 }, // skillContentHandle
				{ "BOSS坐骑", boss_MainList.class, false, "pageid", 3 }, // bossMainListHandle
				{ "宠物大全", pets_MainList.class, false, "pageid", 3 }, // petsMainListHandle
				{ "装备大全", zb_MainPage.class, false }, // zbMainListHandle
				// zxMainListHandle, glMainListHandle, wxMainListHandle
				{ "造梦OL资讯", zx_MainList.class, false, "pageid", 1, "url", "http://news.4399.com/gonglue/zmxyol/zixun/7203-1.html" },
				{ "造梦OL心得", zx_MainList.class, false, "pageid", 2, "url", "http://news.4399.com/gonglue/zmxyol/xinde/7204-1.html" },
				{ "科技资讯", zx_MainList.class, false, "url", "http://www.leiphone.com/category/zixun/page/1" },
				{ R.id.videoxbl, video_Page1.class, false }, // video1..6MainListHandle
				{ R.id.videoswk, video_Page2.class, false },
				{ R.id.videotsz, video_Page3.class, false },
				{ R.id.videozbj, video_Page4.class, false },
				{ R.id.videoswj, video_Page5.class, false },
				{ R.id.videojq, video_Page6.class, false },
				{ "全部视频", video_MainList_Host.class, false }, // aaMainListHandle
				// glmjMainListHandle, zmwdMainListHandle, yxzxMainListHandle, NHHandle, LXHHandle
				{ "攻略秘籍", glmj_MainList.class, false, "pageid", 1, "url", "http://news.4399.com/gonglue/zmxy4/miji/34254-1.html" },
				{ "造梦问答", glmj_MainList.class, false, "pageid", 2, "url", "http://news.4399.com/gonglue/zmxy4/wenda/34265-1.html" },
				{ "游戏资讯", yxzx_MainList.class, false, "pageid", 1, "url", "http://www.eeyy.com/webgame/zmxy4/xinwen/index.html" },
				{ "内涵段子", NeiHanLengXiaoHua_List.class, false, "pageid", 1, "url", "http://www.neihan8.com/article/list_5_1.html" },
				{ "冷笑话", NeiHanLengXiaoHua_List.class, false, "pageid", 2, "url", "http://www.neihan8.com/lxh/list_63451_1.html" },
				{ "留言评论", zm4comment_MainList.class, false, "key", "com.telriro.game" }, // CommentHandle
				{ "登录", Activity_Dialog_Login.class, false }, // loginHandle
				{ "资料", Info.class, true, "pageid", 3 }, // getDataHandle
				{ "看看", SeeSee.class, true, "pageid", 3 }, // ssHandle
		};
		MainActivity main = AppTestSupport.start(MainActivity.class);
		for (Object[] row : table) {
			// Rows marked true start a fresh home first, and the table puts them last, because
			// once home is finishing every later row would read isFinishing as true.
			if ((Boolean) row[2]) {
				main = AppTestSupport.start(MainActivity.class);
			}
			String label = String.valueOf(row[0]);
			// An Integer row is looked up by id; a String row by its visible label through button.
			View view = row[0] instanceof Integer ? main.findViewById((Integer) row[0]) : button(main, label);
			// performClick returns true only when a click listener ran, so a label on a view with
			// no handler fails here.
			assertTrue(label, view.performClick());
			Intent intent = AppTestSupport.next(main);
			assertEquals(label, ((Class<?>) row[1]).getName(), intent.getComponent().getClassName());
			// row[2] is a Boolean and isFinishing is autoboxed, so assertEquals compares them as
			// objects.
			assertEquals(label, row[2], main.isFinishing());
			Map<String, Object> expected = new HashMap<String, Object>();
			// Pairs start at index 3: for the pageid-only rows the loop runs once with i = 3,
			// giving {pageid=3}; rows with pageid and url run for i = 3 and i = 5.
			for (int i = 3; i < row.length; i += 2) {
				expected.put((String) row[i], row[i + 1]);
			}
			// Map equality checks value types too: an extra of 3 stored as a Long or a String
			// would not equal the Integer 3.
			assertEquals(label, expected, extras(intent));
		}
	}

	@Test
	public void eachSkillButtonOpensSkillContentWithItsEname() {
		// Each row pairs a skill button id with the ename extra its click must send; five buttons
		// for each of five heroes.
		Object[][] table = {
				{ R.id.jn1, "shenglongzhan" }, { R.id.jn2, "lieyanshan" }, { R.id.jn3, "lieyanfengbao" },
				{ R.id.jn4, "chixuehuoyan" }, { R.id.jn5, "huomozhan" },
				{ R.id.tszjn1, "xuanbingpo" }, { R.id.tszjn2, "shuifenshen" }, { R.id.tszjn3, "hanbingzhui" },
				{ R.id.tszjn4, "tianjiangganlu" }, { R.id.tszjn5, "shuimobao" },
				{ R.id.xbljn1, "tuci" }, { R.id.xbljn2, "fuhaifan" }, { R.id.xbljn3, "zhuixinci" },
				{ R.id.xbljn4, "yinyangbian" }, { R.id.xbljn5, "leimojue" },
				{ R.id.swjjn1, "banyuexuan" }, { R.id.swjjn2, "duzhen" }, { R.id.swjjn3, "linghunshequ" },
				{ R.id.swjjn4, "kuileiwawa" }, { R.id.swjjn5, "mumowu" },
				{ R.id.zbjjn1, "juyanpo" }, { R.id.zbjjn2, "zhanyinukong" }, { R.id.zbjjn3, "shachenbao" },
				{ R.id.zbjjn4, "tudun" }, { R.id.zbjjn5, "tumoci" },
		};
		MainActivity main = AppTestSupport.start(MainActivity.class);
		for (Object[] row : table) {
			// All 25 clicks go to one home instance; each click's intent is read with
			// AppTestSupport.next before the next click.
			assertTrue(main.findViewById((Integer) row[0]).performClick());
			Intent intent = AppTestSupport.next(main);
			assertEquals(skill_Content.class.getName(), intent.getComponent().getClassName());
			assertEquals(row[1], intent.getStringExtra("ename"));
		}
	}

	@Test
	public void bannerIsPlacedAndAskedForAnAdAndAClickClosesIt_onlineConfigKeepsConstants() throws Exception {
		// The ids are captured before home starts, so the asserts below can show its online-config
		// step left them unchanged.
		String appId = Constants.APPID, posId = Constants.BannerPosID;
		// Clearing the log first keeps AD_DEMO lines from earlier tests from satisfying the check
		// below.
		ShadowLog.clear();
		MainActivity main = AppTestSupport.start(MainActivity.class);
		// No online parameter is set: the ids stay as they were.
		assertEquals(appId, Constants.APPID);
		assertEquals(posId, Constants.BannerPosID);

		ViewGroup container = (ViewGroup) main.findViewById(R.id.bannerContainer);
		// Exactly one child: the BannerView the screen added.
		assertEquals(1, container.getChildCount());
		BannerView banner = (BannerView) container.getChildAt(0);
		// loadAD asked the stand-in for an ad; it answered onNoAD, which the screen logs.
		assertTrue(String.valueOf(ShadowLog.getLogsForTag("AD_DEMO")),
				ShadowLog.getLogsForTag("AD_DEMO").stream().anyMatch(l -> l.msg.startsWith("BannerNoAD")));

		// The listener is read from BannerView's declared listener field through reflection;
		// calling onADClicked on it runs the screen's own callback without any real ad.
		Field f = BannerView.class.getDeclaredField("listener");
		f.setAccessible(true);
		((BannerADListener) f.get(banner)).onADClicked();
		// The click callback removes the banner from its container and shows a toast.
		assertEquals(0, container.getChildCount());
		assertEquals("广告已关闭", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void loginRefusesAnEmptyFieldAndClosesWithTheUsersName() {
		MainActivity main = AppTestSupport.start(MainActivity.class);
		button(main, "登录").performClick();
		// The dialog is built from the exact intent home started, so it gets whatever extras home
		// put in.
		Activity_Dialog_Login login = Robolectric.buildActivity(Activity_Dialog_Login.class, AppTestSupport.next(main))
				.setup().get();
		// The dialog's own button carries the same label; button searches only the dialog's
		// window, so home's button is not found.
		View signIn = button(login, "登录");
		((EditText) login.findViewById(R.id.username)).setText("悟空");
		// With only the user name filled, the sign-in shows the prompt toast and the dialog stays
		// open.
		signIn.performClick();
		assertEquals("请输入用户名和密码", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		((EditText) login.findViewById(R.id.password)).setText("secret");
		// With both fields filled, the toast names the user and the dialog finishes.
		signIn.performClick();
		assertEquals("欢迎, 悟空", ShadowToast.getTextOfLatestToast());
		assertTrue(login.isFinishing());
	}

	// ---- helpers of this class

	private static int resId(String drawableName) {
		try {
			// Reads the static int field named drawableName on R.drawable; an unknown name throws,
			// and the error is turned into an AssertionError naming the drawable.
			return R.drawable.class.getField(drawableName).getInt(null);
		} catch (Exception e) {
			throw new AssertionError("no drawable " + drawableName);
		}
	}

	private static int createdFrom(Drawable d) {
		assertNotNull(d);
		// Returns the resource id Robolectric's shadow recorded for the drawable, so backgrounds
		// and pictures can be compared with R.drawable ids.
		return shadowOf(d).getCreatedFromResId();
	}

	/** Taps the pager's page that shows the picture pictureId. */
	private static void tapPage(MyImgScroll pager, int pictureId) {
		// Every child page is expected to be an ImageView; the first whose picture matches is
		// clicked.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			if (createdFrom(((ImageView) page).getDrawable()) == pictureId) {
				assertTrue(page.performClick());
				return;
			}
		}
		// Reached only when no page shows the picture.
		throw new AssertionError("page not in the pager: " + pictureId);
	}

	private static void touch(View v, int action) {
		// obtain(downTime 0, eventTime 0, action, x 5, y 5, metaState 0) builds a single-pointer
		// event that dispatchTouchEvent delivers to the view.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 5, 5, 0));
	}

	/** The visible button whose label is exactly label. */
	private static View button(Activity activity, String label) {
		// Starting from the decor view searches the whole window, not only the content layout.
		View found = find(activity.getWindow().getDecorView(), label);
		assertNotNull("no button " + label, found);
		return found;
	}

	private static View find(View view, String label) {
		// A match needs a TextView (Buttons included) that is clickable and whose text equals
		// label exactly; a non-clickable TextView with the same text is skipped.
		if (view instanceof TextView && view.isClickable() && label.equals(((TextView) view).getText().toString())) {
			return view;
		}
		// Depth-first, children in index order, first match wins, so two buttons with one label
		// resolve to the earlier one.
		if (view instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) view;
			for (int i = 0; i < g.getChildCount(); i++) {
				View v = find(g.getChildAt(i), label);
				if (v != null) {
					return v;
				}
			}
		}
		// null tells the caller this subtree has no match; button turns a null at the top into a
		// failed assertion.
		return null;
	}

	private static Map<String, Object> extras(Intent intent) {
		Map<String, Object> out = new HashMap<String, Object>();
		// An intent with no extras gives null here, which becomes an empty map, so rows without
		// pairs compare equal.
		Bundle b = intent.getExtras();
		if (b != null) {
			for (String k : b.keySet()) {
				// b.get keeps each value's boxed type, which the map comparison relies on.
				out.put(k, b.get(k));
			}
		}
		return out;
	}
}
