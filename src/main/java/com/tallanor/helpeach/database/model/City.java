/*
 * Maps one row of the city table and builds it from a server CityInfo by copying four values; the
 * province, pinyin, short pinyin and letter fields are filled afterwards through their setters.
 */
package com.tallanor.helpeach.database.model;

import com.tallanor.helpeach.network.resp.GetOpenCityResp;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * One city of the city table; passed between screens as the "city" extra.
 */
@DatabaseTable(tableName = "city")
public class City implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The city code is the table's primary key, so it must be set, and must differ between cities,
	 * before a row is stored.
	 */
	@DatabaseField(id = true)
	private String cityCode;

	/**
	 * The Java field is cityName but the column is "name", so raw queries and where clauses must
	 * use "name".
	 */
	@DatabaseField(columnName = "name")
	private String cityName;

	@DatabaseField
	private String provinceName;

	@DatabaseField
	private String pinyin;

	@DatabaseField
	private String shortPinyin;

	@DatabaseField
	private String letter;

	@DatabaseField
	private boolean isOpen;

	@DatabaseField
	private boolean isHot;

	public City() {
	}

	/**
	 * Copies only code, name and the open and hot flags; provinceName, pinyin, shortPinyin and
	 * letter stay null until set.
	 */
	public City(GetOpenCityResp.CityInfo info) {
		this.cityCode = info.getCity_code();
		this.cityName = info.getName();
		this.isOpen = info.is_open();
		this.isHot = info.is_hot();
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public void setShortPinyin(String shortPinyin) {
		this.shortPinyin = shortPinyin;
	}

	public void setLetter(String letter) {
		this.letter = letter;
	}

	public boolean isOpen() {
		return isOpen;
	}
}
