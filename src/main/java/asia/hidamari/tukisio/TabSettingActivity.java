/*
 * Builds the settings screen. It reads the saved point, widget colours and term from the "pref"
 * SharedPreferences, opens the database read-only, and binds one spinner to each setting. Each
 * spinner's listener writes the chosen position back to those preferences, so the fields here
 * mirror what is stored. The area spinner drives the point spinner: an area selection rebuilds the
 * point list from PointInfo, and a point selection stores that point's code and name. Widget and
 * term settings also broadcast a widget update after saving, while the notice spinner goes through
 * AlarmHelper instead.
 */
package asia.hidamari.tukisio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TabSettingActivity extends Activity {
	public static final String DISPLAY_NAME = "DISPLAY_NAME";
	private Spinner areaSpinner = null;
	private Spinner pointSpinner = null;
	DatabaseHelper helper;
	SQLiteDatabase sdb;
	AlarmHelper alarmhelper;
	/**
	 * Current point code and name. setPoint keeps them equal to the stored PointCode and
	 * PointName.
	 */
	String pointCode = "";
	String pointName = "";
	/**
	 * The widget and term settings hold spinner positions, so each value is an index into its
	 * string array, not a colour or alpha value.
	 */
	int widgetColor = 0;
	int widgetTransparent = 0;
	int widgetTextColor = 0;
	int koyomiTerm = 0;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// These defaults apply only until a value has been saved. The text colour defaults to
		// position 1, and the other settings default to position 0.
		SharedPreferences pref = getSharedPreferences("pref", MODE_PRIVATE);
		pointCode = pref.getString("PointCode", "TK");
		pointName = pref.getString("PointName", "東京"); 
		widgetColor = pref.getInt("WidgetColor",0);
		widgetTransparent = pref.getInt("WidgetTransparent",0);
		widgetTextColor = pref.getInt("WidgetTextColor",1);
		koyomiTerm = pref.getInt("KoyomiTerm",0);			
		
		helper = new DatabaseHelper(getApplicationContext(), false);
		// If the database can't be opened, the method returns before setContentView, so no spinner
		// or listener is created and sdb stays null.
		try {
			sdb = helper.getReadableDatabase();
		} catch (SQLiteException e) {
			return;
		}
		
		// AlarmHelper is given the open database, so it is created only after the read above
		// succeeds. setNoticeSpinner later reads its mNoticeTime.
		alarmhelper = new AlarmHelper(this, sdb);

		// The layout must be set before the findViewById calls and the set* methods, because they
		// all look up views in it.
		setContentView(R.layout.settings);
		this.areaSpinner = (Spinner)findViewById(R.id.area_spinner);
		this.pointSpinner = (Spinner)findViewById(R.id.point_spinner);
		
		setWidgetBtns();		
		setAreaSpinner();
		setNoticeSpinner();
		setTermSpinner();
		
		//background lucency
		ImageView iv = (ImageView) findViewById(R.id.map_image);
		// ImageView.setAlpha(int) takes a value from 0 to 255, so 100 draws the map at about 39%
		// opacity.
		iv.setAlpha(100);		
    }
    
    @Override
    public void onResume(){
    	super.onResume();
    }
    
    @Override
    public void onDestroy(){
    	super.onDestroy();
    	// Closing the helper opened in onCreate also closes the database it handed out as sdb.
    	helper.close();
    }
    
    //pref地点設定
  	public void setPoint(String cd, String nm) {
  		// commit writes synchronously, so the new point is stored before the fields change. Unlike
  		// setWidgetValue, nothing is broadcast here.
  		SharedPreferences pref = getSharedPreferences("pref", Context.MODE_PRIVATE);
  		SharedPreferences.Editor editor = pref.edit();
  		editor.putString("PointCode", cd);         // 必ずeditor経由
  		editor.putString("PointName", nm);
  		editor.commit();
  		pointCode = cd;
  		pointName = nm;
  	}
  	
  	/**
  	 * Copies a string-array resource into a new adapter, using spinner_item for the closed spinner
  	 * and the platform dropdown layout for the list. Adapter positions equal array indices, which
  	 * is what the stored settings rely on.
  	 */
  	ArrayAdapter<String> getSpinnerAdapter(int data) {
    	ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        String [] spinner_data = getResources().getStringArray(data);
        int cnt = spinner_data.length;
        for (int i = 0; i < cnt; i++) {
        	adapter.add(spinner_data[i]);
        }
        
        return adapter;
  	}
    
    //地点選択Spinners
	void setAreaSpinner() {
        // getAreaCode returns the 1-based Area of the saved point, so area 1 becomes spinner
        // position 0. It returns -1 when PointInfo has no such point.
        TukisioDao td = new TukisioDao(this, sdb, pointCode, new Date());
        int currPos = td.getAreaCode(pointCode) - 1;
		//地域
        ArrayAdapter<String> adapter = getSpinnerAdapter(R.array.area_spinner_data);
        this.areaSpinner.setAdapter(adapter);
        this.areaSpinner.setSelection(currPos);
        // A Spinner also reports its initial selection to its listener once laid out, so the point
        // spinner is first filled through this path rather than directly from onCreate.
        this.areaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        	@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				String item = (String) parent.getSelectedItem();
				Log.w("", item);
				setPointSpinner();
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
        });
 	}
	
	//地点選択Spinners
	void setPointSpinner() {
		// Area codes are matched as two-digit strings, so position 0 becomes "01" and position 11
		// becomes "12".
		String area = String.format(Locale.getDefault(), "%02d",this.areaSpinner.getSelectedItemPosition() + 1);
		List<KeyValuePair> list = getSpinnerData(area); 
		KeyValuePairArrayAdapter adapter = new KeyValuePairArrayAdapter(this, R.layout.spinner_item, list);
		// Specify the layout to use when the list of choices appears
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Apply the adapter to the spinner
		this.pointSpinner.setAdapter(adapter);		
        // Selects the saved point by its code. getPosition returns -1 when that code is not in
        // this area's list.
        this.pointSpinner.setSelection(adapter.getPosition(pointCode));
		// Each point selection saves its code and name through setPoint, and setPoint writes them
		// to the preferences immediately.
		this.pointSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				KeyValuePair item = (KeyValuePair) pointSpinner.getSelectedItem();
				Log.w("", item.getKey().toString());
				setPoint(item.getKey().toString(), item.getValue().toString());
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}
    
    //notice time Spinner 
 	void setNoticeSpinner() {
        //通知時間の設定
         final Spinner noticeSpinner = (Spinner)findViewById(R.id.notice_spinner);
         ArrayAdapter<String> noticeAdapter = getSpinnerAdapter(R.array.notice_spinner_data);
         noticeSpinner.setAdapter(noticeAdapter);
         // The stored notice time is used directly as the spinner position, so the order of
         // notice_spinner_data has to match the values AlarmHelper keeps.
         noticeSpinner.setSelection(alarmhelper.mNoticeTime);
         noticeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
         	@Override
 			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// This comparison skips the callback that reports the initial selection, so
				// opening the screen does not reset the alarm. Only a changed position calls
				// setAlarm.
				if (position != alarmhelper.mNoticeTime) {
					alarmhelper.setAlarm(position);
				}				
 			}

 			@Override
 			public void onNothingSelected(AdapterView<?> arg0) {
 			}
         });
 	}
 	
 	//term Spinner 
  	void setTermSpinner() {
  		//暦の月設定
          final Spinner termSpinner = (Spinner)findViewById(R.id.koyomi_term_spinner);
          ArrayAdapter<String> termAdapter = getSpinnerAdapter(R.array.koyomi_term_spinner_data);
          termSpinner.setAdapter(termAdapter);
          termSpinner.setSelection(koyomiTerm);
          termSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
          	@Override
  			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
 		        Log.w("", Integer.toString(position));
 		        // Stores the position under KoyomiTerm and broadcasts a widget update. This also
 		        // runs for the initial selection callback, with the unchanged value.
 		        setWidgetValue("KoyomiTerm",position);
 		        koyomiTerm = position;
  			}

  			@Override
  			public void onNothingSelected(AdapterView<?> arg0) {
  			}
          });
  	}
    
    //pref widget設定
  	void setWidgetValue(String nm,int val) {
  		// Shared by the widget and term spinners: nm is the preference key and val is the spinner
  		// position.
  		SharedPreferences pref = getSharedPreferences("pref", Context.MODE_PRIVATE);
  		SharedPreferences.Editor editor = pref.edit();
  		editor.putInt(nm, val);         // 必ずeditor経由
  		
  		editor.commit();
  		
    	//widget update
    	Intent intent = new Intent("asia.hidamari.tukisio.APPWIDGET_UPDATE");
        // The broadcast is sent after commit, so a receiver that reads the preferences sees the
        // new value.
        sendBroadcast(intent);
  	}  	
  	
  	//色設定ボタン
  	void setWidgetBtns() {
        //ウィジェット背景色の設定
        final Spinner bgSpinner = (Spinner)findViewById(R.id.widget_bg_spinner);
        // Background colour, transparency and text colour each get a spinner whose listener stores
        // the chosen position and mirrors it in the matching field.
        ArrayAdapter<String> bgAdapter = getSpinnerAdapter(R.array.widget_color_spinner_data);
        bgSpinner.setAdapter(bgAdapter);
        bgSpinner.setSelection(widgetColor);
        bgSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        	@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		        Log.w("", Integer.toString(position));
		        setWidgetValue("WidgetColor",position);
		        widgetColor = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
        });

        //ウィジェット透過度の設定
        final Spinner alphaSpinner = (Spinner)findViewById(R.id.widget_alpha_spinner);
        ArrayAdapter<String> alphaAdapter = getSpinnerAdapter(R.array.widget_alpha_spinner_data);
        alphaSpinner.setAdapter(alphaAdapter);
        alphaSpinner.setSelection(widgetTransparent);
        alphaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        	@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		        Log.w("", Integer.toString(position));
		        setWidgetValue("WidgetTransparent",position);
		        widgetTransparent = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
        });

        //ウィジェット文字色の設定
        final Spinner txtSpinner = (Spinner)findViewById(R.id.widget_txt_spinner);
        // Text colour reuses the background colour array, so the same position names the same
        // colour in both spinners.
        ArrayAdapter<String> txtAdapter = getSpinnerAdapter(R.array.widget_color_spinner_data);
        txtSpinner.setAdapter(txtAdapter);
        txtSpinner.setSelection(widgetTextColor);
        txtSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        	@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		        Log.w("", Integer.toString(position));
		        setWidgetValue("WidgetTextColor",position);
		        widgetTextColor = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
        });		
  	}
	
	private List<KeyValuePair> getSpinnerData(String area) {
		List<KeyValuePair> list = new ArrayList<KeyValuePair>();
		Cursor cursor = null;
		// Only rows for the current year are listed, ordered by No. The year is taken from the
		// device clock at query time.
		String sqlstr = "select Year, No, Area, PointCode, PointName from PointInfo where Area = ? and Year = ? order by No";
		SimpleDateFormat formatYYYY = new SimpleDateFormat("yyyy", Locale.getDefault());
		cursor = sdb.rawQuery(sqlstr, new String[]{area,formatYYYY.format(new Date())});
		try {
			while (cursor.moveToNext()) {
				// Each row becomes a pair with PointCode as the key and PointName as the value.
				list.add(new KeyValuePair(cursor.getString(cursor.getColumnIndex("PointCode")),cursor.getString(cursor.getColumnIndex("PointName"))));
			}
		} finally {
			// The cursor is closed even if reading a row throws.
			cursor.close();
		}
		
		return list;
	}
	
	
	/**
	 * Pairを扱うためのクラスです。ArrayAdapterで利用する場合に便利です。
	 * 
	 */
	public class KeyValuePair extends Pair<String, String> {
		/**
		 * @param first
		 *            第一要素のKey文字列
		 * @param second
		 *            第二要素のValue文字列
		 */
		public KeyValuePair(String first, String second) {
			// When built by getSpinnerData, first holds the point code and second holds the
			// display name.
			super(first, second);
		}
	
		/**
		 * 第一要素のKey文字列を取得します。
		 * 
		 * @return 第一要素のKey文字列
		 */
		public String getKey() {
			return first;
		}
	
		/**
		 * 第二要素のValue文字列を取得します。
		 * 
		 * @return 第二要素のValue文字列
		 */
		public String getValue() {
			return second;
		}
	}
	
	/**
	 * KeyValuePairクラスを基にしたSpinner用ArrayAdapterです。second文字列のみが表示されます。
	 * 
	 */
	public class KeyValuePairArrayAdapter extends ArrayAdapter<KeyValuePair> {
		/**
		 * @param context
		 *            Contextを与えます。
		 * @param textViewResourceId
		 *            TextView の Resource ID を指定します。
		 */
		public KeyValuePairArrayAdapter(Context context, int textViewResourceId) {
			super(context, textViewResourceId);
		}
	
		/**
		 * @param context
		 *            Contextを与えます。
		 * @param textViewResourceId
		 *            TextView の Resource ID を指定します。
		 * @param objects
		 *            表示対象の KeyValuePair を与えます。
		 */
		public KeyValuePairArrayAdapter(Context context, int textViewResourceId, List<KeyValuePair> objects) {
			super(context, textViewResourceId, objects);
		}
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the base view and only replaces its text with the pair's value, so the key is
			// never shown.
			TextView v = (TextView) super.getView(position, convertView, parent);
	
			// KeyValuePairインスタンスから第二要素のvalue文字列を取得して表示します。
			v.setText(this.getItem(position).getValue());
	
			return v;
		}
	
		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			// The dropdown list shows the value the same way, so the open list and the closed
			// spinner match.
			TextView v = (TextView) super.getDropDownView(position, convertView, parent);
	
			// KeyValuePairインスタンスから第二要素のvalue文字列を取得して表示します。
			v.setText(this.getItem(position).getValue());
	
			return v;
		}
		
		/**
		 * Overloads ArrayAdapter.getPosition to match on the key string rather than the item
		 * object. It scans linearly and returns the first match, or -1 if none matches.
		 */
		public int getPosition(String key) {
			for (int i = 0; i < this.getCount(); i++) {
	            if (this.getItem(i).getKey().equals(key)) return i;
			}
			
			return -1;
		}
	}
}
