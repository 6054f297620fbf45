/*
 * Drives the settings tab's spinners and checks what each selection leaves behind: saved
 * preferences, point lists from PointInfo, alarms in the shadow AlarmManager, the notification an
 * alarm posts and the widget broadcasts. open switches to tab 2 and binds settings and alarms, so
 * it must come before pick or points. pick sets a selection and then idles the main looper,
 * because HostShadows.SpinnerHost reports selections on layout, not at once.
 */
package asia.hidamari.tukisio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The settings tab, the alarms that it sets and their notification. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private final SharedPreferences pref = app.getSharedPreferences("pref", Context.MODE_PRIVATE);
	private TabHostActivity host;
	private Activity settings;

	@Before
	public void start() throws Exception {
		host = AppStart.tabs();
	}

	/**
	 * Bound by open to the settings activity's AlarmManager, and null until open runs.
	 */
	private ShadowAlarmManager alarms;

	private Spinner open(int spinner) {
		settings = AppStart.tab(host, 2);
		alarms = shadowOf((AlarmManager) settings.getSystemService(Context.ALARM_SERVICE));
		return settings.findViewById(spinner);
	}

	private void pick(int spinner, int position) {
		((Spinner) settings.findViewById(spinner)).setSelection(position);
		// Idling runs the layout pass that delivers the selection to the listener.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String points() {
		Spinner s = settings.findViewById(R.id.point_spinner);
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < s.getCount(); i++) {
			// Joins each KeyValuePair's getValue with single spaces, so an empty list gives "".
			b.append(((TabSettingActivity.KeyValuePair) s.getItemAtPosition(i)).getValue()).append(' ');
		}
		return b.toString().trim();
	}

	@Test
	public void pickingAnAreaListsItsPointsAndAPointIsSaved() {
		// For the default point, the area spinner opens at position 2, an area with two points.
		assertEquals(2, open(R.id.area_spinner).getSelectedItemPosition());
		assertEquals("東京 横浜", points());

		pick(R.id.area_spinner, 0);
		// Picking an area saves its first point at once, here code HK.
		assertEquals("函館", points());
		assertEquals("HK", pref.getString("PointCode", ""));

		pick(R.id.area_spinner, 2);
		pick(R.id.point_spinner, 1);
		assertEquals("YK 横浜", pref.getString("PointCode", "") + " " + pref.getString("PointName", ""));
		// The daily tab then shows the name of the newly saved point.
		assertEquals("横浜", ((TextView) AppStart.tab(host, 0).findViewById(R.id.txt_basho)).getText());

		// An area without points this year lists none and keeps the saved point.
		new DatabaseHelper(app, false).getWritableDatabase().delete("PointInfo", "Area = ? and Year = ?",
				new String[]{"01", new SimpleDateFormat("yyyy").format(new Date())});
		// Reopening the tab after the delete makes the area list read PointInfo again.
		open(R.id.area_spinner);
		pick(R.id.area_spinner, 0);
		assertEquals("", points());
		assertEquals("YK", pref.getString("PointCode", ""));
	}

	/** Trigger time and notice of the coming full and new moons less an hour, read from the app's database. */
	private List<String> comingMoonsLessAnHour() throws Exception {
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd H:mm");
		Cursor c = new DatabaseHelper(app, false).getReadableDatabase().rawQuery("select Ymd||' '||Jikoku, Gensho from Geturei"
				+ " where Ymd >= ? and Gensho in ('満月', '新月') order by Ymd", new String[]{Util.dtformat.format(new Date())});
		List<String> alarms = new ArrayList<String>();
		while (c.moveToNext()) {
			// Subtracts an hour in milliseconds and parses the time in the default zone. For
			// example, a moon at 20:27 gives a trigger at 19:27, which is kept only if it is still
			// ahead of now.
			long t = f.parse(c.getString(0)).getTime() - 60 * 60 * 1000;
			// Each entry is the trigger time in ms, a space, and the notice text. Rows come in Ymd
			// order.
			if (t >= System.currentTimeMillis()) alarms.add(t + " " + c.getString(1) + "の1時間前です");
		}
		c.close();
		return alarms;
	}

	@Test
	public void noticeTimeSetsAnAlarmBeforeEachComingFullAndNewMoon() throws Exception {
		open(R.id.notice_spinner);
		// The expected list assumes that position 3, saved as NoticeTime 3, means one hour before
		// each moon.
		pick(R.id.notice_spinner, 3);

		assertEquals(3, pref.getInt("NoticeTime", 0));
		List<String> set = new ArrayList<String>();
		for (ScheduledAlarm a : alarms.getScheduledAlarms()) {
			// getSavedIntent returns the copy that PendingIntentHost made.
			set.add(a.getTriggerAtMs() + " " + shadowOf(a.operation).getSavedIntent().getStringExtra("NOTICE_TEXT"));
		}
		// The lists compare in order, so there must be one alarm per coming moon, scheduled in Ymd
		// order.
		assertEquals(comingMoonsLessAnHour(), set);
		Intent first = shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent();
		assertEquals(AlarmReceiver.class.getName(), first.getComponent().getClassName());

		// Position 0 is expected to cancel every alarm.
		pick(R.id.notice_spinner, 0);
		assertEquals(0, alarms.getScheduledAlarms().size());
	}

	@Test
	public void reopeningTheTabSetsNoAlarms() {
		// NoticeTime is saved before the tab opens. The spinner shows it, but restoring that
		// selection must not set alarms.
		pref.edit().putInt("NoticeTime", 3).commit();
		assertEquals(3, open(R.id.notice_spinner).getSelectedItemPosition());
		assertEquals(0, alarms.getScheduledAlarms().size());
	}

	@Test
	public void alarmPostsTheNoticeThatOpensTheApp() {
		open(R.id.notice_spinner);
		pick(R.id.notice_spinner, 8);
		// peekNextScheduledAlarm gives the earliest alarm set by position 8.
		ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		String text = shadowOf(alarm.operation).getSavedIntent().getStringExtra("NOTICE_TEXT");

		// Firing sends the operation's broadcast, and idling lets the receiver post the
		// notification.
		alarms.fireAlarm(alarm);
		shadowOf(Looper.getMainLooper()).idle();

		List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals(1, posted.size());
		assertEquals(text, shadowOf(posted.get(0)).getContentTitle());
		// Tapping the notification is expected to start SplashActivity, as a launch from the
		// launcher does.
		assertEquals(SplashActivity.class.getName(), shadowOf(posted.get(0).contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void widgetLookIsSavedAndBroadcast() {
		open(R.id.widget_bg_spinner);
		// Clears the broadcasts sent while the tab opened, so the counts below start at zero.
		shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
		int[] spinners = {R.id.widget_bg_spinner, R.id.widget_alpha_spinner, R.id.widget_txt_spinner};
		String[] keys = {"WidgetColor", "WidgetTransparent", "WidgetTextColor"};
		for (int i = 0; i < 3; i++) {
			pick(spinners[i], 4);
			assertEquals(4, pref.getInt(keys[i], 0));
			List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
			// Each pick must send exactly one broadcast, so after i + 1 picks there are i + 1.
			assertEquals(i + 1, sent.size());
			assertEquals("asia.hidamari.tukisio.APPWIDGET_UPDATE", sent.get(i).getAction());
		}
	}

	@Test
	public void calendarPeriodIsSavedAndUsed() {
		open(R.id.koyomi_term_spinner);
		pick(R.id.koyomi_term_spinner, 2);
		assertEquals(2, pref.getInt("KoyomiTerm", 0));
		// With KoyomiTerm 2 the list is expected to hold as many rows as LaunchTest counts for
		// point TK.
		assertEquals(5875, AppStart.calendar(host).getCount());
	}
}
