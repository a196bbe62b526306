/*
 * Refreshes the theme page's data on a worker thread: it syncs first and then reads the local
 * table, so the list holds what the sync just stored. The refresh message is sent even when the
 * query gives null, and in that case the page keeps its old list.
 */
package com.talrarel.evs.ui;

import com.talrarel.evs.database.LocalDataManager;
import com.talrarel.evs.friend.SyncDataImpl;
import com.talrarel.evs.model.CatalogObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Syncs the themes from the server, reads them back from the database into the page (the index
 * map by theme name), then asks the page for a refresh.
 */
class LoadThemesTask implements Runnable {
    final PageApplyTheme page;

    LoadThemesTask(PageApplyTheme page) {
        this.page = page;
    }
    @Override
    public void run() {
        SyncDataImpl.getInstance().syncThemes();
        List<CatalogObject> themes = LocalDataManager.queryThemes();
        // New objects replace the page's, so the UI thread never reads a half-filled list.
        if (themes != null) {
            Map<String, Integer> indexMap = new HashMap<String, Integer>();
            for (int i = 0; i < themes.size(); i++) {
                // put overwrites, so if two themes share a name the map keeps the later position.
                indexMap.put(themes.get(i).name, i);
            }
            this.page.themes = themes;
            this.page.themeIndexMap = indexMap;
        }
        this.page.handler.sendEmptyMessage(1001);
    }
}
