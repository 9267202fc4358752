/*
 * Manages the city table behind city selection. init reloads the table from a list, and each row
 * gets its pinyin, short pinyin and index letter from CharacterParser. The query methods group
 * cities by letter, match them by prefix, and filter them by open state, hot flag, province or
 * name. One shared instance with a static ORMLite Dao serves every call. A SQLException is printed
 * and swallowed, and depending on the method the caller gets null, false or an empty result.
 */
package com.tallanor.helpeach.database.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.tallanor.helpeach.activity.CitySelectActivity;
import com.tallanor.helpeach.database.DatabaseHelper;
import com.tallanor.helpeach.database.model.City;
import com.tallanor.helpeach.utils.CharacterParser;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CityDao {

	private static CityDao mInstance;
	private static Dao<City, String> mDao;

	private CityDao(Context context) throws SQLException {
		if (mDao == null) {
			mDao = DatabaseHelper.getInstance(context).getDao(City.class);
		}
	}

	public static synchronized CityDao getInstance(Context context) {
		if (mInstance == null) {
			try {
				mInstance = new CityDao(context);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return mInstance;
	}

	/**
	 * 城市数据库初始化
	 */
	public void init(Context context, List<City> data) {
		// The transaction is opened on DatabaseHelper's writable database, and both the delete and
		// the inserts run inside it.
		SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
		db.beginTransaction();
		try {
			// The table is cleared in the same transaction, so a rolled-back reload keeps the old
			// rows. A failed delete is only logged, and the inserts still go ahead.
			mDao.executeRawNoArgs("delete from city");
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// A single parser instance is reused for every city in the list.
		CharacterParser cp = CharacterParser.getInstance();
		try {
			for (City info : data) {
				add(cp, info);
			}
			// The commit is reached only if every add returns normally. add swallows SQLException
			// itself, so only other exceptions roll the reload back.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			db.endTransaction();
		}
	}

	/**
	 * Derives the search fields and stores the city. For example, a pinyin of "beijing" gives the
	 * sort string "B" and the letter "B". createIfNotExists writes nothing when a row with the
	 * same id already exists.
	 */
	public void add(CharacterParser cp, City city) {
		String pinyin = null;
		String shortPinyin = null;
		String sortString = null;
		String letter = null;
		try {
			pinyin = cp.getSelling(city.getCityName());
			shortPinyin = cp.getShortSelling(city.getCityName());
			// The index letter is the first pinyin character in upper case. Anything outside A to
			// Z is grouped under "#", and so is an empty pinyin.
			sortString = pinyin.length() > 0 ? pinyin.substring(0, 1).toUpperCase() : "";

			if (sortString.matches("[A-Z]")) {
				letter = sortString.toUpperCase();
			} else {
				letter = "#";
			}
			city.setPinyin(pinyin);
			city.setLetter(letter);
			city.setShortPinyin(shortPinyin);
			mDao.createIfNotExists(city);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 判断数据库是否需要初始化
	 */
	public boolean isNeedInit() {
		// The default is true, so a failed count reports that the table needs loading.
		boolean isNeed = true;
		try {
			isNeed = mDao.countOf() == 0;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return isNeed;
	}

	/**
	 * Runs one query per entry in CitySelectActivity.LETTERS. The LinkedHashMap keeps that order,
	 * and a letter with no cities maps to an empty list. Any failure returns null instead of a
	 * partial map.
	 */
	public Map<String, List<City>> queryAllByLetter() {
		Map<String, List<City>> resultMap = null;
		List<City> list = null;
		try {
			resultMap = new LinkedHashMap<String, List<City>>();
			for (String letter : CitySelectActivity.LETTERS) {
				list = mDao.queryBuilder()
						.where()
						.eq("letter", letter)
						.query();
				resultMap.put(letter, list);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			resultMap = null;
		}
		return resultMap;
	}

	//模糊查询
	public List<City> queryByKeyword(String key) {
		// Prefix match on name, pinyin or short pinyin: for example, a key of "bj" matches a short
		// pinyin that starts with "bj". The % and _ characters in the key act as wildcards.
		// Returns null on failure.
		List<City> list = null;
		try {
			list = mDao.queryBuilder()
				.where()
				.like("name", key+"%")
				.or()
				.like("pinyin", key+"%")
				.or()
				.like("shortPinyin", key+"%")
				.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	//更新城市的开通状态
	public void updateOpenStatus(String cityCode){
		// Sets isOpen to 1 for every row with the code. No method here turns isOpen back off.
		try{
			mDao.updateRaw("update city set isOpen = 1 where citycode = ?", cityCode);
		}catch (SQLException e){
			e.printStackTrace();
		}
	}

	//查询指定城市是否开通
	public boolean isOpenCity (String cityCode){
		// Looks at the first row with the code. An unknown code or a failed query returns false.
		try{
			City city = mDao.queryBuilder().where().eq("cityCode",cityCode).queryForFirst();
			if(city != null){
				return  city.isOpen();
			}
		}catch (SQLException e){
			e.printStackTrace();
		}
		return false;
	}

	//查询所有开通城市
	public List<City> queryOpenCity(){
		// Returns null on failure, and an empty list when no city is open.
		List<City> openCityList = null;
		try{
			openCityList = mDao.queryBuilder().where().eq("isOpen",true).query();
		}catch (SQLException e){
			e.printStackTrace();
		}
		return openCityList;
	}

	//查询开通城市的所有省份
	public Set<String> queryOpenProvince(List<String> cityLists){
		// Runs one lookup per name, and the set merges cities from the same province. Any failure
		// discards the partial set and returns null.
		Set<String> provinces = new HashSet<String>();
		try{
			for(int i = 0; i < cityLists.size(); i++){
				// Takes the first city row whose name matches. A name with no row adds no province.
				City city = mDao.queryBuilder().where().eq("name",cityLists.get(i)).queryForFirst();
				if (city != null) {
					provinces.add(city.getProvinceName());
				}
			}
		}catch (SQLException e){
			e.printStackTrace();
			provinces = null;
		}
		return provinces;
	}

	//查询省份中已经开通的所有城市
	public Map<String,List<City>> queryCityByProvince (List<String> provinceLists){
		// Maps each province to its open cities, one query per province. A repeated province name
		// overwrites the earlier entry, and the HashMap does not keep the input order.
		Map<String,List<City>> cityMaps = new HashMap<String,List<City>>();
		try{
			for(int i = 0; i < provinceLists.size(); i++){
				cityMaps.put(provinceLists.get(i),mDao.queryBuilder().where().eq("provinceName",provinceLists.get(i)).and().eq("isOpen",true).query());
			}
		}catch (SQLException e){
			e.printStackTrace();
			cityMaps =null;
		}
		return cityMaps;
	}

	//查询所有热门城市
	public List<City> queryHotCity (){
		// Returns null on failure.
		List<City> citys = null;
		try{
			citys = mDao.queryBuilder().where().eq("isHot",true).query();
		}catch (SQLException e){
			e.printStackTrace();
		}
		return citys;
	}

	public List<City> queryCityCode(String cityName){
		// Returns every row whose name equals cityName, or null on failure.
		List<City> citys = null;
		try{
			citys = mDao.queryBuilder().where().eq("name",cityName).query();
		}catch (SQLException e){
			e.printStackTrace();
		}
		return citys;
	}
}
