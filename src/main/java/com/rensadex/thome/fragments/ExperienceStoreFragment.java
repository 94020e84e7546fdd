/*
 * Finds stores matching keyWord near the device and shows them as Baidu map markers with name
 * labels and as a list. Location flows in a chain: WeatherPermission registers network location
 * updates, and the first fix calls search. Search's Baidu location client reports the city, which
 * starts a city POI search answered in onGetPoiResult. That callback replaces the map overlays,
 * rebuilds overlayOptionsList, stores mPoiResult and sets a new list adapter. The zoom listener
 * set in onCreateView shares mPoiResult, overlayOptionsList and labelsShown with it to add or drop
 * labels. mPoiSearch must exist from onCreate, and the map from onCreateView, before any result
 * arrives.
 */
package com.rensadex.thome.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchOption;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.rensadex.thome.HomeActivity;
import com.rensadex.thome.R;
import com.rensadex.thome.overlayutil.PoiOverlay;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as the result listener of its own PoiSearch in onCreate, so all POI search
 * answers come back to the methods below.
 */
public class ExperienceStoreFragment extends Fragment implements OnGetPoiSearchResultListener {
    private TextView textView;
    SharedPreferences mPreferences;
    SharedPreferences.Editor mEditor;
    private MapView mapView = null;
    private BaiduMap mBaiduMap = null;
    private ListView listView;
    private ListAdapter listItemAdapter;
    /**
     * POIs of the last successful search, handed to the list adapter by reference.
     */
    private List<PoiInfo> list;
    private PoiSearch mPoiSearch = null;
    /**
     * Last successful result, kept so the zoom listener can redraw its markers after clearing the
     * map; null until the first result arrives.
     */
    private PoiResult mPoiResult;
    /**
     * One text label per POI of the last result, rebuilt on each result and added to the map only
     * at close zoom.
     */
    private List<OverlayOptions> overlayOptionsList;
    // Whether the labels of overlayOptionsList are on the map now.
    private boolean labelsShown;
    private static final String keyWord = "荣泰按摩椅";  // 搜索关键字
    /**
     * Top margin in pixels for the title, read from preferences with a default of 0, so a missing
     * value leaves no gap.
     */
    private int sHeight;
    /**
     * Saved in onCreateView and only read for logging in onHiddenChanged.
     */
    private Context context;
    private Fragment fragment;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Log.i("ExperienceStoreFragment", "onCreate: "+getActivity());
        super.onCreate(savedInstanceState);
        // Created here, before any view or search exists, so onPoiClick and the location callback
        // can always reach it; released in onDestroy.
        mPoiSearch = PoiSearch.newInstance();
        mPoiSearch.setOnGetPoiSearchResultListener(this);
        // Created once; each result clears and refills this same list instead of replacing it.
        overlayOptionsList = new ArrayList<>();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.i("ExperienceStoreFragment", "onCreateView: "+getActivity());
        View view = inflater.inflate(R.layout.experiencestore,container,false);
        mapView = (MapView) view.findViewById(R.id.MapView_baidu);
        listView = (ListView)view.findViewById(R.id.tiyandian_listview);
        textView = (TextView) view.findViewById(R.id.TextView_bottom);
        mBaiduMap = mapView.getMap();
        mPreferences = getActivity().getSharedPreferences("thome",Context.MODE_APPEND);
        sHeight = mPreferences.getInt("sHeight",0);
        TextView store_title = (TextView) view.findViewById(R.id.store_title);
        // The cast requires the title's parent to be a LinearLayout, or a ClassCastException is
        // thrown.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) store_title.getLayoutParams();
        params.setMargins(0,sHeight,0,0);
        store_title.setLayoutParams(params);
        mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus, int i) {

            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                Log.i("okmijnuhby", "onMapStatusChangeFinish: "+mapStatus.zoom);
                // At zoom 13.5 or closer the name labels from the last search are added, once.
                // Further out the map is cleared and only the markers of mPoiResult are redrawn,
                // so the labels disappear.
                if (mapStatus.zoom >= 13.5){
                    if (!labelsShown) {
                        mBaiduMap.addOverlays(overlayOptionsList);
                        labelsShown = true;
                    }
                }else{
                    mBaiduMap.clear();
                    labelsShown = false;
                    // A new overlay also becomes the marker click listener, so taps map to indexes
                    // in the redrawn result; with zoom 14 the branch above adds labels, with zoom
                    // 12 this one strips them.
                    PoiOverlay overlay = new MyPoiOverlay(mBaiduMap);
                    mBaiduMap.setOnMarkerClickListener(overlay);
                    overlay.setData(mPoiResult);
                    overlay.addToMap();
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Every row tap only shows a toast; the row's POI is not used.
                Toast.makeText(getActivity(), "暂未开放", Toast.LENGTH_SHORT).show();

            }
        });


