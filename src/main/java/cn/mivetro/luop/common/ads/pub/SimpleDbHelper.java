/*
 * Opens the "fxCommonAds" SQLite database at version 2 and creates one table each for AppRecommend
 * and PushMsg, using SQL that DBTool builds. Any upgrade drops both tables and recreates them, so
 * stored rows are discarded, not migrated.
 */
package cn.mivetro.luop.common.ads.pub;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.mivetro.android.tools.db.DBTool;
import cn.mivetro.android.tools.log.Log;
import cn.mivetro.luop.common.ads.pojo.db.AppRecommend;
import cn.mivetro.luop.common.ads.pojo.db.PushMsg;

public class SimpleDbHelper extends SQLiteOpenHelper {
	private static String DBNAME = "fxCommonAds";

	public static final String TABLE_NAME_PRE = "TB_";

	public static final int DB_VERSION = 2;

	private Context context;

	public SimpleDbHelper(Context context) {
		super(context, DBNAME, null, DB_VERSION);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		Log.i("update database...oldVersion:" + oldVersion + ",newVersion:" + newVersion);
		// Drop runs before create. Both helpers catch and log SQLException, so a failed statement
		// does not abort onUpgrade.
		dropTable(db);
		createTable(db);
	}

	private void dropTable(SQLiteDatabase db) {
		Log.i("drop tables...");
		try {
			// Both statements share one try, so a failure here skips the second DROP.
			db.execSQL("DROP TABLE " + getTableName(AppRecommend.class));
			
			db.execSQL("DROP TABLE " + getTableName(PushMsg.class));
			
		} catch (SQLException e) {
			Log.e(e);
		}
	}

	private void createTable(SQLiteDatabase db) {
		Log.i("create tables...");
		try {
			DBTool dbTool = DBTool.getInstance(this, context, DB_VERSION);
			db.execSQL(dbTool.buildCreateTableSQL(AppRecommend.class));
			
			db.execSQL(dbTool.buildCreateTableSQL(PushMsg.class));
			
		} catch (SQLException e) {
			Log.e(e);
		}
	}

	public static String getTableName(Class<?> clazz) {
		// Example: PushMsg.class gives "TB_PushMsg", and a null class gives null.
		return clazz != null ? TABLE_NAME_PRE + clazz.getSimpleName() : null;
	}


}
