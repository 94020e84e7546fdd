// Stand-in for Baidu Search SDK (not served): the answer of a detail search for one place.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {
}
