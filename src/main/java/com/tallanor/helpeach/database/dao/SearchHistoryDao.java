/*
 * Keeps the most recent search keys, at most five, each stored with the time it was saved, through
 * ORMLite's RuntimeExceptionDao. insert stamps the current time and passes the entry to create.
 * When the table is full, create evicts the oldest entry, which queryFirst finds by saveTime.
 * clear empties the history.
 */
package com.tallanor.helpeach.database.dao;

import android.content.Context;

import com.tallanor.helpeach.database.DatabaseHelper;
import com.tallanor.helpeach.database.model.SearchHistory;
import com.tallanor.helpeach.utils.Logger;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.util.List;

public class SearchHistoryDao {

	private static SearchHistoryDao mInstance;
	private DatabaseHelper mHelper;
	private Dao<SearchHistory, String> mDao;
	private RuntimeExceptionDao<SearchHistory, String> mRunDao;
	
	private SearchHistoryDao(Context context) throws SQLException {
		if (mHelper == null) {
			mHelper = DatabaseHelper.getInstance(context);
		}
		if (mDao == null) {
			mDao = mHelper.getDao(SearchHistory.class);
			mRunDao = mHelper.getRuntimeExceptionDao(SearchHistory.class);
		}
	}

	/**
	 * The first call builds the instance. If construction fails, null is returned and the next
	 * call tries again.
	 */
	public static SearchHistoryDao getInstance(Context context) {
		if (mInstance == null) {
			try {
				mInstance = new SearchHistoryDao(context);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return mInstance;
	}
	
	public void insert(String key) {
		SearchHistory his = new SearchHistory();
		his.setKey(key);
		// saveTime is in epoch milliseconds and is also the key that decides which entry is
		// evicted.
		his.setSaveTime(System.currentTimeMillis());
		Logger.d(this, "搜索记录插入：" + create(his));
	}
	
	private int create(SearchHistory history) {
		// The check only fires when the count is exactly 5, so the table never grows past that
		// through this path. A key already stored is only updated, so nothing is evicted for it.
		if (mRunDao.countOf() == 5 && !mRunDao.idExists(history.getKey())) {
			mRunDao.delete(queryFirst());
		}
		// createOrUpdate overwrites a stored key with the new save time, and insert logs the
		// number of lines changed.
		return mRunDao.createOrUpdate(history).getNumLinesChanged();
	}

	public SearchHistory queryFirst() {
		SearchHistory his = null;
		try {
			// Sorting by saveTime ascending makes the first row the oldest. An empty table or a
			// failed query gives null.
			his = mRunDao.queryBuilder().orderBy("saveTime", true).queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return his;
	}
	
	/**
	 * No ordering is applied.
	 */
	public List<SearchHistory> queryForAll() {
		return mRunDao.queryForAll();
	}
	
	public void clear() {
		try {
			// The DeleteBuilder has no where clause, so every row is removed.
			DeleteBuilder<SearchHistory, String> db = mRunDao.deleteBuilder();
			mRunDao.delete(db.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
