/*
 * Supplies the app's SQLite database by copying a prebuilt file from a zipped asset instead of
 * creating tables. onCreate and onUpgrade only raise createDatabase. When check is true,
 * getWritableDatabase then closes the handle and returns null, which tells the caller to run unzip
 * and open again. unzip overwrites the database file with the first zip entry.
 */
package asia.hidamari.tukisio;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DatabaseHelper extends SQLiteOpenHelper {

	// DBバージョン
	public static final int DATABASE_VERSION = 7;
	// DB名
	private static final String DATABASE_NAME = "tukisio.db";
	// ソースファイル名
	private static final String SRC_DATABASE_NAME = "tukisio.sqlite.zip";

	private final Context context;

	private final File databasePath;
	private boolean createDatabase = false;
	private boolean check = true;

	public DatabaseHelper(Context c, boolean check) {
		super(c, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = c;
		this.databasePath = context.getDatabasePath(DATABASE_NAME);
		this.check = check;
	}

	@Override
	public synchronized SQLiteDatabase getWritableDatabase() {
		SQLiteDatabase database = super.getWritableDatabase();
		if (createDatabase && check) {
			database.close();
			database = null;
		}
		return database;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// データベースを開く。
		super.onOpen(db);
		createDatabase = true;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 再作成
		if (oldVersion != newVersion) {
			createDatabase = true;
		}
	}

	public void unzip() {
		try {
			InputStream is = context.getResources().getAssets().open(SRC_DATABASE_NAME, AssetManager.ACCESS_STREAMING);
			ZipInputStream zis = new ZipInputStream(is);
			ZipEntry ze = null;
			if ((ze = zis.getNextEntry()) != null) {
				FileOutputStream fos = new FileOutputStream(databasePath, false);
				byte[] buf = new byte[1024];
				int size;
				while ( -1 < ( size = zis.read(buf, 0, buf.length) )) {
					fos.write(buf, 0, size);
				}
				fos.close();
				zis.closeEntry();
			}
			zis.close();
			// The flag is cleared whenever nothing throws, even if the zip had no entry; on an
			// exception it stays set.
			createDatabase = false;
		} catch( Exception e ) {
			e.printStackTrace();
		}
	}

}
