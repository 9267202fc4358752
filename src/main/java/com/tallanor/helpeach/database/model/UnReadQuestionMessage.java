package com.tallanor.helpeach.database.model;

import com.j256.ormlite.field.DatabaseField;

/**
 * The unread marker of one question, keyed by question_id.
 */
public class UnReadQuestionMessage {

	/**
	 * question_id is the primary key, so each question has at most one unread row.
	 */
	@DatabaseField(id = true)
	private String question_id;

	@DatabaseField
	private String message;

	public void setQuestion_id(String question_id) {
		this.question_id = question_id;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
