package com.telriro.adapter;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Opens the app database. On the first open the database is empty, and the tables and their seed
 * rows are made from the SQL text in assets/zm4.sql.
 */
public class DBManager {
	public static final String DB_NAME = "zm4.db";
	public static final String SQL_FILE = "zm4.sql";
	private Context context;
	private SQLiteDatabase database;

	public DBManager(Context context) {
		this.context = context;
	}

	public void openDatabase() {
		database = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
		// user_version is 0 only before the tables exist.
		if (database.getVersion() == 0) {
			createTables();
		}
	}

	/**
	 * Runs every statement of the SQL file in one transaction. Statements end with ';' at the end
	 * of a line.
	 */
	private void createTables() {
		try {
			InputStream is = context.getAssets().open(SQL_FILE);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = is.read(buf)) != -1) {
				bos.write(buf, 0, len);
			}
			is.close();
			String[] sqls = bos.toString("UTF-8").split(";[ \t]*\r?\n");
			database.beginTransaction();
			try {
				for (String sql : sqls) {
					if (sql.trim().length() > 0) {
						database.execSQL(sql);
					}
				}
				database.setVersion(1);
				database.setTransactionSuccessful();
			} finally {
				database.endTransaction();
			}
		} catch (IOException e) {
			Log.i("DBManager", "can not read " + SQL_FILE);
		}
	}

	public SQLiteDatabase getDatabase() {
		return database;
	}

	public void closeDatabase() {
		database.close();
	}
}
