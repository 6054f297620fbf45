/*
 * Starts the app in Robolectric and moves between its tabs for the other tests. splash builds
 * SplashActivity from the package's launcher intent and runs the main looper until that activity
 * starts another one. tabs passes that intent to a new TabHostActivity. tab and calendar switch
 * tabs on that host and then idle the looper, so the activity they return is ready to read.
 */
package asia.hidamari.tukisio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

/**
 * Starts the app as a phone does: SplashActivity from the launcher intent, then the tab screen from
 * the intent that SplashActivity sends.
 */
class AppStart {
	/** Runs SplashActivity until it sends its TabHostActivity intent, and returns that intent. */
	static Intent splash() throws InterruptedException {
		Context app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		ShadowActivity splash = shadowOf(Robolectric.buildActivity(SplashActivity.class, launcher).setup().get());
		Intent next;
		// The loop runs at most 600 rounds of 100 ms of looper time, which is about 60 s of
		// simulated time. After that it returns null. The real 20 ms sleep gives other threads
		// time to post their work back to the looper.
		for (int i = 0; (next = splash.getNextStartedActivity()) == null && i < 600; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		return next;
	}

	static TabHostActivity tabs() throws InterruptedException {
		return Robolectric.buildActivity(TabHostActivity.class, splash()).setup().get();
	}

	/** Switches to tab i and returns the activity that it shows. */
	static Activity tab(TabHostActivity host, int i) {
		host.getTabHost().setCurrentTab(i);
		// Idling runs the work the switch queued, so getCurrentActivity returns the new tab's
		// activity.
		shadowOf(Looper.getMainLooper()).idle();
		return host.getLocalActivityManager().getCurrentActivity();
	}

	/** Comes back to the calendar tab, which then builds its list afresh, and returns the list. */
	static ListView calendar(TabHostActivity host) {
		// Moving to tab 3 first means the later switch to tab 1 is never to the tab that is
		// already current.
		tab(host, 3);
		ViewGroup content = tab(host, 1).findViewById(android.R.id.content);
		shadowOf(Looper.getMainLooper()).idle();
		// The list is read as the first child of the content view, so the calendar's ListView must
		// stay at the top of its layout.
		return (ListView) content.getChildAt(0);
	}

	/** The resource name of the image that an ImageView shows. */
	static String imageName(ImageView v) {
		// This works only for drawables loaded from a resource id, which is the id the shadow
		// records when the drawable is created.
		return v.getResources().getResourceEntryName(shadowOf(v.getDrawable()).getCreatedFromResId());
	}
}
