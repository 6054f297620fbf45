/*
 * Opens the SQLite file that the build writes under target/db, read-only and once per test, and
 * checks its rules with raw SQL. one returns the first column of the first row as text and closes
 * the cursor.
 */
package asia.hidamari.tukisio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Calendar;

/** The rules of the database that the build makes from src/main/sql/tukisio.sql. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
	/**
	 * The path is relative, so the tests must run with the project root as the working directory.
	 */
	private final SQLiteDatabase db = SQLiteDatabase.openDatabase(
			new File("target/db/tukisio.sqlite").getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);

	@After
	public void close() {
		db.close();
	}

	/**
	 * The query must return at least one row for getString to have data.
	 */
	private String one(String sql) {
		Cursor c = db.rawQuery(sql, null);
		c.moveToFirst();
		String s = c.getString(0);
		c.close();
		return s;
	}

	@Test
	public void fullMoonsCarryTheirPhaseAndTimeWithinAnHour() {
		assertEquals(String.valueOf(DatabaseHelper.DATABASE_VERSION), one("pragma user_version"));
		String[][] eclipses = {{"20150404", "21:06"}, {"20260303", "20:38"}};
		for (String[] e : eclipses) {
			assertEquals("満月|皆既月食", one("select Gensho||'|'||Biko from Geturei where Ymd = '" + e[0] + "'"));
			// Times are compared as minutes since midnight. For example, 20:27 is 1227 and 21:06
			// is 1266, a gap of 39, which is under 60.
			assertTrue(Math.abs(minutes(one("select Jikoku from Geturei where Ymd = '" + e[0] + "'")) - minutes(e[1])) < 60);
		}
	}

	/**
	 * Expects hours and minutes split by a colon, with no seconds.
	 */
	private static int minutes(String hm) {
		String[] p = hm.split(":");
		return Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1]);
	}

	@Test
	public void dayWithoutPhaseHasNoPhaseOrTime() {
		assertEquals("1", one("select Gensho is null and Jikoku is null and Biko is null from Geturei where Ymd = '20150405'"));
	}

	@Test
	public void tideNameFollowsTheMoonAge() {
		// names is indexed by GetureiImg, so each value from 0 up must map to exactly one Sio.
		// Thirty distinct pairs with one name each means no GetureiImg carries two names.
		String names = "大大大中中中中小小小長若中中大大大大中中中中小小小長若中中大";
		Cursor c = db.rawQuery("select distinct GetureiImg, Sio from Geturei", null);
		assertEquals(30, c.getCount());
		while (c.moveToNext()) {
			assertEquals(names.charAt(c.getInt(0)) + "潮", c.getString(1));
		}
		c.close();
	}

	@Test
	public void everyAreaHasPointsThisYear() {
		int areas = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.area_spinner_data).length;
		// The year is taken from the clock, so the data must cover the year in which the test
		// runs.
		String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
		// Area codes run from '01' to the zero-padded spinner count. For example, 8 entries give
		// '01' to '08'. Text comparison orders them correctly because both sides have two digits.
		assertEquals(String.valueOf(areas), one("select count(distinct Area) from PointInfo where Year = '" + year
				+ "' and Area between '01' and '" + String.format("%02d", areas) + "'"));
	}

	@Test
	public void tideTimesOfADayAreInOrder() {
		// Every Choseki row needs a first high and a first low. A second time, where present, must
		// be later than the first, and no row may have a third. Times are HHmm text, so substr
		// gives the hours and the minutes. Twelve hours 25 minutes is 12 × 60 + 25 = 745 minutes.
		assertEquals("0", one("select count(*) from Choseki where ManTime1 is null or KanTime1 is null"
				+ " or ManTime2 <= ManTime1 or KanTime2 <= KanTime1 or ManTime3 is not null or KanTime3 is not null"));
		// High waters 12 h 25 min apart.
		assertEquals("0", one("select count(*) from Choseki where ManTime2 is not null and (substr(ManTime2, 1, 2) * 60"
				+ " + substr(ManTime2, 3, 2)) - (substr(ManTime1, 1, 2) * 60 + substr(ManTime1, 3, 2)) != 745"));
	}
}
