/*
 * Stores a list of words in the SensitiveWord table through a static ORMLite DAO held by a lazily
 * created singleton. init replaces the stored list inside one SQLite transaction, and
 * quereyAllSensitiveWord reads it back.
 */
package com.tallanor.helpeach.database.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.tallanor.helpeach.database.DatabaseHelper;
import com.tallanor.helpeach.database.model.SensitiveWord;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

public class SensitiveWordsDao {
	private static Dao<SensitiveWord, Integer> mDao;
	private static SensitiveWordsDao mInstance;
	
	private SensitiveWordsDao(Context context) throws SQLException {
		if(mDao == null){
			mDao = DatabaseHelper.getInstance(context).getDao(SensitiveWord.class);
		}
	}

	/**
	 * Synchronized so that concurrent first calls build a single instance; a SQLException leaves
	 * the instance null, and null is returned.
	 */
	public synchronized static SensitiveWordsDao getInstance(Context context) {
		if(mInstance == null){
			try {
				mInstance = new SensitiveWordsDao(context);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return mInstance;
	}
	
	/**
	 * Replaces the whole word list: the old rows are wiped inside the transaction, so a failed
	 * insert rolls back to the old list.
	 */
	public void init(Context context , String[] words){
		SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
		db.beginTransaction();
		try {
			mDao.executeRawNoArgs("delete from SensitiveWord");
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		try {
			// An empty array leaves the table empty once the transaction commits.
			for(String info : words){
				SensitiveWord word = new SensitiveWord();
				word.setWord(info);
				mDao.create(word);
			}
			// Reached only when every create succeeded; when one throws, the early return still
			// passes through finally, which ends the transaction without this mark.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			return ;
		}finally{
			db.endTransaction();
		}
	}
	
	/**
	 * Returns null, not an empty list, when the query throws.
	 */
	public List<SensitiveWord> quereyAllSensitiveWord(){
		List<SensitiveWord> list = null;
		try {
			list = mDao.queryBuilder().query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}
}
