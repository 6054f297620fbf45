/*
 * Shows the splash layout while startup work runs, then opens the tab host. When the stored app
 * version differs from the manifest version code, it reschedules alarms through AlarmHelper and
 * records the new version. When the stored DB_VER matches DatabaseHelper.DATABASE_VERSION,
 * splashHandler is posted after 1000 ms. Otherwise the tide data is unzipped on a worker thread,
 * and only then is DB_VER stored and splashHandler posted. An SQLiteException thrown on this
 * thread finishes the activity.
 */
package asia.hidamari.tukisio;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

public class SplashActivity extends Activity {

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		//タイトル非表示.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//スプラッシュ表示.
		setContentView(R.layout.splash);

		final Handler hdl = new Handler();
		final SharedPreferences pref = getSharedPreferences("pref", MODE_PRIVATE);
		// Both stored versions default to 1, so an unset value counts as version 1 in both
		// comparisons below.
		int db_ver = pref.getInt("DB_VER", 1);
		int app_ver = pref.getInt("APP_VER", 1);
		int app_ver_manifest = Util.getVersionCode(this);
		final DatabaseHelper helper = new DatabaseHelper(getApplicationContext(), true);

		// ver違いの場合はすべての予定再設定.
		if (app_ver != app_ver_manifest) {
			// AlarmHelper is given the open database and reschedules using its own mNoticeTime.
			final SQLiteDatabase sdb = helper.getReadableDatabase();
			AlarmHelper alarmHelper = new AlarmHelper(this,sdb);
			alarmHelper.setAlarm(alarmHelper.mNoticeTime);
			//アプリのバージョン情報を記憶.
			Editor editor = pref.edit();
			// Storing the manifest version means the alarm reset runs once per version change, not
			// on every launch.
			editor.putInt("APP_VER", app_ver_manifest);
			editor.commit();
		}

		try{
			// A DB_VER equal to DATABASE_VERSION means the tide data is already unpacked, so only a
			// 1000 ms splash is shown.
			if (db_ver == DatabaseHelper.DATABASE_VERSION ){
				hdl.postDelayed(new splashHandler(), 1000);
			}else{
				//db接続.
				helper.getReadableDatabase();

				//解凍中表示.
				Toast.makeText(this,"潮汐データを解凍しています…\nしばらくお待ちください",Toast.LENGTH_LONG).show();
				// The unzip runs off the main thread. DB_VER is written only after unzip()
				// returns, so a launch interrupted mid-unzip unpacks again next time.
				new Thread(new Runnable() {
			        @Override
			        public void run() {
			    		//zipファイル解凍.
			    		helper.unzip();
						helper.close();
			    		Log.v("thread", "helper.close");
			    		//スレッドからUI操作.
			    		runOnUiThread(new Runnable() {
			                public void run() {
				        		Editor editor = pref.edit();
				        		editor.putInt("DB_VER", DatabaseHelper.DATABASE_VERSION);
				        		editor.commit();
				        		hdl.post(new splashHandler());
					    		Log.v("thread", "hdl.post");
			            }
			        });
			        }
				}).start();
			}
		}catch(SQLiteException e){
			// Only exceptions thrown on this thread inside the try land here; anything thrown
			// inside the worker thread is outside it.
			finish();
		}
    }

	class splashHandler implements Runnable {
	    public void run() {
	        // TabHostActivity reads these three extras for its content layout, its title and its
	        // tab item layout.
	        Intent intent = new Intent(getApplication(), TabHostActivity.class);
	        intent.putExtra(TabHostActivity.LAYOUT_ID,R.layout.tab_bottom);//指定レイアウト呼び出し.
	        intent.putExtra(TabHostActivity.LAYOUT_NAME, "Bottom");//指定レイアウト名.
	        intent.putExtra(TabHostActivity.LAYOUT_MODE, true);//アイコンモード(tab_item_h,tab_item_v).
	        startActivity(intent);
	    }
	}
}
