/*
 * Tests the map location picker with the map and search library classes as used in tests. The page
 * opens with longitude x and latitude y extras. A tapped point must come back as the result, and
 * saving with nothing picked must cancel. A keyword search shows the places in the chosen city or
 * a toast naming another city, and paging moves through the results. PoiSearch.setPlaces sets the
 * places every search sees, and each place's hasCaterDetails flag decides whether tapping its
 * marker gives the detail toast.
 */
package com.talrarel.evs.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.talrarel.evs.AppTestBase;
import com.talrarel.evs.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class PageMapViewTest extends AppTestBase {

    private PageMapView open() {
        // x is longitude and y is latitude, matching how the result is read back below.
        Intent i = new Intent().putExtra("x", 116.40).putExtra("y", 39.90);
        return Robolectric.buildActivity(PageMapView.class, i).setup().get();
    }

    private static BaiduMap map(Activity page) {
        return ((MapView) page.findViewById(R.id.bmapView)).getMap();
    }

    /**
     * All places share one location, so markers can only be told apart by their index.
     */
    private static PoiInfo place(String uid, String name, String city, boolean details) {
        PoiInfo p = new PoiInfo();
        p.uid = uid;
        p.name = name;
        p.city = city;
        p.location = new LatLng(39.9, 116.4);
        p.hasCaterDetails = details;
        return p;
    }

    /**
     * The search result comes back through a callback, so the main looper is idled before the test
     * looks at markers or toasts.
     */
    private static void search(Activity page, String city, String key) {
        ((EditText) page.findViewById(R.id.city)).setText(city);
        ((EditText) page.findViewById(R.id.searchkey)).setText(key);
        page.findViewById(R.id.search).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs what the main thread and the suggestion list's filter thread have queued. */
    private static void idleAll() {
        // Two passes are made because work done on the filter thread posts its result back to the
        // main looper, which then needs another idle.
        for (int i = 0; i < 2; i++) {
            for (Looper l : ShadowLooper.getAllLoopers()) {
                shadowOf(l).idle();
            }
        }
    }

    @Test
    public void aTappedPointIsReturnedAsWell() {
        PageMapView page = open();
        // LatLng takes latitude first, so the result must give x=121.47 and y=31.23.
        map(page).performClick(new LatLng(31.23, 121.47));
        assertEquals("双击选择位置", ShadowToast.getTextOfLatestToast());
        page.findViewById(R.id.savescreen).performClick();
        assertEquals(121.47, shadowOf(page).getResultIntent().getDoubleExtra("x", 0), 1e-9);
        assertEquals(31.23, shadowOf(page).getResultIntent().getDoubleExtra("y", 0), 1e-9);
    }

    @Test
    public void saveWithNoPickedPointReturnsNothing() {
        PageMapView page = open();
        // The position from the opening extras does not count as a pick, so saving right away
        // shows the failure toast and cancels.
        page.findViewById(R.id.savescreen).performClick();
        assertEquals("选取位置失败", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(page).getResultCode());
    }

    @Test
    public void searchShowsPlacesInTheCityOrNamesOtherCities() {
        List<PoiInfo> places = new ArrayList<PoiInfo>();
        places.add(place("u1", "咖啡馆", "北京", true));
        places.add(place("u2", "书店", "上海", false));
        PoiSearch.setPlaces(places);
        PageMapView page = open();

        search(page, "北京", "咖啡");
        // Marker 0 is the place in the searched city, and it has details, so its tap gives the
        // success toast.
        assertTrue(map(page).performMarkerClick(0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("成功，查看详情页面", ShadowToast.getTextOfLatestToast());

        // No place in the searched city matches the second key, so the toast names the city where
        // one was found.
        search(page, "北京", "书店");
        assertEquals("在上海,找到结果", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void nextPageShowsTheFollowingPlacesAndANewSearchStartsAtTheFirst() {
        List<PoiInfo> places = new ArrayList<PoiInfo>();
        // Eleven places are made and only the eleventh has details, which lets the paging steps
        // below be seen through the toasts.
        for (int i = 1; i <= 11; i++) {
            places.add(place("u" + i, "店" + i, "北京", i == 11));
        }
        PoiSearch.setPlaces(places);
        PageMapView page = open();
        search(page, "北京", "店");
        map(page).performMarkerClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        // Marker 0 on the first page is place 1, which has no details, so no toast appears.
        assertNull(ShadowToast.getTextOfLatestToast());

        ViewGroup bar = (ViewGroup) page.findViewById(R.id.search).getParent();
        // The last child of the search bar is the next-page button. After it, marker 0 is place
        // 11, so a page holds ten places.
        bar.getChildAt(bar.getChildCount() - 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        map(page).performMarkerClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("成功，查看详情页面", ShadowToast.getTextOfLatestToast());

        search(page, "北京", "店");
        // The toast record is cleared so the null check below covers only this tap. Marker 0 must
        // again be place 1, because a new search starts at the first page.
        ShadowToast.reset();
        map(page).performMarkerClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void typingAKeyOffersTheNamesOfPlacesHoldingIt() {
        List<PoiInfo> places = new ArrayList<PoiInfo>();
        places.add(place("u1", "咖啡馆", "北京", false));
        places.add(place("u2", "咖啡店", "上海", false));
        PoiSearch.setPlaces(places);
        PageMapView page = open();
        ((EditText) page.findViewById(R.id.city)).setText("北京");
        AutoCompleteTextView key = (AutoCompleteTextView) page.findViewById(R.id.searchkey);
        // The key is typed in two steps, with the filter run after each step.
        key.setText("咖");
        idleAll();
        key.setText("咖啡");
        idleAll();
        ListAdapter offered = key.getAdapter();
        // Only the place in the chosen city is offered, even though both names contain the key.
        assertEquals(1, offered.getCount());
        assertEquals("咖啡馆", offered.getItem(0));
    }
}
