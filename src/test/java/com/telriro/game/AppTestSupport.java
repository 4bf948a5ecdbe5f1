package com.telriro.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import webstub.WebServer;

/** Helpers the tests share: the web stand-in, waiting on worker threads, starts and pulls. */
public class AppTestSupport {

	public static void startWeb() {
		WebServer.start();
	}

	/** Runs the main looper until the condition holds (the screens load on worker threads). */
	public static void waitUntil(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 15000;
		try {
			while (true) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("condition not met in time");
				}
				Thread.sleep(20);
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Lets a list finish loading: waits until it has at least n items. */
	public static void waitForItems(final AbsListView list, final int n) {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() >= n;
			}
		});
	}

	public static <T extends Activity> T start(Class<T> cls, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
		return controller.setup().get();
	}

	public static <T extends Activity> T start(Class<T> cls) {
		return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	/** The next activity the screen started, or null. */
	public static Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	/** A finger drag on the list: down at the top (dy > 0) or up at the bottom (dy < 0). */
	public static void pull(View list, float dy) {
		float x = 10, y = dy > 0 ? 10 : 400;
		long t = 0;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 5; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 5, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y + dy, 0));
	}

	/**
	 * A footer pull: pulls up at the bottom, then runs the main thread's tasks one by one until the
	 * refresh ends, checking before each that the list's rows have not changed yet (a worker's page
	 * reaches them only with the notify that ends the refresh).
	 */
	public static void pullMore(PullToRefreshBase<?> view) {
		AbsListView list = (AbsListView) view.getRefreshableView();
		pull(list, -300);
		if (!view.isShownFooter()) {
			throw new AssertionError("no footer pull");
		}
		int rows = list.getAdapter().getCount();
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		long end = System.currentTimeMillis() + 15000;
		try {
			while (view.isShownFooter()) {
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("refresh not ended in time");
				}
				if (main.isIdle()) {
					Thread.sleep(20);
				} else if (list.getAdapter().getCount() != rows) {
					throw new AssertionError("rows changed before the refresh ended");
				} else {
					main.runOneTask();
				}
			}
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** Every text that a view tree shows, in order. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		collect(view, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup && !(view instanceof AbsListView)) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}
}
