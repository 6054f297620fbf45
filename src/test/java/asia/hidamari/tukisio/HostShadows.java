/*
 * Each nested class replaces Robolectric's stock shadow for one framework class. The empty ones
 * hold no state, so the real framework code runs instead. ActivityHost passes cursor management on
 * to Activity's own code. WidgetHost keeps one static host, which its resetter clears between
 * tests. PendingIntentHost copies the intent a pending broadcast is given. SandboxAuthorityHost
 * answers the sandbox check with false.
 */
package asia.hidamari.tukisio;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.PendingIntent;
import android.app.TabActivity;
import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.AbsSpinner;
import android.widget.RemoteViews;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAdapterView;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowPendingIntent;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Robolectric as the app's host. Its own shadows of the tab classes start no tab activities; these
 * empty ones replace them so the framework's code runs, and LocalActivityManager starts each tab's
 * activity. Registered in robolectric.properties, with spinners that select on layout, the
 * widget host's update by provider, pending broadcasts that keep their own intent and activities
 * that manage their cursors.
 */
public class HostShadows {
	@Implements(TabActivity.class)
	public static class TabActivityHost extends ShadowActivity {
	}

	@Implements(ActivityGroup.class)
	public static class ActivityGroupHost extends ShadowActivity {
	}

	/** The framework manages an activity's cursors: it lets them go on stop and requeries them on restart. */
	@Implements(Activity.class)
	public static class ActivityHost extends ShadowActivity {
		/**
		 * Robolectric injects the Activity that this shadow stands for.
		 */
		@RealObject private Activity activity;

		@Implementation
		protected void startManagingCursor(Cursor c) {
			// A @Direct call skips any shadow and runs Activity's own method, so the framework
			// keeps the list of managed cursors that it acts on at stop and restart.
			reflector(Framework.class, activity).startManagingCursor(c);
		}

		@Implementation
		protected void stopManagingCursor(Cursor c) {
			reflector(Framework.class, activity).stopManagingCursor(c);
		}

		/**
		 * The reflector binds these methods to Activity's methods of the same name and signature.
		 */
		@ForType(Activity.class)
		interface Framework {
			@Direct void startManagingCursor(Cursor c);
			@Direct void stopManagingCursor(Cursor c);
		}
	}

	@Implements(TabHost.class)
	public static class TabHostHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class TabSpecHost {
	}

	/** Spinners tell of a selection on layout, as on a phone, not at once. */
	@Implements(AbsSpinner.class)
	public static class SpinnerHost extends ShadowAdapterView {
	}

	/**
	 * Robolectric keeps a widget host for each context and takes updates by widget id only; this
	 * keeps one, where the widgets are placed, and passes on to it the updates by provider.
	 */
	@Implements(AppWidgetManager.class)
	public static class WidgetHost extends ShadowAppWidgetManager {
		/**
		 * This is static so that any manager instance can reach the one that placed widgets. It is
		 * null until createWidgets runs.
		 */
		private static WidgetHost placed;

		@Override
		public int[] createWidgets(Class<? extends AppWidgetProvider> provider, int layout, int count) {
			// The last manager to create widgets receives every later update by provider.
			placed = this;
			return super.createWidgets(provider, layout, count);
		}

		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			// With no widgets placed, the update is dropped. Otherwise every id of that provider
			// on the placed host gets the views, so two widgets of one provider are both updated.
			if (placed != null) placed.updateAppWidget(placed.getAppWidgetIds(provider), views);
		}

		@Resetter
		public static void reset() {
			placed = null;
			// Also clears the static state of the base shadow.
			ShadowAppWidgetManager.reset();
		}
	}

	/** The system keeps its own copy of a pending broadcast's intent; Robolectric keeps the caller's. */
	@Implements(PendingIntent.class)
	public static class PendingIntentHost extends ShadowPendingIntent {
		@Implementation
		protected static PendingIntent getBroadcast(Context context, int requestCode, Intent intent, int flags) {
			// The copy means later changes to the caller's intent never reach the intent the tests
			// read back with getSavedIntent.
			return ShadowPendingIntent.getBroadcast(context, requestCode, new Intent(intent), flags);
		}
	}

	/** No tab activity is an SDK sandbox activity. */
	@Implements(value = SdkSandboxActivityAuthority.class, isInAndroidSdk = false)
	public static class SandboxAuthorityHost {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			// Returning false lets the framework start each tab's activity as an ordinary
			// activity.
			return false;
		}
	}
}
