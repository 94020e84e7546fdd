/*
 * Draws one search result set as markers and routes marker clicks back to result positions.
 * setData stores the result, and addToMap creates a marker for each located result and records it
 * in mOverlayList. zoomToSpan fits the map around those markers, and onMarkerClick maps a clicked
 * marker to its stored index for onPoiClick. The constructor does not register the listener, so
 * clicks arrive only after the caller sets this object as the map's marker click listener.
 */
package com.rensadex.thome.overlayutil;

import android.os.Bundle;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.PoiResult;
import com.rensadex.thome.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 把一次 poi 检索结果画到地图上：每个结果一个标注，标注里存着它在结果中的序号 "index"，
 * 点击标注时把序号交给 onPoiClick。
 */
public class PoiOverlay implements BaiduMap.OnMarkerClickListener {
    private BaiduMap mBaiduMap;
    private PoiResult mPoiResult = null;
    /**
     * Holds only overlays added here. onMarkerClick uses it to ignore markers from elsewhere, and
     * each addToMap call appends to it.
     */
    private List<Overlay> mOverlayList = new ArrayList<Overlay>();

    public PoiOverlay(BaiduMap baiduMap) {
        this.mBaiduMap = baiduMap;
    }

    // 设置数据，可以为 null（还没有检索结果时）
    public void setData(PoiResult poiResult) {
        this.mPoiResult = poiResult;
    }

    public PoiResult getPoiResult() {
        return mPoiResult;
    }

    // 添加标注到地图
    public void addToMap() {
        if (mPoiResult == null || mPoiResult.getAllPoi() == null) {
            return;
        }
        List<PoiInfo> allPoi = mPoiResult.getAllPoi();
        for (int i = 0; i < allPoi.size(); i++) {
            // Skipped results keep their place in the numbering: with three results where the
            // second has no location, the markers carry indexes 0 and 2.
            if (allPoi.get(i).location == null) {
                continue;
            }
            Bundle bundle = new Bundle();
            bundle.putInt("index", i);
            mOverlayList.add(mBaiduMap.addOverlay(new MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_mark))
                    .extraInfo(bundle)
                    .position(allPoi.get(i).location)));
        }
    }

    // 缩放地图，使所有标注都在视野内
    public void zoomToSpan() {
        if (mOverlayList.isEmpty()) {
            return;
        }
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (Overlay overlay : mOverlayList) {
            // Only Marker overlays contribute positions to the bounds.
            if (overlay instanceof Marker) {
                builder.include(((Marker) overlay).getPosition());
            }
        }
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
    }

    /**
     * 点击标注时调用，子类覆写
     *
     * @param i 被点击的标注在结果中的序号
     * @return 是否处理了点击
     */
    public boolean onPoiClick(int i) {
        return false;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // A marker without extra info has no index to report, so it is left unhandled too.
        if (!mOverlayList.contains(marker) || marker.getExtraInfo() == null) {
            return false;
        }
        return onPoiClick(marker.getExtraInfo().getInt("index"));
    }
}
