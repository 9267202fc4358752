/*
 * Keeps up to five recent search keywords in the local database, one row per keyword, through a
 * lazily created singleton that wraps the ORMLite DAOs from DatabaseHelper. insert stamps a
 * keyword with the current time and passes it to create, which removes the oldest row found by
 * queryFirst before a new keyword is added. queryForAll reads the whole table and clear wipes it.
 */
package com.tallanor.helpeach.database.dao;

import android.content.Context;

import com.tallanor.helpeach.database.DatabaseHelper;
import com.tallanor.helpeach.database.model.SearchQuestionHistory;
import com.tallanor.helpeach.utils.Logger;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.util.List;

public class SearchQuestionHistoryDao {
	private static SearchQuestionHistoryDao mInstance;

	private DatabaseHelper mHelper;
	private Dao<SearchQuestionHistory, String> mDao;
	private RuntimeExceptionDao<SearchQuestionHistory, String> mRunDao;

	private SearchQuestionHistoryDao(Context context) throws SQLException {
		if (mHelper == null) {
			mHelper = DatabaseHelper.getInstance(context);
		}
		if (mDao == null) {
			mDao = mHelper.getDao(SearchQuestionHistory.class);
			mRunDao = mHelper.getRuntimeExceptionDao(SearchQuestionHistory.class);
		}
	}

	/**
	 * Builds the single instance on first call; if the DAO lookup throws SQLException, the stack
	 * trace is printed, null is returned and a later call tries again.
	 */
	public static SearchQuestionHistoryDao getInstance(Context context) {
		if (mInstance == null) {
			try {
				mInstance = new SearchQuestionHistoryDao(context);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return mInstance;
	}

	/**
	 * The save time is what queryFirst sorts on to find the oldest entry; the logged value is the
	 * number of rows create changed.
	 */
	public void insert(String key) {
		SearchQuestionHistory his = new SearchQuestionHistory();
		his.setKey(key);
		his.setSaveTime(System.currentTimeMillis());
		Logger.d(this, "搜索记录插入：" + create(his));
	}

	private int create(SearchQuestionHistory history) {
		// 记录达到5条且是新的关键字时 先删掉最早的一条 再创建新的记录
		if (mRunDao.countOf() == 5 && !mRunDao.idExists(history.getKey())) {
			mRunDao.delete(queryFirst());
		}
		// createOrUpdate matches on the keyword, so a stored keyword gets a new saveTime instead
		// of a new row; e.g. with five stored keys, inserting one of them again keeps five rows
		// and makes it the newest.
		return mRunDao.createOrUpdate(history).getNumLinesChanged();
	}

	/**
	 * Sorts by saveTime ascending and takes the first row, the oldest entry; returns null when the
	 * table is empty or the query throws.
	 */
	public SearchQuestionHistory queryFirst() {
		SearchQuestionHistory history = null;
		try {
			history = mRunDao.queryBuilder().orderBy("saveTime", true).queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return history;
	}

	public List<SearchQuestionHistory> queryForAll() {
		return mRunDao.queryForAll();
	}

	/**
	 * A DeleteBuilder with no where clause matches and deletes every row.
	 */
	public void clear() {
		try {
			DeleteBuilder<SearchQuestionHistory, String> db = mRunDao.deleteBuilder();
			mRunDao.delete(db.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
