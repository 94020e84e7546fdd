// Stand-in for Baidu Search SDK (not served): asks the place search service (served here by the stand-in
// server's shop list, host api.map.baidu.com) on a worker thread and hands each answer to the listener on the
// main thread.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
    private static final String SERVICE = "http://api.map.baidu.com/place/v2/";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener listener;

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchInCity(final PoiCitySearchOption option) {
        if (option == null || option.city == null || option.keyword == null) {
            return false;
        }
        new Thread("PoiSearch") {
            @Override
            public void run() {
                final PoiResult result = new PoiResult();
                try {
                    JSONObject answer = get("search?query=" + URLEncoder.encode(option.keyword, "UTF-8")
                            + "&region=" + URLEncoder.encode(option.city, "UTF-8") + "&page_num=" + option.pageNum);
                    JSONArray results = answer.optJSONArray("results");
                    if (answer.optInt("status", -1) != 0 || results == null || results.length() == 0) {
                        result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
                    } else {
                        List<PoiInfo> all = new ArrayList<PoiInfo>();
                        for (int i = 0; i < results.length(); i++) {
                            all.add(toPoiInfo(results.getJSONObject(i)));
                        }
                        result.allPoi = all;
                    }
                } catch (Exception e) {
                    Log.i("PoiSearch", "searchInCity: " + e);
                    result.error = SearchResult.ERRORNO.NETWORK_ERROR;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onGetPoiResult(result);
                        }
                    }
                });
            }
        }.start();
        return true;
    }

    public boolean searchPoiDetail(final PoiDetailSearchOption option) {
        if (option == null || option.poiUid == null) {
            return false;
        }
        new Thread("PoiSearch") {
            @Override
            public void run() {
                final PoiDetailResult result = new PoiDetailResult();
                try {
                    JSONObject answer = get("detail?uid=" + URLEncoder.encode(option.poiUid, "UTF-8"));
                    // The detail answer is only checked for a status of 0 and a result object, and
                    // none of its fields are copied, so the PoiDetailResult in this stub carries
                    // just its error code, unlike the Baidu SDK, whose detail result holds the
                    // place's name, address and location.
                    if (answer.optInt("status", -1) != 0 || answer.optJSONObject("result") == null) {
                        result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
                    }
                } catch (Exception e) {
                    Log.i("PoiSearch", "searchPoiDetail: " + e);
                    result.error = SearchResult.ERRORNO.NETWORK_ERROR;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onGetPoiDetailResult(result);
                        }
                    }
                });
            }
        }.start();
        return true;
    }

    public void destroy() {
        listener = null;
    }

    private static PoiInfo toPoiInfo(JSONObject shop) {
        PoiInfo info = new PoiInfo();
        info.uid = shop.optString("uid");
        info.name = shop.optString("name");
        info.address = shop.optString("address");
        info.city = shop.optString("city");
        info.phoneNum = shop.optString("phoneNum");
        info.postCode = shop.optString("postCode");
        info.location = new LatLng(shop.optDouble("lat"), shop.optDouble("lng"));
        return info;
    }

    private static JSONObject get(String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(SERVICE + path).openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        try {
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while (in != null && (n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new JSONObject(out.toString("UTF-8"));
        } finally {
            connection.disconnect();
        }
    }
}
