/*
 * Starts the app through AppStart and prints the host's current tab tag and the activity it shows.
 * It then walks that activity's view tree from the decor view and prints each visible text and
 * image by resource entry name.
 */
package asia.hidamari.tukisio;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start, not a test: runs the app in Robolectric as a phone would and prints what the first
 * tab shows. Run it with mvn test -Dtest=Launcher.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
	@Test
	public void start() throws InterruptedException {
		TabHostActivity host = AppStart.tabs();
		Activity tab = host.getLocalActivityManager().getCurrentActivity();
		System.out.println("== " + host.getTabHost().getCurrentTabTag() + " (" + tab.getClass().getSimpleName() + ")");
		print(tab.getWindow().getDecorView());
	}

	private void print(View v) {
		// A hidden view stops the walk, so nothing below it is printed.
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView) {
			// getResourceEntryName needs a resource id, so every visible TextView must have one.
			System.out.println("text  " + v.getResources().getResourceEntryName(v.getId()) + ": " + ((TextView) v).getText());
		} else if (v instanceof ImageView && ((ImageView) v).getDrawable() != null) {
			System.out.println("image " + v.getResources().getResourceEntryName(v.getId()) + ": "
					+ AppStart.imageName((ImageView) v));
		} else if (v instanceof ViewGroup) {
			// ViewGroups are walked depth first, in child order. TextViews and ImageViews are
			// printed and not walked.
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
		}
	}
}
