/*
 * Static helpers shared across the app: a selected-date holder and a date formatter, weekday-name
 * localisation, version lookup, month arithmetic, quoting strings with null for empty, and mapping
 * moon-phase, tide and eclipse labels to drawable ids.
 */
package asia.hidamari.tukisio;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Util {
	// 保持すべきグローバル変数
	public static Date dateSelected = null;
	
	// 日付をフォーマットするクラス
	public static final SimpleDateFormat dtformat = new SimpleDateFormat("yyyyMMdd");
	
	
	/**
	 * 日本語変換
	 * @param ymd
	 * @return
	 */
	public static String replaceYoubi(String ymd) {
		// Replaces English weekday abbreviations with single Japanese characters, so it only
		// changes text formatted in an English locale; for example "Mon 3" becomes "月 3".
		return ymd.replace("Mon", "月")
				.replace("Tue", "火")
				.replace("Wed", "水")
				.replace("Thu", "木")
				.replace("Fri", "金")
				.replace("Sat", "土")
				.replace("Sun", "日");
	}
	
	/**
	 * バージョンコードを返す
	 * @param context
	 * @return
	 */
	public static int getVersionCode(Context context) {
	    PackageManager pm = context.getPackageManager();
	    // Stays 0 when the package lookup fails, so callers get 0 instead of an exception.
	    int versionCode = 0;
	    try {
	        PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
	        versionCode = packageInfo.versionCode;
	    } catch (PackageManager.NameNotFoundException e) {
	        e.printStackTrace();
	    }
	    return versionCode;
	}
	
	
	/**
	 * 日付計算
	 * @param targetDt
	 * @param intMonth
	 * @return
	 */
	public static Date calcMonth(Date targetDt, int intMonth) {
		// The returned Date is a new object and targetDt is not modified; a negative intMonth
		// moves backwards.
		Calendar cal = Calendar.getInstance();
		cal.setTime(targetDt);
		// Calendar clamps the day, so the 31st plus one month gives the last day of a shorter
		// month.
		cal.add(Calendar.MONTH, intMonth);
		return cal.getTime();
	}

	
	/**
	 * 空の場合は"null"を返す
	 * @param target
	 * @return
	 */
	public static String checkNull (String target) {
		// Null or empty gives the bare word null, and anything else is wrapped in double quotes,
		// so abc becomes "abc".
		return ((target == null || target.length()==0) ? "null" : "\"" + target +"\"");
	}
		

	/**
	 * 
	 * 文字列を符号の画像ファイルIDに変換する
	 * @param target
	 * @return
	 */
	public static int getImageId(Context context, String target) {
		int result = -1;
		if (target != null && target.length()!=0) {
			String file = "";
			if (target.equals("満月")) {
				file = "cap_mangetu";
			} else if (target.equals("新月")) {
				file = "cap_singetu";
			} else if (target.equals("上弦")) {
				file = "cap_jogen";
			} else if (target.equals("下弦")) {
				file = "cap_kagen";
			} else if (target.equals("大潮")) {
				file = "cap_osio";
			} else if (target.equals("中潮")) {
				file = "cap_chusio";
			} else if (target.equals("小潮")) {
				file = "cap_kosio";
			} else if (target.equals("長潮")) {
				file = "cap_nagasio";
			} else if (target.equals("若潮")) {
				file = "cap_wakasio";
			} else if (target.equals("皆既月食")) {
				file = "cap_kaikigesshoku";
			} else if (target.equals("皆既日食")) {
				file = "cap_kaikinisshoku";
			} else if (target.equals("部分月食")) {
				file = "cap_bubungesshoku";
			} else if (target.equals("部分日食")) {
				file = "cap_bubunnisshoku";
			} else if (target.equals("金環皆既日食")) {
				file = "cap_kinkankaikinisshoku";
			}
			// An empty or null target returns -1 without any lookup. A label outside the list
			// leaves file empty and getIdentifier then yields 0, so callers may see either -1 or
			// 0.
			result = context.getResources().getIdentifier ( file, "drawable", context.getPackageName() );
		}
		return result;
	}
}
