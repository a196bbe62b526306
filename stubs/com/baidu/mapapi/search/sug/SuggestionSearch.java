package com.baidu.mapapi.search.sug;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult.ERRORNO;
import com.baidu.mapapi.search.poi.PoiSearch;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the Baidu keyword suggestion search. Plain: the search server is not rebuilt; it
 * suggests the names of the places a run or test gave PoiSearch.setPlaces that hold the keyword
 * (in the city, if one is given), answering the registered listener later on the main thread.
 */
public class SuggestionSearch {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile OnGetSuggestionResultListener listener;

    public static SuggestionSearch newInstance() {
        return new SuggestionSearch();
    }

    public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener l) {
        listener = l;
    }

    public boolean requestSuggestion(SuggestionSearchOption option) {
        List<SuggestionResult.SuggestionInfo> found = new ArrayList<SuggestionResult.SuggestionInfo>();
        for (PoiInfo p : PoiSearch.find(option.city, option.keyword)) {
            SuggestionResult.SuggestionInfo info = new SuggestionResult.SuggestionInfo();
            info.key = p.name;
            info.city = p.city;
            found.add(info);
        }
        final SuggestionResult answer = found.isEmpty()
                ? new SuggestionResult(ERRORNO.RESULT_NOT_FOUND, null)
                : new SuggestionResult(ERRORNO.NO_ERROR, found);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                OnGetSuggestionResultListener l = listener;
                if (l != null) {
                    l.onGetSuggestionResult(answer);
                }
            }
        });
        // Always true, even when nothing matches; in the SDK the return says whether the request
        // could be sent.
        return true;
    }

    /** Stops answering. */
    public void destroy() {
        listener = null;
    }
}
