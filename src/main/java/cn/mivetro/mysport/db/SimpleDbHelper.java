/*
 * Opens the app's SQLite database, fxrunning.db, at version DB_VERSION through SQLiteOpenHelper.
 * On first creation it calls createTable; when the stored version is older it drops and then
 * recreates, and both of those only log here.
 */
package cn.mivetro.mysport.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.mivetro.android.tools.log.Log;

public class SimpleDbHelper extends SQLiteOpenHelper {

	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on an existing database.
	 */
	public static final int DB_VERSION = 1;// 1开始

	private Context context;

	public SimpleDbHelper(Context context) {
		super(context, "fxrunning.db", null, DB_VERSION);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTable(db);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i("update database...oldVersion:" + oldVersion + ",newVersion:"
				+ newVersion);
		dropTable(db);
		createTable(db);

	}

	/**
	 * 删表
	 * 
	 * @param db
	 */
	private void dropTable(SQLiteDatabase db) {
		Log.i("drop tables...");
	}

	/**
	 * 建表
	 * 
	 * @param db
	 */
	private void createTable(SQLiteDatabase db) {
		Log.i("create tables...");

	}
	
}
