/*
 * Loads one day's record for a point from the database into plain string fields, which the caller
 * reads after getTukisioData returns. The query first tries v_tukisio, which has rise and set
 * times per point, and falls back to v_geturei, which is keyed by date only. getAreaCode is a
 * separate lookup in PointInfo. Both methods reuse the shared cursor field and close it before
 * returning.
 */
package asia.hidamari.tukisio;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TukisioDao {
	Context context;
	SQLiteDatabase sdb;
	String pointCode;
	Date dt;
	
	String strYmd;
	String strGeturei;
	String strJikoku;
	String strGensho;
	String strBiko;
	String strSio;
	String strIcon;
	String strManTime1;
	String strManTime2;
	String strManTime3;
	String strManTime4;
	String strKanTime1;
	String strKanTime2;
	String strKanTime3;
	String strKanTime4;

	//コンストラクタ
	public TukisioDao(Context cntx, SQLiteDatabase sdb,String pointCode,Date dt) {
		this.context = cntx;
		this.sdb = sdb;
		this.pointCode = pointCode;
		this.dt = dt;
		
		// All result fields start as null, and a field stays null when no row supplies it. Callers
		// treat null as nothing to show.
		strYmd = null;
		strGeturei = null;
		strJikoku = null;
		strGensho = null;
		strBiko = null;
		strSio = null;
		strIcon = null;
		strManTime1 = null;
		strManTime2 = null;
		strManTime3 = null;
		strManTime4 = null;
		strKanTime1 = null;
		strKanTime2 = null;
		strKanTime3 = null;
		strKanTime4 = null;
	}	
	
	/**
	 * Shared by both query methods, each of which closes it before returning.
	 */
	Cursor c;
	
	public void getTukisioData() {
		// 月出入データの読み込み
		String sqlstr = "select _id, Ymd, Geturei, Jikoku, Gensho, Biko, Sio, 'moon'||substr('000'||GetureiImg,-3,3) Icon, substr(ManTime1,1,2)||':'||substr(ManTime1,3,2) ManTime1, CASE WHEN length(ManTime2) > 0 THEN substr(ManTime2,1,2)||':'||substr(ManTime2,3,2) END ManTime2, CASE WHEN length(ManTime3) > 0 THEN substr(ManTime3,1,2)||':'||substr(ManTime3,3,2) END ManTime3, CASE WHEN length(ManTime4) > 0 THEN substr(ManTime4,1,2)||':'||substr(ManTime4,3,2) END ManTime4, CASE WHEN length(KanTime1) > 0 THEN substr(KanTime1,1,2)||':'||substr(KanTime1,3,2) END KanTime1, CASE WHEN length(KanTime2) > 0 THEN substr(KanTime2,1,2)||':'||substr(KanTime2,3,2) END KanTime2, CASE WHEN length(KanTime3) > 0 THEN substr(KanTime3,1,2)||':'||substr(KanTime3,3,2) END KanTime3, CASE WHEN length(KanTime4) > 0 THEN substr(KanTime4,1,2)||':'||substr(KanTime4,3,2) END KanTime4 from v_tukisio where PointCode = ? and Ymd = ?";
		// The SQL turns HHMM times into HH:MM, so "0532" becomes "05:32", and it yields NULL for
		// empty time columns 2 to 4. Icon pads GetureiImg to three digits, so 7 becomes "moon007".
		String ymd = Util.dtformat.format(this.dt);
		c = sdb.rawQuery(sqlstr,new String[]{pointCode,ymd});		
		// moveToNext places the cursor on the first row for the reads below. getCount does not
		// depend on the cursor position.
		c.moveToNext();
		
		if (c.getCount() > 0) {
	        strYmd = c.getString(c.getColumnIndex("Ymd"));
	        strGeturei = c.getString(c.getColumnIndex("Geturei"));
	        strJikoku = c.getString(c.getColumnIndex("Jikoku"));
	        strGensho = c.getString(c.getColumnIndex("Gensho"));
	        strBiko = c.getString(c.getColumnIndex("Biko"));
	        strSio = c.getString(c.getColumnIndex("Sio"));
	        strIcon = c.getString(c.getColumnIndex("Icon"));
	        strManTime1 = c.getString(c.getColumnIndex("ManTime1"));
	        strManTime2 = c.getString(c.getColumnIndex("ManTime2"));
	        strManTime3 = c.getString(c.getColumnIndex("ManTime3"));
	        strManTime4 = c.getString(c.getColumnIndex("ManTime4"));
	        strKanTime1 = c.getString(c.getColumnIndex("KanTime1"));
	        strKanTime2 = c.getString(c.getColumnIndex("KanTime2"));
	        strKanTime3 = c.getString(c.getColumnIndex("KanTime3"));
	        strKanTime4 = c.getString(c.getColumnIndex("KanTime4"));
		} else {
		    // 月出入データの読み込みを暦データへ変更
			c.close();
			// The fallback fills only the calendar fields, so all eight time fields stay null.
			sqlstr = "select Ymd, Geturei, Jikoku, Gensho, Biko, Sio, 'moon'||substr('000'||GetureiImg,-3,3) Icon from v_geturei where Ymd = ? ";
			c = sdb.rawQuery(sqlstr,new String[]{Util.dtformat.format(dt)});
			c.moveToNext();
			
			if (c.getCount() > 0) {
		        strYmd = c.getString(c.getColumnIndex("Ymd"));
		        strGeturei = c.getString(c.getColumnIndex("Geturei"));
		        strJikoku = c.getString(c.getColumnIndex("Jikoku"));
		        strGensho = c.getString(c.getColumnIndex("Gensho"));
		        strBiko = c.getString(c.getColumnIndex("Biko"));
		        strSio = c.getString(c.getColumnIndex("Sio"));
		        strIcon = c.getString(c.getColumnIndex("Icon"));
			}
		}
		c.close();

		// strYmd from the query is always replaced: the requested date is parsed as yyyyMMdd,
		// rewritten as month, day and weekday, and then passed through Util.replaceYoubi.
		SimpleDateFormat informat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
		SimpleDateFormat outformat = new SimpleDateFormat("MM   dd       E", Locale.getDefault());
		Date tmp = null;
		try {
			tmp = informat.parse(ymd);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	    strYmd = Util.replaceYoubi(outformat.format(tmp));
	}
	
	/**
	 * Returns the Area of the first PointInfo row with this code, or -1 when there is none.
	 */
	public int getAreaCode(String pointCode) {
		int ret = -1;
		String sqlstr = "SELECT Area FROM PointInfo WHERE PointCode = ?";
		c = sdb.rawQuery(sqlstr, new String[]{pointCode});
		c.moveToNext();
		if (c.getCount() > 0) {
			ret = c.getInt(c.getColumnIndex("Area"));
		}
		c.close();
		
		return ret;
	}
}
