// Stand-in for Baidu Search SDK (not served): the answer of an indoor search (never made here).
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiIndoorResult extends SearchResult {
}
