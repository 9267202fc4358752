/*
 * Opens the single SQLite file through OrmLite and creates one table for each model class in
 * TABLES. getInstance is synchronized and keeps only the application context, so all callers share
 * one helper that holds no Activity. An upgrade drops every listed table and creates it again, so
 * stored rows are cleared whenever DATABASE_VERSION rises.
 */
package com.tallanor.helpeach.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.tallanor.helpeach.database.model.ChatMessage;
import com.tallanor.helpeach.database.model.City;
import com.tallanor.helpeach.database.model.SearchHistory;
import com.tallanor.helpeach.database.model.SearchQuestionHistory;
import com.tallanor.helpeach.database.model.SensitiveWord;
import com.tallanor.helpeach.database.model.UnReadQuestionMessage;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * The app's one SQLite database; the DAOs reach it through getInstance.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	private static final String DATABASE_NAME = "helpeach.db";
	/**
	 * Raising this number makes the next open run onUpgrade.
	 */
	private static final int DATABASE_VERSION = 1;
	/**
	 * Both onCreate and onUpgrade walk this array, so a model class gets a table only if it is
	 * listed here.
	 */
	private static final Class<?>[] TABLES = {City.class, SensitiveWord.class, ChatMessage.class,
			UnReadQuestionMessage.class, SearchHistory.class, SearchQuestionHistory.class};

	private static DatabaseHelper instance;

	private DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public static synchronized DatabaseHelper getInstance(Context context) {
		if (instance == null) {
			instance = new DatabaseHelper(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			for (Class<?> table : TABLES) {
				// createTableIfNotExists lets the same loop run safely again after onUpgrade, and
				// skips tables that already exist.
				TableUtils.createTableIfNotExists(connectionSource, table);
			}
		} catch (SQLException e) {
			// SQLException is checked and the override cannot declare it, so it is wrapped to pass
			// through.
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			for (Class<?> table : TABLES) {
				// The true flag ignores errors, so a missing table does not stop the remaining
				// tables from being dropped.
				TableUtils.dropTable(connectionSource, table, true);
			}
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
		onCreate(database, connectionSource);
	}
}
