/*
 * Shows the moon and tide data for one day at the saved point and lets the user swipe between
 * days. The selected day lives in Util.dateSelected: onCreate sets it to today and onTouch moves
 * it. onResume rereads the point from preferences and rebuilds the layout. dispTukisioView then
 * looks up the views again, re-registers this activity as their touch listener, loads the day
 * through TukisioDao, and fills the text and images, hiding any image whose value is null.
 */
package asia.hidamari.tukisio;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TabTukisioActivity extends Activity implements View.OnTouchListener {
	public static final String DISPLAY_NAME = "DISPLAY_NAME";
	/**
	 * Dates are formatted as yyyyMMdd so two dates compare correctly as integers, since the year,
	 * month and day digits run from most to least significant.
	 */
	public static final SimpleDateFormat dtformat = new SimpleDateFormat("yyyyMMdd");
	/**
	 * X position of the last ACTION_DOWN. It is compared with the ACTION_UP position to detect a
	 * swipe.
	 */
	float posX;
	
	ViewFlipper viewflipper;
	Animation in_from_left;
	Animation in_from_right;
	Animation out_to_left;
	Animation out_to_right;
	ImageView btnToday;
	
	DatabaseHelper helper;
	SQLiteDatabase sdb;
	ListView listView;
	String pointCode = "";
	String pointName = "";
	
	@Override
	public void onResume() {
		super.onResume();
		SharedPreferences pref = getSharedPreferences("pref", MODE_PRIVATE);
		pointCode = pref.getString("PointCode", "TK");
		pointName = pref.getString("PointName", "東京"); 
		// Setting the layout again on every resume replaces the views, so the view references and
		// listeners must be refreshed, which dispTukisioView does.
		setContentView(R.layout.tukisio);
		dispTukisioView();
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent e) {
		if (v instanceof ImageView) {
			// The today button resets the date on release. Control then still reaches the swipe
			// check below, which compares against the same posX.
			if(e.getAction()==MotionEvent.ACTION_UP) {
				switch(v.getId()){
				case R.id.img_today:	//today
					Util.dateSelected = new Date();
					
					viewflipper.setInAnimation(in_from_right);
					viewflipper.setOutAnimation(out_to_left);				
					viewflipper.showNext();
					dispTukisioView();
					break;
				}
			}
		}
		
		switch(e.getAction()){
		case MotionEvent.ACTION_DOWN:       //最初に触れた時のイベント
			posX = e.getX();
			break;
		case MotionEvent.ACTION_UP:         //離したときのイベント
			// A move of more than 10 pixels to the left goes to the next day. Down at x=200 and up
			// at x=185 passes because 190 > 185, while up at x=195 changes nothing.
			if (posX - 10 > e.getX()) {
				Calendar nextCal = Calendar.getInstance();
				nextCal.setTime(Util.dateSelected);
				nextCal.add(Calendar.DATE, 1);
				Calendar calMax = Calendar.getInstance();
				// Calendar months are zero-based, so 11 is the last month of the year. The next
				// day is accepted only if it is not past this bound.
				calMax.set(2015,11,31);
				if (Integer.parseInt(dtformat.format(nextCal.getTime())) <= Integer.parseInt(dtformat.format(calMax.getTime()))) {
					Util.dateSelected = nextCal.getTime();
					viewflipper.setInAnimation(in_from_right);
					viewflipper.setOutAnimation(out_to_left);				
					viewflipper.showNext();
					dispTukisioView();
				}
				}
				else if (posX + 10 < e.getX()) {
					Calendar prevCal = Calendar.getInstance();
					prevCal.setTime(Util.dateSelected);
					prevCal.add(Calendar.DATE, -1);
					Calendar calMin = Calendar.getInstance();
					// Lower bound for going back a day, built the same way as calMax; the previous
					// day is accepted only if it is not before it.
					calMin.set(2014,11,1);
					if (Integer.parseInt(dtformat.format(prevCal.getTime())) >= Integer.parseInt(dtformat.format(calMin.getTime()))) {
						Util.dateSelected = prevCal.getTime();
						viewflipper.setInAnimation(in_from_left);
						viewflipper.setOutAnimation(out_to_right);				
						viewflipper.showPrevious();
						dispTukisioView();
					}
				}
		}		
		
		// Returning true for every event consumes ACTION_DOWN, so the matching ACTION_UP is still
		// delivered to this listener.
		return true;
	}
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Each creation starts on today's date. The value is shared through Util rather than
		// stored in this activity.
		Util.dateSelected = new Date();
		helper = new DatabaseHelper(getApplicationContext(), false);
		try {
			Log.v("oncreate", "helper");
			sdb = helper.getReadableDatabase();
		} catch (SQLiteException e) {
		}
    }
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		helper.close();
	}
	
    public void dispTukisioView() {
    	viewflipper = (ViewFlipper)findViewById(R.id.viewflipper);
    	viewflipper.setOnTouchListener(this);
    	in_from_left  = AnimationUtils.loadAnimation(this, R.anim.in_from_left);
    	in_from_right  = AnimationUtils.loadAnimation(this, R.anim.in_from_right);
    	out_to_left  = AnimationUtils.loadAnimation(this, R.anim.out_to_left);
    	out_to_right  = AnimationUtils.loadAnimation(this, R.anim.out_to_right);
    	btnToday = (ImageView)findViewById(R.id.img_today);
    	btnToday.setOnTouchListener(this);
    	
    	//月データ読み込み
    	Log.v("dispTukisioView", "getTukisioData");
        // Any field TukisioDao leaves null sets an empty text on its view, because TextView treats
        // null text as empty.
        TukisioDao td = new TukisioDao(this, sdb, pointCode, Util.dateSelected);
        td.getTukisioData();

        //画面へデータを組み込み
        TextView txtView = (TextView) findViewById(R.id.txt_ymd);
        txtView.setText(td.strYmd);
        txtView = (TextView) findViewById(R.id.txt_geturei);
        txtView.setText(td.strGeturei);
        txtView = (TextView) findViewById(R.id.txt_jikoku);
        txtView.setText(td.strJikoku);
        txtView = (TextView) findViewById(R.id.txt_kancho1);
        txtView.setText(td.strKanTime1);
        txtView = (TextView) findViewById(R.id.txt_kancho2);
        txtView.setText(td.strKanTime2);
        txtView = (TextView) findViewById(R.id.txt_kancho3);
        txtView.setText(td.strKanTime3);
        txtView = (TextView) findViewById(R.id.txt_kancho4);
        txtView.setText(td.strKanTime4);
        txtView = (TextView) findViewById(R.id.txt_mancho1);
        txtView.setText(td.strManTime1);
        txtView = (TextView) findViewById(R.id.txt_mancho2);
        txtView.setText(td.strManTime2);
        txtView = (TextView) findViewById(R.id.txt_mancho3);
        txtView.setText(td.strManTime3);
        txtView = (TextView) findViewById(R.id.txt_mancho4);
        txtView.setText(td.strManTime4);

        // A null value hides its image with GONE so it takes no space; otherwise Util.getImageId
        // maps the string to an image. The moon icon below instead resolves strIcon as a drawable
        // name.
        if (td.strGensho == null) {
        	((ImageView) findViewById(R.id.img_gensho)).setVisibility(View.GONE);
        } else {
        	((ImageView) findViewById(R.id.img_gensho)).setVisibility(View.VISIBLE);
        	((ImageView) findViewById(R.id.img_gensho)).setImageResource(Util.getImageId(this, td.strGensho));
        }
        if (td.strSio == null) {
        	((ImageView) findViewById(R.id.img_sio)).setVisibility(View.GONE);
        } else {
        	((ImageView) findViewById(R.id.img_sio)).setVisibility(View.VISIBLE);
        	((ImageView) findViewById(R.id.img_sio)).setImageResource(Util.getImageId(this,td.strSio));
        }
        if (td.strBiko == null) {
        	((ImageView) findViewById(R.id.img_biko)).setVisibility(View.GONE);
        } else {
        	((ImageView) findViewById(R.id.img_biko)).setVisibility(View.VISIBLE);
        	((ImageView) findViewById(R.id.img_biko)).setImageResource(Util.getImageId(this,td.strBiko));
        }
        //月相
        if (td.strIcon == null) {
        	((ImageView) findViewById(R.id.img_moon)).setVisibility(View.GONE);
        } else {
        	((ImageView) findViewById(R.id.img_moon)).setVisibility(View.VISIBLE);
        	((ImageView) findViewById(R.id.img_moon)).setImageResource(getResources().getIdentifier(td.strIcon, "drawable", getPackageName()));
        }
        
		((TextView) findViewById(R.id.txt_basho)).setText(pointName);
    }
}
