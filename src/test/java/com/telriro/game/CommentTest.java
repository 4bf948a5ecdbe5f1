/*
 * Checks the comment screens against the live comment service. For a skill, comments are posted
 * straight through the service under the skill's ename. The skill page is then reopened so its
 * count is fetched again, and the list opened from its edit button is read page by page, with the
 * older page opened by the back-labelled button. For an article, a comment typed on zx_Content and
 * sent must head the list opened on the article's url. The web server is started once for the
 * class.
 */
package com.telriro.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telriro.zm4game.skill_Content;
import com.telriro.zm4game.swj_Host;
import com.telriro.zm4game.zm4comment_MainList;
import com.telriro.zm4game.zx_Content;
import com.telriro.zm4main.MainActivity;
import com.umeng.socialize.bean.MultiStatus;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.bean.UMComment;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** zm4comment_MainList: the comments of a key, newest first, a page at a time. */
@RunWith(RobolectricTestRunner.class)
public class CommentTest {

	@BeforeClass
	public static void web() {
		AppTestSupport.startWeb();
	}

	/**
	 * Waits until at least n rows are present, then returns the text of every row, which may be
	 * more than n.
	 */
	private static List<String> comments(zm4comment_MainList screen, int n) {
		ListView list = (ListView) screen.findViewById(R.id.listview);
		AppTestSupport.waitForItems(list, n);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			out.add(((UMComment) list.getAdapter().getItem(i)).mText);
		}
		return out;
	}

	private static String count(final skill_Content skill) {
		final TextView button = (TextView) skill.findViewById(R.id.edit);
		// The button's text becomes the count label only once the count has been fetched after
		// start, so the wait is on that prefix.
		AppTestSupport.waitUntil(() -> button.getText().toString().startsWith("已有评论"));
		return button.getText().toString();
	}

	/** No screen posts on a skill's key, so the comments go in through the service of that key. */
	private static void post(String key, String text) {
		UMComment comment = new UMComment();
		comment.mText = text;
		// The listener ignores the result, so the post gives the test no sign of success.
		UMServiceFactory.getUMSocialService(key).postComment(RuntimeEnvironment.getApplication(), comment,
				new SocializeListeners.MulStatusListener() {
					public void onStart() {
					}

					public void onComplete(MultiStatus stats, int status, SocializeEntity entity) {
					}
				});
	}

	@Test
	public void skillCommentsCountAndListNewestFirstAPageAtATime() throws Exception {
		swj_Host host = HeroTest.startPlain(swj_Host.class);
		Intent intent = HeroTest.click(host, R.id.swjjn5);
		String ename = intent.getStringExtra("ename");
		String before = count(HeroTest.<skill_Content>open(intent));
		// Drops every non-digit from the label: a label showing 7 gives 7, and after twelve posts
		// the label must show 19.
		int n = Integer.parseInt(before.replaceAll("\\D", ""));
		for (int i = 1; i <= 12; i++) {
			post(ename, "木魔舞评论" + i);
		}
		// A fresh skill page is opened so the count is read after the posts.
		skill_Content skill = HeroTest.open(HeroTest.click(host, R.id.swjjn5));
		assertEquals("已有评论(" + (n + 12) + ")条", count(skill));

		Intent open = HeroTest.click(skill, R.id.edit);
		assertEquals(ename, open.getStringExtra("key"));
		zm4comment_MainList first = HeroTest.open(open);
		// Newest first: the ten rows run from comment twelve down to comment three.
		List<String> page = comments(first, 10);
		assertEquals(10, page.size());
		for (int i = 0; i < 10; i++) {
			assertEquals("木魔舞评论" + (12 - i), page.get(i));
		}

		// The back-labelled button opens another list on the same key, holding the older comments.
		Intent older = HeroTest.clickLabel(first, R.string.back);
		assertEquals(ename, older.getStringExtra("key"));
		List<String> next = comments(HeroTest.<zm4comment_MainList>open(older), 2);
		assertEquals("木魔舞评论2", next.get(0));
		assertEquals("木魔舞评论1", next.get(1));

		Intent home = HeroTest.clickLabel(first, R.string.home);
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		assertTrue(first.isFinishing());
	}

	@Test
	public void aCommentSentOnAnArticleShowsInItsCommentList() throws Exception {
		String url = "http://news.4399.com/gonglue/zmxyol/xinde/m/6001.html";
		// As zx_MainList opens an article.
		Intent intent = new Intent();
		intent.putExtra("url", url);
		intent.putExtra("title", "心得");
		intent.setClass(RuntimeEnvironment.getApplication(), zx_Content.class);
		zx_Content article = HeroTest.open(intent);
		final ListView list = ((PullToRefreshListView) article.findViewById(R.id.htmllistshow)).getRefreshableView();
		AppTestSupport.waitUntil(() -> list.getAdapter() != null);
		// The nanoTime suffix makes the text unique across runs, so only this send can match the
		// newest row.
		String text = "文章评论" + System.nanoTime();
		((EditText) article.findViewById(R.id.edit)).setText(text);
		HeroTest.clickLabel(article, R.string.send);

		// As the screens with a comment button open the list of their key.
		Intent open = new Intent();
		open.putExtra("key", url);
		open.setClass(RuntimeEnvironment.getApplication(), zm4comment_MainList.class);
		assertEquals(text, comments(HeroTest.<zm4comment_MainList>open(open), 1).get(0));
	}
}