//隐藏百度地图底下图标
        View child = mapView.getChildAt(1);
        if (child!= null && (child instanceof ImageView || child instanceof ZoomControls)) {
            child.setVisibility(View.INVISIBLE);
        }
// 隐藏缩放控件
        mapView.showZoomControls(false);

        // Both captured only so onHiddenChanged can log them.
        context = getActivity();
        fragment = getTargetFragment();
        return view;
    }

    @Override
    public void onGetPoiResult(PoiResult poiResult) {
        Log.i("baidumap", "onGetPoiResult: "+poiResult.error);
        // A not-found answer shows a toast and returns, leaving the earlier markers, labels and
        // list in place; errors other than NO_ERROR fall through with no effect.
        if (poiResult == null || poiResult.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
            Toast.makeText(getActivity(), "未找到结果", Toast.LENGTH_LONG) .show();
            return;
        }
        if (poiResult.error == SearchResult.ERRORNO.NO_ERROR) {
            if (poiResult != null && poiResult.getAllPoi() != null) {
                Log.i("获取poi检索结果查询数", "onGetPoiResult: "+poiResult.getAllPoi().size());
                // Clearing the map drops the old labels too, so labelsShown is reset and the next
                // zoom to 13.5 or closer adds the new ones.
                mBaiduMap.clear();
                labelsShown = false;
                if (!overlayOptionsList.isEmpty()){
                    overlayOptionsList.clear();
                }
                for (PoiInfo poiInfo : poiResult.getAllPoi()){
                    Log.i("获取poi检索结果", "onGetPoiResult: "+ poiInfo.city);
                    Log.i("获取poi检索结果", "onGetPoiResult: "+ poiInfo.name);
                    Log.i("获取poi检索结果", "onGetPoiResult: "+ poiInfo.address);
                    Log.i("获取poi检索结果", "onGetPoiResult: "+ poiInfo.postCode);
                    Log.i("获取poi检索结果", "onGetPoiResult: "+ poiInfo.phoneNum);
                    // Each label sits at its POI's coordinates and shows its name.
                    LatLng llText = new LatLng(poiInfo.location.latitude , poiInfo.location.longitude);
                    OverlayOptions ooText = new TextOptions().fontSize(10).bgColor(getActivity().getColor(R.color.white))
                            .fontSize(40).fontColor(getActivity().getColor(R.color.black)).text(poiInfo.name)
                            .position(llText);
                    overlayOptionsList.add(ooText);
                }
                // Stored before drawing so a later zoom-out can redraw exactly these markers.
                mPoiResult = poiResult;
                PoiOverlay overlay = new MyPoiOverlay(mBaiduMap);
                // The overlay is the click listener, so a marker tap reaches
                // MyPoiOverlay.onPoiClick with that POI's index.
                mBaiduMap.setOnMarkerClickListener(overlay);
                overlay.setData(poiResult);
                overlay.addToMap();
                // Fits the view to all markers; whatever zoom this ends at is then handled by the
                // status listener, which adds labels or redraws plain markers.
                overlay.zoomToSpan();
                list =  poiResult.getAllPoi();
                // A new adapter per result, so the list always mirrors the latest POIs.
                listItemAdapter = new ListAdapter(list);
                listView.setAdapter(listItemAdapter);
                listItemAdapter.notifyDataSetChanged();
            }
        }
    }
    //poi搜索详情结果
    @Override
    public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
        // A detail result is only logged, and nothing on screen changes.
        if (poiDetailResult.error == SearchResult.ERRORNO.NO_ERROR){
            Log.i("ajsfhdgjasknfbkash", "onGetPoiDetailResult: ");
        }
    }

    //室内地点信息搜索结果
    @Override
    public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // MapView follows the fragment lifecycle only through these forwarded calls.
        mapView.onResume();
    }

    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Release the map and the search object before the fragment is torn down.
        mapView.onDestroy();
        // After destroy no further search answers are delivered to this fragment.
        mPoiSearch.destroy();
        super.onDestroy();
    }

