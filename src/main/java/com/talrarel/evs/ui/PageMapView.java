/*
 * Shows a Baidu map where the user can search places by city and keyword, gets live keyword
 * suggestions, and can mark a location. onCreate sets up the map and the POI and suggestion search
 * clients, with this activity as their result listener. If the intent has x and y extras, the map
 * is centered and marked there. currentPoint is shared state: refreshState shows it as a
 * coordinate label and a marker, and the map click listeners are given this activity. The map view
 * and both search clients follow the activity lifecycle through onPause, onResume and onDestroy.
 */
package com.talrarel.evs.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.PoiOverlay;
import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.talrarel.evs.R;

public class PageMapView extends Activity implements OnGetPoiSearchResultListener, OnGetSuggestionResultListener
{
    private MapView mapView;
    private BaiduMap baiduMap;
    private Button searchButton;
    private TextView stateText;

    private PoiSearch poiSearch = null;
    SuggestionSearch suggestionSearch = null;
    private AutoCompleteTextView searchKeyEdit = null;
    private ArrayAdapter<String> suggestionAdapter = null;
    /**
     * Zero-based result page sent with every city search. Only goToNextPage changes it, and it is
     * never reset, so a new search starts from the current page.
     */
    int pageNum = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mapcontrol);
        // 初始化地图
        mapView = (MapView) findViewById(R.id.bmapView);
        baiduMap = mapView.getMap();
        stateText = (TextView) findViewById(R.id.state);
        searchButton = (Button) findViewById(R.id.search);

        // 初始化搜索模块，注册事件监听
        poiSearch = PoiSearch.newInstance();
        poiSearch.setOnGetPoiSearchResultListener(this);

        // 初始化建议搜索模块，注册建议搜索事件监听
        suggestionSearch = SuggestionSearch.newInstance();
        suggestionSearch.setOnGetSuggestionResultListener(this);

        // 当输入关键字变化时，动态更新建议搜索列表
        searchKeyEdit = (AutoCompleteTextView) findViewById(R.id.searchkey);

        /*
         * 当输入关键字变化时，动态更新建议搜索列表
         */
        suggestionAdapter = new ArrayAdapter<String>(
                this,
                android.R.layout.simple_dropdown_item_1line);
        searchKeyEdit.setAdapter(suggestionAdapter);
        initListeners();

        Intent intent = getIntent();

        if (intent.hasExtra("x") && intent.hasExtra("y")) {
            // 当用intent参数时，设置中心点为指定点
            Bundle b = intent.getExtras();
            // LatLng takes latitude first, so y is latitude and x is longitude. For example,
            // x=116.4 and y=39.9 give LatLng(39.9, 116.4).
            LatLng p = new LatLng(b.getDouble("y"), b.getDouble("x"));
            moveToPoint(p);
        }

        searchKeyEdit.addTextChangedListener(new SearchKeyTextWatcher(this));
        /**
         * 发起检索
         */
        searchButton.setOnClickListener(new MapSearchClickListener(this));
    }

    private void moveToPoint(LatLng p)
    {
        // 设置中心点为指定点
        MapStatusUpdate msu = MapStatusUpdateFactory.newLatLngZoom(p, 16.0f);
        baiduMap.setMapStatus(msu);
        addMarker(p);
    }

    private void addMarker(LatLng p)
    {
        // Clearing first removes every overlay, including search results, so only the newest
        // marker from this method stays on the map.
        baiduMap.clear();
        // 构建Marker图标
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);
        // 构建MarkerOption，用于在地图上添加Marker
        OverlayOptions option = new MarkerOptions().position(p).icon(bitmap);
        // 在地图上添加Marker，并显示
        baiduMap.addOverlay(option);
    }

    // 设置地图点击事件和保存按钮监听
    private void initListeners()
    {
        // 地图点击事件处理
        baiduMap.setOnMapClickListener(new MapClickListener(this));
        baiduMap.setOnMapDoubleClickListener(new MapDoubleClickListener(this));
        // The save button field, declared further down, is assigned here during onCreate.
        saveScreenButton = (Button) findViewById(R.id.savescreen);
        saveScreenButton.setOnClickListener(new MapSelectConfirmListener(this));
    }

    LatLng currentPoint;
    Button saveScreenButton;

    final void refreshState()
    {
        // stateText can be null if the layout has no state view, in which case nothing is shown or
        // marked.
        if (stateText != null) {
            String str;
            if (currentPoint == null)
                str = "点击、长按、双击地图以获取经纬度和地图状态";
            else {
                // %f prints six decimals, so a longitude of 116.4 appears as 116.400000.
                str = String.format("当前经度： %f 当前纬度：%f", currentPoint.longitude, currentPoint.latitude);
                // addMarker clears the map, so the marker moves instead of piling up.
                addMarker(currentPoint);
            }
            stateText.setText(str);
        }
    }

    @Override
    protected void onPause() {
        // MapView needs the activity's pause, resume and destroy events passed to it.
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mapView.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        mapView.onDestroy();
        // Both search clients are released along with the map.
        poiSearch.destroy();
        suggestionSearch.destroy();
        super.onDestroy();
    }

    /**
     * 按城市和关键字发起POI搜索
     */
    public void searchButtonProcess() {
        EditText editCity = (EditText) findViewById(R.id.city);
        // This finds the same searchkey view that searchKeyEdit holds.
        EditText editSearchKey = (EditText) findViewById(R.id.searchkey);

        // City and keyword are read fresh from the fields on each search. Results arrive later in
        // onGetPoiResult.
        poiSearch.searchInCity((new PoiCitySearchOption())
                .city(editCity.getText().toString())
                .keyword(editSearchKey.getText().toString())

                .pageNum(pageNum));
    }

    /**
     * Advances one page and runs the search again with the current field values.
     */
    public void goToNextPage(View v) {
        pageNum++;
        searchButtonProcess();
    }

    @Override
    public void onGetSuggestionResult(SuggestionResult res) {
        // A null result or an empty suggestion set leaves the existing dropdown unchanged.
        if (res == null || res.getAllSuggestions() == null) {
            return;
        }
        // Replaces the dropdown entries and skips suggestions whose key is null.
        suggestionAdapter.clear();
        for (SuggestionResult.SuggestionInfo info : res.getAllSuggestions()) {
            if (info.key != null)
                suggestionAdapter.add(info.key);
        }
        suggestionAdapter.notifyDataSetChanged();
    }

    /**
     * 获取POI搜索结果，包括searchInCity，searchNearby，searchInBound返回的搜索结果
     * 
     * @param result
     */
    @Override
    public void onGetPoiResult(PoiResult result)
    {
        // A not-found result is ignored without any message, and error codes other than the two
        // handled below also fall through silently.
        if (result == null || result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
            return;
        }
        if (result.error == SearchResult.ERRORNO.NO_ERROR) {
            baiduMap.clear();
            // The overlay is registered as the marker click listener so that taps on result
            // markers reach onPoiClick.
            PoiOverlay overlay = new MapPoiOverlay(baiduMap);
            baiduMap.setOnMarkerClickListener(overlay);
            overlay.setData(result);
            overlay.addToMap();
            overlay.zoomToSpan();

        } else if (result.error == SearchResult.ERRORNO.AMBIGUOUS_KEYWORD) {

            // 当输入关键字在本市没有找到，但在其他城市找到时，返回包含该关键字信息的城市列表
            String strInfo = "在";
            // With suggested cities A and B the toast reads 在A,B,找到结果, keeping the trailing comma.
            for (CityInfo cityInfo : result.getSuggestCityList()) {
                strInfo += cityInfo.city;
                strInfo += ",";
            }
            strInfo += "找到结果";
            Toast.makeText(PageMapView.this, strInfo, Toast.LENGTH_LONG)
                    .show();
        }
    }

    private class MapPoiOverlay extends PoiOverlay {

        public MapPoiOverlay(BaiduMap baiduMap) {
            super(baiduMap);
        }

        @Override
        public boolean onPoiClick(int index) {
            super.onPoiClick(index);
            // index refers to the POI list of the result passed to setData.
            PoiInfo poi = getPoiResult().getAllPoi().get(index);
            // A detail search is started only for POIs that have catering details. The tap counts
            // as handled either way.
            if (poi.hasCaterDetails) {
                poiSearch.searchPoiDetail((new PoiDetailSearchOption())
                        .poiUid(poi.uid));
            }
            return true;
        }
    }

    /**
     * 获取POI详情搜索结果，得到searchPoiDetail返回的搜索结果
     * 
     * @param result
     */
    @Override
    public void onGetPoiDetailResult(PoiDetailResult result)
    {
        // Any error gives a not-found toast, and success shows only a confirmation toast.
        if (result.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(PageMapView.this, "抱歉，未找到结果", Toast.LENGTH_SHORT)
                    .show();
        } else {
            Toast.makeText(PageMapView.this, "成功，查看详情页面", Toast.LENGTH_SHORT)
                    .show();
        }
    }
}
