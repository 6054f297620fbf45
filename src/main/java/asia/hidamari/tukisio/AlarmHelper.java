/*
 * Schedules reminder alarms ahead of each upcoming full moon and new moon in the Geturei table.
 * setAlarm saves the chosen notice-time position and cancels earlier alarms. It then reads rows
 * through getAlarmList and sets an RTC_WAKEUP alarm for each reminder still ahead, which
 * broadcasts a NOTICE_TEXT message to AlarmReceiver. getAlarmText and getAlarmMinute map the same
 * position code to a label and a minute offset, so their cases must stay in step.
 */
package asia.hidamari.tukisio;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AlarmHelper {
	Context mContext;
	SQLiteDatabase mSdb;
	/**
	 * Notice-time position: 0 means no notifications, and 1 to 8 choose an offset; it is loaded in
	 * the constructor and updated by setAlarm.
	 */
	public int mNoticeTime = 0;
	
	public AlarmHelper(Context ctx, SQLiteDatabase sdb) {
		mContext = ctx;
		mSdb = sdb;
		mNoticeTime = mContext.getSharedPreferences("pref", Context.MODE_PRIVATE)
				.getInt( "NoticeTime", 0 );
	}
	
	public ArrayList<AlarmItem> getAlarmList() {
        // 現在日付取得
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        // Ymd uses the same fixed-width yyyyMMdd digits, so the string comparison in the query
        // orders dates correctly and keeps today's rows even when their times have already passed.
        String now = formatter.format(new Date());
        
        ArrayList<AlarmItem> list = new ArrayList<AlarmItem>();
        
    	String sqlstr = "select Ymd, Geturei, Jikoku, Gensho, Biko from Geturei " +
    			"where Ymd >= ? AND Gensho in ('満月','新月') order by Ymd";
    	Cursor c = mSdb.rawQuery(sqlstr, new String[] {now});
    	boolean next = c.moveToFirst();
    	while(next) {
    		list.add( new AlarmItem( c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4) ) );
    		next = c.moveToNext();
    	}
    	c.close();
    	
		return list;
	}
	
	class AlarmItem {
		String Ymd;			// 西暦
		String Geturei;
		String Jikoku;
		String Gensho;
		String Biko;
		
		AlarmItem( String ymd, String geturei, String jikoku, String gensho, String biko ) {
			this.Ymd = ymd;
			this.Geturei = geturei;
			this.Jikoku = jikoku;
			this.Gensho = gensho;
			this.Biko = biko;
		}
	}
	
	/**
	 * 今日以降の満月・新月のアラームを設定する。
	 * @param position 通知時間
	 */
	void setAlarm(int position) {
		SharedPreferences pref = mContext.getSharedPreferences("pref", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("NoticeTime", position);
		editor.commit();
		mNoticeTime = position;
		
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd HH:mm", Locale.getDefault());
		AlarmManager alarmManager = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
		Intent intent;
		PendingIntent sender;
		
		// アラームの設定を全て取り消す。
		intent = new Intent(mContext, AlarmReceiver.class);
		// These are the request codes handed out below, starting at 100. PendingIntent matching
		// ignores extras, so this extra-free intent finds and cancels each one.
		for(int i = 100; i < 200; i++) {
			sender = PendingIntent.getBroadcast(mContext, i, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			alarmManager.cancel(sender);
		}
		
		// 通知時刻が０（通知しない）だったら処理しない
		if( mNoticeTime == 0 )
			return;
		
		int cnt = 100;
		ArrayList<AlarmItem> list = getAlarmList();
		// The value is negated so the alarm moves earlier: position 3 gives -60, one hour before
		// the event.
		int alarmDiff = - getAlarmMinute( mNoticeTime );
		String alarmDiffTxt = getAlarmText( mNoticeTime );
		for(AlarmItem item : list) {
			intent = new Intent(mContext, AlarmReceiver.class);
			intent.putExtra("NOTICE_TEXT", item.Gensho + "の" + alarmDiffTxt + "前です");
			sender = PendingIntent.getBroadcast(mContext, cnt, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			// The counter advances even for rows skipped below, so each row keeps its own request
			// code.
			cnt++;
			
			Date dt;
			try {
				// A one-digit hour such as 9:30 has ':' at index 1, so it is padded to 09:30 to
				// fit the HH:mm pattern.
				String s = item.Jikoku.charAt(1) == ':' ? " 0" + item.Jikoku : " " + item.Jikoku;
				dt = formatter.parse( item.Ymd + s );
				long ms = dt.getTime() + ( alarmDiff * 60 * 1000 );
				long nowTime = (new Date()).getTime();
				// Reminders whose time has already passed are dropped rather than fired at once.
				if( ms < nowTime )
					continue;
				
			} catch (ParseException e) {
				// Rows whose date or time fails to parse get no alarm.
				continue;
			}
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(dt);
			calendar.add(Calendar.MINUTE, alarmDiff);
			
			alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
			Log.w("", intent.getStringExtra("NOTICE_TEXT")
					+ " " + calendar.get(Calendar.YEAR) + "/" + (calendar.get(Calendar.MONTH)+1) + "/" + calendar.get(Calendar.DATE)
					+ " " + calendar.get(Calendar.HOUR) + ":" + calendar.get(Calendar.MINUTE) + ":" + calendar.get(Calendar.SECOND));
		}
	}
	
	/**
	 * Gives the label for a position, paired with getAlarmMinute; positions outside 1 to 8 give an
	 * empty string.
	 */
	String getAlarmText( int position ) {
		String ret = "";
		
		switch(position) {
		case 1:
			ret = "15分";
			break;
			
		case 2:
			ret = "30分";
			break;

		case 3:
			ret = "1時間";
			break;

		case 4:
			ret = "2時間";
			break;
			
		case 5:
			ret = "3時間";
			break;

		case 6:
			ret = "6時間";
			break;

		case 7:
			ret = "12時間";
			break;

		case 8:
			ret = "24時間";
			break;
		}
		
		return ret;
	}
	
	/**
	 * Gives the minutes before the event, e.g. position 8 gives 1440; any other position,
	 * including 0, gives 0.
	 */
	int getAlarmMinute( int position ) {
		int ret = 0;
		
		switch(position) {
		case 1:
			ret = 15;
			break;
			
		case 2:
			ret = 30;
			break;

		case 3:
			ret = 60;
			break;

		case 4:
			ret = 120;
			break;
			
		case 5:
			ret = 180;
			break;

		case 6:
			ret = 360;
			break;

		case 7:
			ret = 720;
			break;

		case 8:
			ret = 1440;
			break;
		}
		
		return ret;
	}
}
