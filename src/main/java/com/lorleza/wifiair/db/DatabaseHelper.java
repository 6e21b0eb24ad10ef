/*
 * Owns the app's one SQLite database file. getInstance opens it writable a single time, and
 * getDatabase hands that connection to every caller. When the file is first created, onCreate runs
 * the CREATE statements of five table schemas, while an upgrade only writes a log line.
 */
package com.lorleza.wifiair.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lorleza.wifiair.app.AppContext;
import com.lorleza.wifiair.utils.LogUtils;

public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "wifiair.db";
	private static final int FIRST_VERSION = 1;
	private static DatabaseHelper instance = null;
	/**
	 * Set only inside getInstance, so getDatabase returns null until getInstance has run once;
	 * BaseDao keeps this order by calling getInstance().getDatabase().
	 */
	private static SQLiteDatabase writableDatabase = null;

	private DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, FIRST_VERSION);
	}

	public synchronized static DatabaseHelper getInstance() {
		if (null == instance) {
			synchronized (DatabaseHelper.class) {
				if (null == instance) {
					instance = new DatabaseHelper(AppContext.getInstance());
					writableDatabase = instance.getWritableDatabase();
				}
			}
		}
		return instance;
	}

	public static SQLiteDatabase getDatabase() {
		return writableDatabase;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(BigSceneTableSchema.createSql());
		db.execSQL(SmallSceneTableSchema.createSql());
		db.execSQL(MPTableSchema.createSql());
		db.execSQL(ExtraTableSchema.createSql());
		db.execSQL(BaseTableSchema.createSql());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// No tables are changed on upgrade, and the version passed to the constructor is fixed at
		// 1.
		LogUtils.logDebug(getClass(), "Upgrading database from version "
				+ oldVersion + " to " + newVersion + ".");
	}

}
