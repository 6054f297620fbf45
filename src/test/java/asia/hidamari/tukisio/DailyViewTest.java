/*
 * Checks the daily tab. show sets the static Util.dateSelected and switches away and back, so the
 * tab redraws for that day. text and image read its views. swipe sends a down and up pair to the
 * view flipper and returns the day that Util.dateSelected then holds. The expected values assume
 * the default saved point and the data the build puts in the database.
 */
package asia.hidamari.tukisio;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

/** The daily view and moving between days. */
@RunWith(RobolectricTestRunner.class)
public class DailyViewTest {
	private TabHostActivity host;
	private Activity daily;

	@Before
	public void start() throws Exception {
		host = AppStart.tabs();
		daily = AppStart.tab(host, 0);
	}

	/** Selects a day elsewhere and comes back to the daily tab, as the calendar does. */
	private void show(String ymd) throws Exception {
		// dateSelected is static, so every tab sees it. Going to tab 3 and back makes the daily
		// tab read it again.
		Util.dateSelected = Util.dtformat.parse(ymd);
		AppStart.tab(host, 3);
		daily = AppStart.tab(host, 0);
	}

	private String text(int id) {
		return ((TextView) daily.findViewById(id)).getText().toString();
	}

	private String image(int id) {
		ImageView v = daily.findViewById(id);
		// A hidden image reads as "gone", whether it is GONE or INVISIBLE.
		return v.getVisibility() == View.VISIBLE
				? AppStart.imageName(v) : "gone";
	}

	private void touch(View v, float from, float to) {
		// Both events sit at y 100, 10 ms apart, with no move between them, so only the change in
		// x decides the result.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, to, 100, 0));
	}

	private String swipe(float from, float to) {
		touch(daily.findViewById(R.id.viewflipper), from, to);
		// This reads the static selection rather than the screen, so it shows whether the day
		// moved.
		return Util.dtformat.format(Util.dateSelected);
	}

	@Test
	public void showsTheSelectedDayForTheSavedPoint() throws Exception {
		show("20150404");
		// txt_ymd holds the month, three spaces, the day, seven spaces and the weekday character,
		// so the day sits at substring(5, 7).
		assertEquals("04   04       土", text(R.id.txt_ymd));
		assertEquals("14.7", text(R.id.txt_geturei));
		assertEquals("20:27", text(R.id.txt_jikoku));
		// The four high-water slots are joined by spaces. The two empty last slots leave two
		// trailing spaces.
		assertEquals("05:05 17:30  ", text(R.id.txt_mancho1) + " " + text(R.id.txt_mancho2) + " " + text(R.id.txt_mancho3) + " " + text(R.id.txt_mancho4));
		assertEquals("11:17 23:42", text(R.id.txt_kancho1) + " " + text(R.id.txt_kancho2));
		assertEquals("東京", text(R.id.txt_basho));
		assertEquals("moon014 cap_mangetu cap_kaikigesshoku cap_osio",
				image(R.id.img_moon) + " " + image(R.id.img_gensho) + " " + image(R.id.img_biko) + " " + image(R.id.img_sio));

		show("20150405");
		assertEquals("gone gone", image(R.id.img_gensho) + " " + image(R.id.img_biko));
		assertEquals("", text(R.id.txt_jikoku));

		// A day that the database doesn't hold shows its date and no data.
		show("20310101");
		assertEquals("01   01       水", text(R.id.txt_ymd));
		assertEquals("gone", image(R.id.img_moon));
	}

	@Test
	public void leftSwipeIsTheNextDayAndRightSwipeThePrevious() throws Exception {
		show("20150601");
		// A leftward swipe from x 200 to 100 is expected to move one day forward.
		assertEquals("20150602", swipe(200, 100));
		assertEquals("06   02       火", text(R.id.txt_ymd));
		assertEquals("20150601", swipe(100, 200));
		assertEquals("06   01       月", text(R.id.txt_ymd));
	}

	@Test
	public void noMovePastTheBoundsOrOnAShortMove() throws Exception {
		show("20151231");
		// A swipe past either edge of the data leaves the day unchanged.
		assertEquals("20151231", swipe(200, 100));
		show("20141201");
		assertEquals("20141201", swipe(100, 200));
		// A 10-pixel move in either direction counts as too short, so the day does not change.
		assertEquals("20141201", swipe(110, 100));
		assertEquals("20141201", swipe(100, 110));
	}

	@Test
	public void todayButtonGoesBackToToday() throws Exception {
		show("20150601");
		// The today button needs only a down and an up at the same x.
		touch(daily.findViewById(R.id.img_today), 10, 10);
		String today = Util.dtformat.format(new Date());
		assertEquals(today, Util.dtformat.format(Util.dateSelected));
		// Only the day of the month is compared, at the offsets shown above.
		assertEquals(today.substring(6), text(R.id.txt_ymd).substring(5, 7));
	}
}
