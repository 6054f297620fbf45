/*
 * Calendar tab: lists per-day moon age, moon phase, notes, tide name, a moon icon and up to four
 * high and four low tide times for the saved point. onCreate opens the database into sdb for the
 * activity's lifetime, and onDestroy closes the helper. Each onResume rereads the point and term
 * preferences and rebuilds the list with dispListView. If the point has no tide rows, only moon
 * data is shown. The list scrolls to the row of Util.dateSelected, a row click stores that row's
 * date there, and CustomCursorAdapter formats dates, resolves icons and colours rows by weekday.
 */
package asia.hidamari.tukisio;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TabCalendarActivity extends Activity implements AdapterView.OnItemClickListener {

	public static final String DISPLAY_NAME = "DISPLAY_NAME";
	/**
	 * Shared yyyyMMdd format used both for Util.dateSelected and for the Ymd column values.
	 */
	public static final SimpleDateFormat dtformat = new SimpleDateFormat("yyyyMMdd");

	String pointCode ="";
	String pointName ="";
	int koyomiTerm = 0;
	int pos=0;
	SQLiteDatabase sdb;
	DatabaseHelper helper;
	CustomCursorAdapter adapter;
	Cursor c;
	
	ArrayList<String> aryCode = new ArrayList<String>();
	ArrayList<String> aryName = new ArrayList<String>();
	
	@Override
	public void onResume() {
		super.onResume();
		SharedPreferences pref = getSharedPreferences("pref", MODE_PRIVATE);
		//地点.
		pointCode = pref.getString("PointCode","TK");
		pointName = pref.getString("PointName","東京");
		//カレンダー表示期間.
		koyomiTerm = pref.getInt("KoyomiTerm",0);

		// This layout shows only until dispListView replaces the content with the ListView it
		// builds.
		setContentView(R.layout.koyomi_s);
		
		// Rebuilding on every resume picks up point and term changes and the currently selected
		// date.
		dispListView();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		helper = new DatabaseHelper(getApplicationContext(),false);
		try{
			Log.v("oncreate", "helper");
			// If opening throws SQLiteException, the exception is swallowed and sdb keeps its
			// previous value.
			sdb = helper.getReadableDatabase(); //db接続.
		}catch(SQLiteException e){}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		helper.close();
	}
	
	public void dispListView(){

		// term stays empty for case 2, so the query then has no date bound.
		String term = "";
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
		Date date = new Date();
		Calendar cal1 = Calendar.getInstance(Locale.getDefault());
		Calendar cal2 = Calendar.getInstance(Locale.getDefault());

		//0:前月～翌月
		//1:前月～4ヶ月後
		//2:期間指定なし
		switch(koyomiTerm){
		case 1:
			// Back one month and pinned to day 1, forward four months and pinned to that month's
			// last day; getActualMaximum gives 28 to 31 as the month needs.
			cal1.setTime(date);
			cal1.add(Calendar.MONTH, -1);
			cal1.set(Calendar.DAY_OF_MONTH, 1);
			cal2.setTime(date);
			cal2.add(Calendar.MONTH, 4);
			cal2.set(Calendar.DAY_OF_MONTH, cal2.getActualMaximum(Calendar.DAY_OF_MONTH));
			// Both bounds are formatted yyyyMMdd digits, so BETWEEN on Ymd compares whole dates.
			term = "and Ymd between "+ format.format(cal1.getTime())
			+" and "+ format.format(cal2.getTime()) + " ";
			break;
		case 2:
			break;
		// Any unrecognised stored value falls through to case 0, the previous-month to next-month
		// range.
		default:
		case 0:
			cal1.setTime(date);
			cal1.add(Calendar.MONTH, -1);
			cal1.set(Calendar.DAY_OF_MONTH, 1);
			cal2.setTime(date);
			cal2.add(Calendar.MONTH, 1);
			cal2.set(Calendar.DAY_OF_MONTH, cal2.getActualMaximum(Calendar.DAY_OF_MONTH));
			term = "and Ymd between "+ format.format(cal1.getTime())
			+" and "+ format.format(cal2.getTime()) + " ";
			break;
		}
		// The icon name is 'moon' plus GetureiImg left-padded to three digits plus 's', so 7 gives
		// moon007s, which setViewImage resolves as a drawable. Times stored as HHmm become HH:mm,
		// e.g. 0530 gives 05:30. Slots 2 to 4 become null when empty, and Gensho and Jikoku are
		// joined with a space and trimmed.
		String sqlstr =
		"select _id, Ymd, Geturei, trim(Gensho||' '||Jikoku) Gensho, Biko, Sio, 'moon'||substr('000'||GetureiImg,-3,3)||'s' Icon, substr(ManTime1,1,2)||':'||substr(ManTime1,3,2) ManTime1, "
		+ "CASE WHEN length(ManTime2) > 0 THEN substr(ManTime2,1,2)||':'||substr(ManTime2,3,2) END ManTime2, " 
		+ "CASE WHEN length(ManTime3) > 0 THEN substr(ManTime3,1,2)||':'||substr(ManTime3,3,2) END ManTime3, "
		+ "CASE WHEN length(ManTime4) > 0 THEN substr(ManTime4,1,2)||':'||substr(ManTime4,3,2) END ManTime4, "
		+ "CASE WHEN length(KanTime1) > 0 THEN substr(KanTime1,1,2)||':'||substr(KanTime1,3,2) END KanTime1, "
		+ "CASE WHEN length(KanTime2) > 0 THEN substr(KanTime2,1,2)||':'||substr(KanTime2,3,2) END KanTime2, "
		+ "CASE WHEN length(KanTime3) > 0 THEN substr(KanTime3,1,2)||':'||substr(KanTime3,3,2) END KanTime3, "
		+ "CASE WHEN length(KanTime4) > 0 THEN substr(KanTime4,1,2)||':'||substr(KanTime4,3,2) END KanTime4 "
		+ "from v_tukisio where PointCode = ? "+ term 
		+ "order by Ymd ";

		// pointCode is bound as a parameter; only the date term is concatenated.
		c = sdb.rawQuery(sqlstr,new String[]{pointCode});
		// Hands the cursor's lifecycle to the activity.
		startManagingCursor(c);

		// from and to are parallel arrays: column from[i] fills view to[i], and bindView relies on
		// this pairing.
		String[] from = new String[]{"_id","Ymd", "Geturei", "Gensho","Biko", "Sio", "Icon", "ManTime1", "ManTime2", "ManTime3", "ManTime4", "KanTime1", "KanTime2", "KanTime3", "KanTime4"};
		int[] to = new int [] {R.id.id, R.id.row_ymd, R.id.row_geturei, R.id.row_gensho,
							R.id.row_biko,
							R.id.row_sio,
							R.id.row_icon,
							R.id.row_mancho_time1,R.id.row_mancho_time2,R.id.row_mancho_time3,R.id.row_mancho_time4,
							R.id.row_kancho_time1,R.id.row_kancho_time2,R.id.row_kancho_time3,R.id.row_kancho_time4
		};
		
		//潮汐データが無い場合は、月齢のみ表示する.
		if (c.getCount() == 0){
			// The cursor is unregistered before closing so the activity no longer manages it.
			stopManagingCursor(c);
			c.close();
			sqlstr = 
			"select _id, Ymd, Geturei, trim(Gensho||' '||Jikoku) Gensho, Biko, Sio, 'moon'||substr('000'||GetureiImg,-3,3)||'s' Icon, " +
			"null ManTime1,null ManTime2,null ManTime3,null ManTime4,null KanTime1,null KanTime2,null KanTime3,null KanTime4 " +
			"from v_geturei " +
			"where Ymd between ? and ? " +
			"order by Ymd ";
		
			// The moon-only range is fixed at Util.calcMonth offsets of -2 and 4 from today,
			// whatever koyomiTerm is.
			String bfMon = dtformat.format(Util.calcMonth(new Date(),-2));
	        String afMon = dtformat.format(Util.calcMonth(new Date(),4));
			c = sdb.rawQuery(sqlstr,new String[]{bfMon,afMon});
			startManagingCursor(c);
		}
        //選択中の日付の行位置を求める.
        String strDt = dtformat.format(Util.dateSelected);
        // i counts the rows before the one whose Ymd equals the selected date, e.g. a match on the
        // third row leaves i at 2; with no match i ends at the row count.
        int i = 0;
        c.moveToNext();
        while(!strDt.equals(c.getString(c.getColumnIndex("Ymd")))){
        	i++;
        	if(!c.moveToNext()){break;}
        }
        // Rewinds so the adapter starts at the first row.
        c.moveToFirst();
		adapter = new CustomCursorAdapter(
			this
			,R.layout.koyomi_row
			,c
			,from
			,to
		);

		ListView lv = new ListView(this);
		lv.setFastScrollEnabled(true);
		lv.setAdapter(adapter);
		setContentView(lv);
		// Selection is set after the adapter is attached, so the list opens scrolled to the
		// selected date.
		lv.setSelection(i);
		lv.setOnItemClickListener(this);
		lv.setScrollingCacheEnabled(false);

	}
	
	/**カスタムアダプタ.*/
	 public class CustomCursorAdapter extends SimpleCursorAdapter {
		/**Viewに対応する要素を表す文字列.*/
		private String[] mFrom;
		/**Viewのidを集めた配列.*/
		private int[] mTo;
		/**
		 * ymdDate carries the parsed Ymd date from the column loop to the weekday colouring, so the
		 * Ymd column and its view must stay in the row.
		 */
		private String text;
		private Date ymdDate = null;
		private SimpleDateFormat informat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
		/**
		 * E adds the weekday name in the default locale, and bindView passes the result through
		 * Util.replaceYoubi.
		 */
		private SimpleDateFormat outformat = new SimpleDateFormat("MM月dd日 (E)", Locale.getDefault());
	 
		/**コンストラクタ.*/
		public CustomCursorAdapter(
			Context context,
			int layout,
			Cursor c,
			String[] from,
			int[] to){
			
			super(context, layout, c, from, to);
			// Own copies are kept because bindView replaces the parent's binding with its own
			// loop.
			mFrom = from;
			mTo = to;
		}
	 
		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			
			// Mappings whose view is missing from the row layout are skipped.
			for (int i=0; i<mTo.length; i++) {
				View v = view.findViewById(mTo[i]);
				if (v != null) {
					text = cursor.getString(cursor.getColumnIndex(mFrom[i]));
					if (mFrom[i]=="Ymd"){
					    // Reset first so a failed parse doesn't carry the previous row's date into
					    // this row.
					    ymdDate = null;
					    try {
							ymdDate = informat.parse(text);
						} catch (ParseException e) {
							e.printStackTrace();
						}
					    text = Util.replaceYoubi(outformat.format(ymdDate));
					}
					
					// Null columns, such as empty tide slots, become an empty string so recycled
					// row views are cleared.
					if (text==null){text="";}
					
					if (v instanceof TextView) {
						setViewText((TextView) v, text);
					} else if (v instanceof ImageView) {
						setViewImage((ImageView) v, text);
					}
				}
			}
		
			//曜日で背景色を変える.
			Calendar cal = Calendar.getInstance();
			// Uses the ymdDate set by the Ymd column in the loop above for this same row.
			cal.setTime(ymdDate);
			int week = cal.get(Calendar.DAY_OF_WEEK);
			switch(week){
			case Calendar.SUNDAY:
				//ピンク.
				view.setBackgroundColor(Color.parseColor("#FFD5F4"));
				break;
			case Calendar.SATURDAY:
				//青.
				view.setBackgroundColor(Color.parseColor("#D5DFFF"));
				break;
			default:
				view.setBackgroundColor(Color.parseColor("#CCCCCC"));
				break;
			}		
		}
		
		@Override
		public void setViewImage(ImageView v, String text) {
			//drawable名から画像を設定.
			if(text != ""){
		        // getIdentifier looks up the drawable by name in this package and returns 0 when
		        // there is none.
		        v.setImageResource(getResources().getIdentifier(
		        	text, "drawable", getPackageName()
		        ));
			}
		 }
	 }

	//リスト項目をクリックした時
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		//クリックした項目のカーソルを取得します
		Cursor cur = (Cursor)parent.getItemAtPosition(position);
		try {
			// Storing the clicked date in the shared Util.dateSelected lets the next rebuild
			// scroll back to it; a parse failure falls back to today.
			Util.dateSelected =dtformat.parse(cur.getString(cur.getColumnIndex("Ymd")));
		} catch (ParseException e) {
			Util.dateSelected = new Date();
		}
	}
}
