/*
 * The UI half of LoadThemesTask: that task swaps page.themes and then sends 1001, so each refresh
 * rebuilds the grid's adapter from scratch instead of updating it.
 */
package com.talrarel.evs.ui;

import android.os.Handler;
import android.os.Message;
import android.widget.ArrayAdapter;

import com.talrarel.evs.model.CatalogObject;

import java.util.ArrayList;
import java.util.List;

/**
 * On a refresh (1001) shows the page's themes in the grid, one cell per theme in list order, so
 * a tapped position indexes page.themes.
 */
class ThemeHandler extends Handler {
    final PageApplyTheme page;

    ThemeHandler(PageApplyTheme page) {
        this.page = page;
    }
    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1001) {
            List<String> names = new ArrayList<String>();
            for (CatalogObject theme : this.page.themes) {
                names.add(theme.displayName);
            }
            // Cells show displayName, while the page's index map is keyed by name.
            this.page.themeGrid.setAdapter(new ArrayAdapter<String>(this.page,
                    android.R.layout.simple_list_item_1, names));
        }
    }
}
