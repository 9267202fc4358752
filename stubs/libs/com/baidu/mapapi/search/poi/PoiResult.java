package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * Stand-in for the Baidu search SDK's PoiResult; the stand-in PoiSearch never sends one.
 */
public class PoiResult extends SearchResult {
}