// 地图搜索地点
    private class MyPoiOverlay extends PoiOverlay {

        public MyPoiOverlay(BaiduMap baiduMap) {
            super(baiduMap);
        }


        @Override
        public boolean onPoiClick(int index) {
            // The index refers to the result held by this overlay, which is the one passed to
            // setData.
            super.onPoiClick(index);
            PoiInfo poi = getPoiResult().getAllPoi().get(index);
            // Starts a detail search by the POI's uid; its answer goes to onGetPoiDetailResult.
            mPoiSearch.searchPoiDetail((new PoiDetailSearchOption())
                    .poiUid(poi.uid));
            // Returning true marks the marker click as handled.
            return true;
        }
    }

    /**
     * Starts a location client on a new thread. Its first address fix stops it, stores city and
     * district and starts a city search for keyWord, first page only. Exceptions here are only
     * printed.
     */
    public void search(Location location) {
        new Thread(){
            @Override
            public void run() {
                try {
                    //定位 初始化
                    final LocationClient mLocationClient = new LocationClient(getActivity());
                    LocationClientOption mLocationClientOption = new LocationClientOption();

                    mLocationClientOption.setIsNeedAddress(true);
                    mLocationClient.setLocOption(mLocationClientOption);

                    // The client starts before its listener is registered; the listener is added
                    // right after on the same thread.
                    mLocationClient.start();
                    mLocationClient.registerLocationListener(new BDAbstractLocationListener() {
                        @Override
                        public void onReceiveLocation(BDLocation bdLocation) {
                            //地址信息
                            String addrStr = bdLocation.getAddrStr();
                            //国家
                            String country= bdLocation.getCountry();
                            //省
                            String province= bdLocation.getProvince();
                            //城市
                            String city = bdLocation.getCity();
                            //县城
                            String county = bdLocation.getDistrict();
                            //街道
                            String street = bdLocation.getStreet();
                            Log.i("baidu_come_in", "onReceiveLocation: "+city);
                            // Stopping on the first fix means each call to search produces at most
                            // one city search.
                            mLocationClient.stop();
                            // City and district go through DeviceFragment's static editor, and
                            // commit writes them synchronously.
                            DeviceFragment.sharedPreferenceseditor.putString("CITY",bdLocation.getCity());
                            DeviceFragment.sharedPreferenceseditor.putString("TOWN",bdLocation.getDistrict());
                            DeviceFragment.sharedPreferenceseditor.commit();
                            // Only page 0 is requested; its answer arrives in onGetPoiResult.
                            mPoiSearch.searchInCity((new PoiCitySearchOption()).city(city).keyword(keyWord).pageNum(0));
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();

    }

    public int getStatusBarHeight() {
        // The top of the window's visible frame is taken as the status bar height, in pixels.
        Rect rectangle = new Rect();
        getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(rectangle);
        int statusBarHeight = rectangle.top;
        Log.i("statusBarHeight=", "statusBarHeight="+statusBarHeight+"---bottomHeight="+rectangle.bottom);
        return statusBarHeight;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }


    // 天气权限
    public void WeatherPermission(LocationManager locationManager) {
        // With no activity attached nothing happens, since the permission checks and toast need
        // it.
        if (getActivity() != null) {
            // Only the network provider is used; when it is off, a toast asks the user to turn on
            // location.
            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                // Both fine and coarse location must be granted; if either is missing this method
                // does nothing and requests nothing.
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    //网络定位
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 100, 100, new LocationListener() {
                        @SuppressLint({"LogConditional", "MissingPermission"})
                        @Override
                        public void onLocationChanged(Location location) {
                            Log.i("baidu_come_in", "onLocationChanged: ");
                            // The store search starts before the listener is removed, so each
                            // registration triggers one search.
                            search(location);//门店查询
                            // Removal needs only one of the two permissions, while registration
                            // above needed both.
                            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                                locationManager.removeUpdates(this);//关闭监听
                            }
                        }

                        @Override
                        public void onStatusChanged(String s, int i, Bundle bundle) {
                            Log.i("baidu_come_in", "onStatusChanged: ");
                        }

                        @Override
                        public void onProviderEnabled(String provider) {
                            Log.i("baidu_come_in", "onProviderEnabled: ");
                        }

                        @Override
                        public void onProviderDisabled(String provider) {
                            Log.i("baidu_come_in", "onProviderDisabled: ");
                        }
                    });
                }
            } else {
                Toast.makeText(getActivity(), "请检查手机位置信息是否开启", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * 权限申请返回结果
     *
     * @param requestCode  请求码
     * @param permissions  权限数组
     * @param grantResults 申请结果数组，里面都是int类型的数
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        switch (requestCode) {
            // Only request code 1285 is handled; the provider is checked again and
            // WeatherPermission repeats the permission checks itself.
            case 1285:
                if (HomeActivity.locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    WeatherPermission(HomeActivity.locationManager);
                }else {
                    Toast.makeText(getActivity(), "请检查手机位置信息是否开启", Toast.LENGTH_LONG).show();
                }
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }
    //地址列表适配器
    private class ListAdapter extends BaseAdapter {

        private LayoutInflater layoutInflater;
        /**
         * The adapter keeps the reference it is given, so it shows the same list object the
         * fragment stores in list.
         */
        private List<PoiInfo> list;

        public ListAdapter(List<PoiInfo> list) {
            Log.i("listadpter", "listadpter: 123123");
            layoutInflater = LayoutInflater.from(getActivity());
            this.list = list;
        }


        @Override
        public int getCount() {
            Log.i("listadpter", "getCount: 123123");
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            Log.i("listadpter", "getItem: 123123");
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position doubles as its id.
            return i;

        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            holder holde;
            // A new row is inflated and its holder stored in the tag; recycled rows reuse the
            // holder, so findViewById runs once per row view.
            if (view == null) {
                view = layoutInflater.inflate(R.layout.experiencestore_item, viewGroup, false);
                holde = new holder();
                holde.textView_name = (TextView) view.findViewById(R.id.text_name_);
                holde.textView_address = (TextView) view.findViewById(R.id.text_address_);
                view.setTag(holde);
            } else {
                holde = (holder) view.getTag();
            }
            // Each row shows the POI's name and address.
            holde.textView_name .setText(list.get(i).name);
            holde.textView_address.setText(list.get(i).address);
            return view;
        }
    }

    /**
     * Caches the two text views of a row so recycled rows skip the lookups.
     */
    class holder {
        TextView textView_name, textView_address;
    }

    @Override
    @SuppressLint("ResourceType")
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.i("ExperienceStoreFragment", "onHiddenChanged: "+hidden);
        Log.i("ExperienceStoreFragment", "onHiddenChanged: "+getActivity());
        Log.i("ExperienceStoreFragment", "onHiddenChanged: "+context);
        Log.i("ExperienceStoreFragment", "onHiddenChanged: "+fragment);
        // Sets the bottom text view's height from HomeActivity.height on every hide or show, which
        // requires onCreateView to have run.
        textView.setHeight(HomeActivity.height);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Only logs the visibility change; nothing else depends on it.
        super.setUserVisibleHint(isVisibleToUser);
        Log.i("ExperienceStoreFragment", "setUserVisibleHint: "+isVisibleToUser);
    }
}
