package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult.ERRORNO;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the Baidu POI search. Plain: the search server is not rebuilt; it searches the
 * places a run or test gave setPlaces (name holding the keyword, in the city) and answers the
 * registered listener later on the main thread, 10 places a page. Nothing in the city but some
 * elsewhere: AMBIGUOUS_KEYWORD with those cities; nothing: RESULT_NOT_FOUND.
 */
public class PoiSearch {
    /**
     * Fixed page size; the SDK takes it from the option's pageCapacity, which defaults to 10.
     */
    private static final int PAGE_SIZE = 10;
    private static final List<PoiInfo> places = new CopyOnWriteArrayList<PoiInfo>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile OnGetPoiSearchResultListener listener;

    /** The places the search knows, replacing those given before. */
    public static void setPlaces(List<PoiInfo> list) {
        places.clear();
        places.addAll(list);
    }

    /** Places whose name holds the keyword, in the city (any city when it is null or empty). */
    public static List<PoiInfo> find(String city, String keyword) {
        List<PoiInfo> found = new ArrayList<PoiInfo>();
        if (keyword == null || keyword.isEmpty()) {
            return found;
        }
        for (PoiInfo p : places) {
            if ((city == null || city.isEmpty() || city.equals(p.city)) && p.name.contains(keyword)) {
                found.add(p);
            }
        }
        return found;
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener l) {
        listener = l;
    }

    public boolean searchInCity(PoiCitySearchOption option) {
        List<PoiInfo> found = find(option.city, option.keyword);
        int from = option.pageNum * PAGE_SIZE;
        PoiResult result;
        if (from < found.size()) {
            List<PoiInfo> page = found.subList(from, Math.min(found.size(), from + PAGE_SIZE));
            result = new PoiResult(ERRORNO.NO_ERROR, new ArrayList<PoiInfo>(page), null);
        } else if (!found.isEmpty()) {
            // past the last page
            result = new PoiResult(ERRORNO.RESULT_NOT_FOUND, null, null);
        } else {
            List<CityInfo> cities = new ArrayList<CityInfo>();
            List<String> names = new ArrayList<String>();
            for (PoiInfo p : find(null, option.keyword)) {
                if (!names.contains(p.city)) {
                    names.add(p.city);
                    CityInfo c = new CityInfo();
                    c.city = p.city;
                    cities.add(c);
                }
            }
            result = new PoiResult(cities.isEmpty() ? ERRORNO.RESULT_NOT_FOUND : ERRORNO.AMBIGUOUS_KEYWORD,
                    null, cities);
        }
        final PoiResult answer = result;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                OnGetPoiSearchResultListener l = listener;
                if (l != null) {
                    l.onGetPoiResult(answer);
                }
            }
        });
        // Always true, whatever the option holds; in the SDK the return says whether the request
        // could be sent, false when it could not.
        return true;
    }

    public boolean searchPoiDetail(PoiDetailSearchOption option) {
        ERRORNO error = ERRORNO.RESULT_NOT_FOUND;
        for (PoiInfo p : places) {
            if (p.uid != null && p.uid.equals(option.uid)) {
                error = ERRORNO.NO_ERROR;
            }
        }
        final PoiDetailResult answer = new PoiDetailResult(error);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                OnGetPoiSearchResultListener l = listener;
                if (l != null) {
                    l.onGetPoiDetailResult(answer);
                }
            }
        });
        return true;
    }

    /** Stops answering. */
    public void destroy() {
        listener = null;
    }
}
