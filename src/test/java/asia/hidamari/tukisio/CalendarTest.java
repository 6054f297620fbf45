/*
 * Checks the calendar tab's list against the KoyomiTerm and PointCode preferences. Each test
 * starts the app through AppStart and may first write a preference. It then reopens the calendar
 * tab, which rebuilds the list from that preference, and reads the Ymd column of each row from the
 * adapter's cursor. The expected bounds are worked out from today with month, so the tests follow
 * the clock. The widest term is the exception, since it expects fixed bounds.
 */
package asia.hidamari.tukisio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;
import java.util.Date;

/** The calendar list, and the KoyomiTerm period that it uses. */
@RunWith(RobolectricTestRunner.class)
public class CalendarTest {
	/**
	 * This is the same "pref" file the app reads, so a value written here steers the list that the
	 * next calendar() call builds.
	 */
	private final SharedPreferences pref = RuntimeEnvironment.getApplication().getSharedPreferences("pref", Context.MODE_PRIVATE);
	private ActivityController<TabHostActivity> tabs;
	private TabHostActivity host;

	@Before
	public void start() throws Exception {
		// The controller is kept as well as the activity, so a test can drive the host through
		// pause, stop and restart.
		tabs = Robolectric.buildActivity(TabHostActivity.class, AppStart.splash()).setup();
		host = tabs.get();
	}

	private ListView calendar() {
		return AppStart.calendar(host);
	}

	private static String ymd(ListView lv, int position) {
		Cursor c = (Cursor) lv.getItemAtPosition(position);
		return c.getString(c.getColumnIndex("Ymd"));
	}

	/** yyyyMMdd of today moved by months, then to day 1 or, with last, to the month's last day. */
	private static String month(int months, boolean last) {
		// Day 1 is set before months are added, so Calendar.add never clamps the day. For example,
		// a 31st moved into a 30-day month would become the 30th. Starting from day 1,
		// getActualMaximum then gives 30 for that month.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.DAY_OF_MONTH, 1);
		cal.add(Calendar.MONTH, months);
		if (last) cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
		return Util.dtformat.format(cal.getTime());
	}

	@Test
	public void listsThePeriodAndOpensAtTheSelectedDay() {
		ListView lv = calendar();
		int n = lv.getCount();
		// By default the period runs from day 1 of last month to the last day of next month.
		assertEquals(month(-1, false), ymd(lv, 0));
		assertEquals(month(1, true), ymd(lv, n - 1));
		String today = Util.dtformat.format(new Date());
		// With no day picked, the list is expected to open scrolled to today's row.
		assertEquals(today, ymd(lv, lv.getFirstVisiblePosition()));
		View row = lv.getAdapter().getView(0, null, lv);
		// In row 0 the third high-water time is expected to be blank and the first to have five
		// characters, as in the 05:05 form.
		assertEquals("", ((TextView) row.findViewById(R.id.row_mancho_time3)).getText().toString().trim());
		assertEquals(5, ((TextView) row.findViewById(R.id.row_mancho_time1)).getText().length());
	}

	@Test
	public void weekdaysHaveTheirColours() throws Exception {
		ListView lv = calendar();
		for (int i = 0; i < 7; i++) {
			Calendar cal = Calendar.getInstance();
			cal.setTime(Util.dtformat.parse(ymd(lv, i)));
			int colour = ((ColorDrawable) lv.getAdapter().getView(i, null, lv).getBackground()).getColor();
			int day = cal.get(Calendar.DAY_OF_WEEK);
			assertEquals(day == Calendar.SUNDAY ? 0xFFFFD5F4 : day == Calendar.SATURDAY ? 0xFFD5DFFF : 0xFFCCCCCC, colour);
		}
	}

	@Test
	public void tappingARowSelectsThatDayForTheDailyView() {
		ListView lv = calendar();
		// A freshly inflated row view stands in for the tapped row. The listener gets position 3
		// and that row's id.
		lv.performItemClick(lv.getAdapter().getView(3, null, lv), 3, lv.getItemIdAtPosition(3));
		TextView ymd = AppStart.tab(host, 0).findViewById(R.id.txt_ymd);
		// Position 3 is expected to be day 4 of the first month. substring(4, 6) takes MM out of
		// yyyyMMdd.
		assertEquals(month(-1, false).substring(4, 6) + "   04", ymd.getText().toString().substring(0, 7));
		// Reopening the calendar puts the tapped day at the top of the list.
		assertEquals(3, calendar().getFirstVisiblePosition());
	}

	@Test
	public void longerTermsWidenThePeriod() {
		// KoyomiTerm 1 keeps the start of the period and moves the end to four months ahead.
		// KoyomiTerm 2 is expected to give fixed bounds that do not depend on today.
		pref.edit().putInt("KoyomiTerm", 1).commit();
		ListView lv = calendar();
		assertEquals(month(-1, false), ymd(lv, 0));
		assertEquals(month(4, true), ymd(lv, lv.getCount() - 1));
		pref.edit().putInt("KoyomiTerm", 2).commit();
		lv = calendar();
		assertEquals("20141201", ymd(lv, 0));
		assertEquals("20301231", ymd(lv, lv.getCount() - 1));
	}

	@Test
	public void pointWithoutTidesListsTheMoonOnly() {
		// PointCode "XX" takes the test's moon-only case. Here the bounds come from Util.calcMonth
		// with -2 and 4, not from month, and the tide times are blank.
		pref.edit().putString("PointCode", "XX").commit();
		ListView lv = calendar();
		assertEquals(Util.dtformat.format(Util.calcMonth(new Date(), -2)), ymd(lv, 0));
		assertEquals(Util.dtformat.format(Util.calcMonth(new Date(), 4)), ymd(lv, lv.getCount() - 1));
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("", ((TextView) row.findViewById(R.id.row_mancho_time1)).getText().toString());
		assertTrue(((TextView) row.findViewById(R.id.row_geturei)).getText().length() > 0);

		// Leaving the app and coming back to it.
		tabs.pause().stop().restart().start().resume();
		// On restart the host requeries its managed cursors, so the rebuilt list must keep the
		// same row count.
		assertEquals(lv.getCount(), calendar().getCount());
	}
}
