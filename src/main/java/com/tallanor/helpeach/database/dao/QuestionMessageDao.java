/*
 * Records which questions have an unread message, using the UnReadQuestionMessage table and an
 * ORMLite Dao that one shared instance holds. add stores a message for a question,
 * hasUnReadMessage reports whether any row has that question_id, and delete removes a row by id.
 * Errors are printed and swallowed, so a failed lookup reads as no unread message.
 */
package com.tallanor.helpeach.database.dao;

import android.content.Context;

import com.tallanor.helpeach.database.DatabaseHelper;
import com.tallanor.helpeach.database.model.UnReadQuestionMessage;
import com.tallanor.helpeach.ott.QuestionMessageBean;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

public class QuestionMessageDao {

	private static QuestionMessageDao mInstance;
	private static Dao<UnReadQuestionMessage, String> mDao;

	private QuestionMessageDao(Context context) throws SQLException {
		if (mDao == null) {
			mDao = DatabaseHelper.getInstance(context).getDao(UnReadQuestionMessage.class);
		}
	}

	public static synchronized QuestionMessageDao getInstance(Context context) {
		if (mInstance == null) {
			try {
				mInstance = new QuestionMessageDao(context);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return mInstance;
	}

	public boolean hasUnReadMessage(String question_id) {
		try {
			// Any matching row counts: for example, two stored messages for one question still
			// give true.
			List<UnReadQuestionMessage> list = mDao.queryBuilder()
					.where()
					.eq("question_id", question_id)
					.query();
			if (list != null && list.size() > 0)
				return true;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	public void add(QuestionMessageBean bean) {
		UnReadQuestionMessage msg = new UnReadQuestionMessage();
		msg.setMessage(bean.getMessage());
		msg.setQuestion_id(bean.getQuestion_id());
		try {
			// When a row with the same id already exists, nothing is written.
			mDao.createIfNotExists(msg);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void delete(String question_id) {
		try {
			// The question id is passed as the row id.
			mDao.deleteById(question_id);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
