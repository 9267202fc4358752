package com.tallanor.helpeach.database.model;

import com.j256.ormlite.field.DatabaseField;

/**
 * One keyword of the question search history; the keyword is the id, so repeating it only refreshes
 * saveTime.
 */
public class SearchQuestionHistory {

	/**
	 * The keyword is the primary key, so it must not be null, and one row exists per keyword.
	 */
	@DatabaseField(id = true)
	private String key;

	/**
	 * The key cannot change, so this is the only value that a repeated save updates.
	 */
	@DatabaseField
	private long saveTime;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setSaveTime(long saveTime) {
		this.saveTime = saveTime;
	}
}
