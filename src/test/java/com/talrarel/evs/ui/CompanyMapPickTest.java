/*
 * Robolectric test of picking the company's location on the map. Coordinates are first stored on
 * the server and in the config, so the edit page passes them to PageMapView as the x and y extras.
 * A double click on the map picks a new place, which returns as an activity result, and saving the
 * company must write its longitude and latitude both to the device and to the server.
 */
package com.talrarel.evs.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.talrarel.evs.R;
import com.talrarel.evs.database.LocalDataManager;
import com.talrarel.evs.friend.ServerSync;
import com.talrarel.evs.friend.SyncDataImpl;
import com.talrarel.evs.model.CompanyInfo;
import com.talrarel.evs.util.AppUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class CompanyMapPickTest extends CatalogTestBase {

    @Test
    public void placePickedOnTheMapIsSavedWithTheCompany() throws Exception {
        // A copy of the config is edited and sent with modifyCompany, and reloadConfig then makes
        // the page start from these coordinates.
        CompanyInfo stored = AppUtils.getConfig().copy();
        stored.longitude = 116.4;
        stored.latitude = 39.9;
        ServerSync.modifyCompany(stored, errors);
        AppUtils.reloadConfig();
        PageCompanyProductInfo page = open(PageCompanyProductInfo.class, new Intent());
        settle();

        page.findViewById(R.id.company_location).performClick();
        ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(PageCompanyProductInfo.REQUEST_LOCATION, started.requestCode);
        // x carries the longitude and y the latitude, as the values 116.4 and 39.9 show.
        assertEquals(116.4, started.intent.getDoubleExtra("x", 0), 1e-9);
        assertEquals(39.9, started.intent.getDoubleExtra("y", 0), 1e-9);
        PageMapView map = open(PageMapView.class, started.intent);
        ((MapView) map.findViewById(R.id.bmapView)).getMap().performDoubleClick(new LatLng(31.23, 121.47));
        assertTrue(((TextView) map.findViewById(R.id.state)).getText().toString().contains("121.47"));
        map.findViewById(R.id.savescreen).performClick();
        // The map page's result is handed back to the edit page under the intent that started it.
        shadowOf(page).receiveResult(started.intent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());

        page.findViewById(R.id.btn_finish_edit).performClick();
        // The wait uses exact equality, so the double must be stored unchanged, not rounded.
        waitFor(() -> LocalDataManager.getCompany(company).longitude == 121.47);
        assertEquals(31.23, LocalDataManager.getCompany(company).latitude, 1e-9);
        CompanyInfo onServer = SyncDataImpl.searchCompany("Acme");
        assertEquals(121.47, onServer.longitude, 1e-9);
        assertEquals(31.23, onServer.latitude, 1e-9);
    }
}
