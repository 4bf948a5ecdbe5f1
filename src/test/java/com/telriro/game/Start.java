package com.telriro.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start (README): launches the launcher activity that the manifest names, with the web
 * stand-in running, advances past the splash and prints what the home screen shows.
 * Run: mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		AppTestSupport.startWeb();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage("com.telriro.game");
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
		Class<? extends Activity> launcher = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
		Activity splash = AppTestSupport.start(launcher);
		System.out.println("== " + launcher.getSimpleName() + ": " + AppTestSupport.texts(splash.getWindow().getDecorView()));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		Intent home = AppTestSupport.next(splash);
		Activity main = Robolectric.buildActivity(Class.forName(home.getComponent().getClassName()).asSubclass(Activity.class), home)
				.setup().get();
		System.out.println("== " + main.getClass().getSimpleName() + ": " + AppTestSupport.texts(main.getWindow().getDecorView()));
	}
}
