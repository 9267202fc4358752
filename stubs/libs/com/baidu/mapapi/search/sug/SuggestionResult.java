package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.search.core.Places;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu search SDK's SuggestionResult: places named from the keyword, in the
 * city asked for (Places); RESULT_NOT_FOUND for a blank keyword.
 */
public class SuggestionResult extends SearchResult {

    private List<SuggestionInfo> suggestions;

    SuggestionResult(String city, String keyword) {
        if (keyword == null || keyword.trim().length() == 0) {
            error = ERRORNO.RESULT_NOT_FOUND;
            return;
        }
        suggestions = new ArrayList<SuggestionInfo>();
        for (PoiInfo poi : Places.matching(keyword.trim())) {
            SuggestionInfo info = new SuggestionInfo();
            info.key = poi.name;
            info.city = city;
            info.uid = poi.uid;
            suggestions.add(info);
        }
    }

    public static class SuggestionInfo {
        public String key;
        public String city;
        public String uid;
    }

    public List<SuggestionInfo> getAllSuggestions() {
        return suggestions;
    }
}
