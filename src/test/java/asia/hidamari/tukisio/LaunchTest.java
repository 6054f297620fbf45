/*
 * Checks the splash start and the tab screen. It compares a first start, with DB_VER unset,
 * against a later start where DB_VER already holds 7. It also covers the APP_VER check that sets
 * the alarms again, and the four tabs' labels and activities. The preferences are the same "pref"
 * file that the app writes.
 */
package asia.hidamari.tukisio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TabWidget;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The launch and the tab screen. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private final SharedPreferences pref = app.getSharedPreferences("pref", Context.MODE_PRIVATE);

	@Test
	public void firstStartUnpacksTheDatabaseAndOpensTheTabScreen() throws Exception {
		Intent next = AppStart.splash();

		// The toast proves that the first start unpacked the database.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("潮汐データを解凍"));
		// The default of 1 makes an unset key fail this check.
		assertEquals(7, pref.getInt("DB_VER", 1));
		assertEquals(TabHostActivity.class.getName(), next.getComponent().getClassName());
		// The extras tell TabHostActivity which layout to use, here tab_bottom with LAYOUT_MODE
		// true.
		assertEquals(R.layout.tab_bottom, next.getIntExtra(TabHostActivity.LAYOUT_ID, 0));
		assertTrue(next.getBooleanExtra(TabHostActivity.LAYOUT_MODE, false));
		// The query goes through the app's own helper. SettingsTest expects the same count from
		// the KoyomiTerm 2 calendar.
		assertEquals(5875, new DatabaseHelper(app, false).getReadableDatabase()
				.rawQuery("select * from v_tukisio where PointCode = 'TK'", null).getCount());
	}

	@Test
	public void laterStartOpensTheTabScreenAfterASecondWithoutUnpacking() {
		// A stored DB_VER of 7 marks the database as current, so the splash must not unpack.
		pref.edit().putInt("DB_VER", 7).commit();
		ShadowActivity splash = shadowOf(Robolectric.buildActivity(SplashActivity.class).setup().get());

		// 900 ms and then another 100 ms bracket the one-second delay: nothing has started before
		// it, and something has after it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
		assertEquals(null, splash.getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertNotNull(splash.getNextStartedActivity());
		assertEquals(null, ShadowToast.getLatestToast());
		// The missing file shows that no unpack ran.
		assertFalse(app.getDatabasePath("tukisio.db").exists());
	}

	@Test
	public void newVersionSetsTheAlarmsAgain() throws Exception {
		AppStart.splash();
		// APP_VER 0 is below the value the start saves, and NoticeTime 3 gives the alarms a
		// setting that is not 0.
		pref.edit().putInt("APP_VER", 0).putInt("NoticeTime", 3).commit();

		AppStart.splash();

		// The second start saves APP_VER 1 and schedules alarms from the saved NoticeTime.
		assertEquals(1, pref.getInt("APP_VER", 0));
		assertFalse(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
	}

	@Test
	public void fourTabsShowTheirActivities() throws Exception {
		TabHostActivity host = AppStart.tabs();
		TabWidget tabs = host.getTabWidget();

		assertEquals(4, tabs.getTabCount());
		int[] names = {R.string.display_name_1, R.string.display_name_2, R.string.display_name_3, R.string.display_name_4};
		Class<?>[] shown = {TabTukisioActivity.class, TabCalendarActivity.class, TabSettingActivity.class, TabInfoActivity.class};
		// Walking from the last tab down to 0 makes every setCurrentTab a real switch, including
		// the switch to tab 0, which is shown at start.
		for (int i = 3; i >= 0; i--) {
			assertEquals(app.getString(names[i]), ((TextView) tabs.getChildTabViewAt(i).findViewById(R.id.tab_item_text)).getText());
			assertEquals(shown[i], AppStart.tab(host, i).getClass());
		}
	}
}
