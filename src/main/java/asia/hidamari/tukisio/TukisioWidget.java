/*
 * Home-screen widget provider that shows today's moon age, phase notes and tide name from the
 * app's database, over a background and text colour chosen in shared preferences. onUpdate first
 * gives each widget instance a tap action that opens SplashActivity. Both onUpdate and onReceive,
 * for the custom APPWIDGET_UPDATE action, then call dispWidgetContents. That method rebuilds the
 * whole RemoteViews on the handler's thread, queries v_geturei for the row whose Ymd equals today,
 * and pushes the result to every instance of this provider at once.
 */
package asia.hidamari.tukisio;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.widget.RemoteViews;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TukisioWidget extends AppWidgetProvider {
	/**
	 * Formats today as an eight-digit year-month-day string that is bound to the query, so only
	 * Ymd values stored in that same form can match.
	 */
	public static final SimpleDateFormat dtformat = new SimpleDateFormat("yyyyMMdd");
	/**
	 * Created along with the provider, so work posted to it runs on the thread that constructed
	 * this object.
	 */
	Handler mHandler = new Handler();

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int [] appWidgetIds) {
		Log.w("WIDGET","-> onUpdate");
		
		// AppWidgetの数
		final int N = appWidgetIds.length;

		for (int i = 0; i < N; i++) {
			int appWidgetId = appWidgetIds[i];

			Intent intent = new Intent(context, SplashActivity.class);
			intent.setAction(Intent.ACTION_VIEW);
			// Using the widget id as the request code keeps one distinct PendingIntent per
			// instance, and FLAG_UPDATE_CURRENT reuses a matching one and replaces its extras
			// rather than adding another.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, appWidgetId, intent ,PendingIntent.FLAG_UPDATE_CURRENT);

			Log.w("WIDGET","-> " + context.getPackageName());
			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
			views.setOnClickPendingIntent(R.id.widget_icon, pendingIntent);

			appWidgetManager.updateAppWidget(appWidgetId, views);
		}
		
		// デスクトップ画面に配置されているウィジェット(AppWidgetProvider)が分かったら、そのタイミングにて処理をする
		dispWidgetContents(context,appWidgetManager);
	} 

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
	}

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The base class handles the standard widget broadcasts by calling onUpdate and the other
		// callbacks, so only the custom action needs handling here.
		super.onReceive(context, intent);

		// 受け取るメッセージが"asia.hidamari.tukisio.APPWIDGET_UPDATE"かどうかを判別する
		if ("asia.hidamari.tukisio.APPWIDGET_UPDATE".equals(intent.getAction())) {
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			dispWidgetContents(context,appWidgetManager);
		}
	}

	public void dispWidgetContents(final Context context, final AppWidgetManager appWidgetManager) {
		// デスクトップ画面に配置されているウィジェット(AppWidgetProvider)が分かったら、そのタイミングにて処理をする
		Thread thread = new Thread(new Runnable(){
			public void run() {
            	// The worker thread only posts to mHandler, so all preference, database and
            	// RemoteViews work runs on the handler's thread.
            	mHandler.post(new Runnable() {
            		public void run() {
            			RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget);
            			// Each update replaces the whole views, so the tap that opens the app goes with it.
            			Intent intent = new Intent(context, SplashActivity.class);
            			intent.setAction(Intent.ACTION_VIEW);
            			rv.setOnClickPendingIntent(R.id.widget_icon, PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));

            			// 設定値を読み込み
            			SharedPreferences pref = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
            			// With the defaults, the background uses colour index 0 and transparency
            			// index 0, and the text uses index 1, which is white in colorIds below.
            			int widgetColor = pref.getInt("WidgetColor",0);
            			int widgetTransparent = pref.getInt("WidgetTransparent",0);
            			int widgetTextColor = pref.getInt("WidgetTextColor",1);

            			// 背景色
            			String strColor = getColorItem(widgetColor, widgetTransparent);
					    // getIdentifier resolves the name at run time and yields 0 when no colour
					    // resource of that name exists.
					    int color = context.getResources().getIdentifier(strColor, "color", "asia.hidamari.tukisio");
						rv.setImageViewResource(R.id.widgetBg, color);

						// widgetTextColor indexes this array directly, so the stored value must
						// lie in 0..7, in the same order as the colour names in getColorItem.
						int[] colorIds = new int[]{Color.BLACK,Color.WHITE,Color.RED,Color.GREEN,Color.BLUE,Color.YELLOW,Color.CYAN,Color.MAGENTA};
						rv.setTextColor(R.id.widget_gensho, colorIds[widgetTextColor]);
						rv.setTextColor(R.id.widget_geturei, colorIds[widgetTextColor]);
						rv.setTextColor(R.id.widget_sio, colorIds[widgetTextColor]);

            			DatabaseHelper helper = new DatabaseHelper(context, true);
            		    SQLiteDatabase sdb;
            		    // If the database cannot be opened, the method returns before
            		    // updateAppWidget, and the widgets keep showing their previous views.
            		    try {
            		    	sdb = helper.getReadableDatabase();
            		    } catch (SQLiteException e) {
            		    	return;
            		    }

            			String strGeturei = null;
            			String strGensho = null;
            			String strBiko = null;
            			String strSio = null;
            			String strIcon = null;
            			
            			// 該当月齢のクエリデータをウィジェットに流す
            			String sqlstr = "select Ymd, Geturei, Jikoku, Gensho, Biko, Sio, 'moon'||substr('000'||GetureiImg,-3,3) Icon"
            				          + " from v_geturei" 
            				          + " where Ymd = ? ";
            		    // Icon is built in SQL by prefixing GetureiImg with 000 and keeping the
            		    // last three characters, so 7 becomes moon007 and 123 becomes moon123, a
            		    // name later looked up as a drawable.
            		    Cursor c = sdb.rawQuery(sqlstr, new String[]{dtformat.format(new Date())});
            		    // Only the first row is read. With no row for today every string stays
            		    // null, the moon-age and phase texts fall back to empty through chkNull,
            		    // and the icon is left unchanged.
            		    c.moveToNext();
            		    if (c.getCount() > 0) {
            		    	strGeturei = c.getString(c.getColumnIndex("Geturei"));
            		    	strGensho = c.getString(c.getColumnIndex("Gensho"));
            		    	strBiko = c.getString(c.getColumnIndex("Biko"));
            		    	strSio = c.getString(c.getColumnIndex("Sio"));
            		    	strIcon = c.getString(c.getColumnIndex("Icon"));
            		    }
            		    c.close();
            			sdb.close();

            			rv.setTextViewText(R.id.widget_geturei, "月齢 " + chkNull(strGeturei));
            			rv.setTextViewText(R.id.widget_gensho, chkNull(strGensho) + " " + chkNull(strBiko));
            			rv.setTextViewText(R.id.widget_sio, strSio);
            			if (strIcon != null) {
							rv.setImageViewResource(R.id.widget_icon , context.getResources().getIdentifier( strIcon, "drawable", context.getPackageName() ));
            			}

            			// Updating by ComponentName pushes the same views to every instance of
            			// this provider, not only to the ids passed to onUpdate.
            			ComponentName cn = new ComponentName(context, TukisioWidget.class);  
            			appWidgetManager.updateAppWidget(cn, rv); 

            		}
            	});
			}
		});
		thread.start();
	}

	
	 /**
	  * 背景色画像ファイル名の取得
	  * @param color
	  * @param trans
	  * @return
	  */
	 private String getColorItem(int color, int trans) {
		String[] str_colors = {"black","white","red","green","blue","yellow","cyan","magenta"};
		String[] str_transes = {"0","25","50","75","100"};
		 
		// Joins a colour name and a transparency suffix into a resource name, so color 2 and trans
		// 3 give widget_bg_red75. color must be 0..7 and trans 0..4.
		return "widget_bg_" + str_colors[color] + str_transes[trans];
	}
	

	/**
	 * 引数の文字列がnullの場合、空の文字列を戻す
	 * @param target
	 * @return
	 */
	private String chkNull (String target) {
		String result = target;
		// The literal text "null" is blanked as well as a real null, so both show as an empty
		// string.
		if (target == null || target.equals("null")) {
			result = "";
		}			
		return result;
	}
}
