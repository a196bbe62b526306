package com.talrarel.evs.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talrarel.evs.R;
import com.talrarel.evs.database.LocalDataManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ProductListTest extends CatalogTestBase {

    static String text(GridView grid, int cell, int id) {
        return ((TextView) grid.getChildAt(cell).findViewById(id)).getText().toString();
    }

    /** The catalog list, then a tap on Shoes: its product grid once synced. */
    static PageProducts openShoes() throws Exception {
        PageCatalog catalogs = open(PageCatalog.class, new Intent(RuntimeEnvironment.getApplication(), PageCatalog.class));
        waitFor(() -> catalogs.listView.getCount() == 3);
        shadowOf((ListView) catalogs.listView).performItemClick(0);
        PageProducts page = next(PageProducts.class);
        GridView grid = (GridView) page.listView;
        waitFor(() -> grid.getChildCount() == 3 && "Sneaker".equals(text(grid, 1, R.id.product_name)));
        return page;
    }

    @Test
    public void productsShownWithImagesThenDraggedAndOneMovedToHats() throws Exception {
        PageProducts page = openShoes();
        GridView grid = (GridView) page.listView;
        assertEquals("Loafer", text(grid, 0, R.id.product_name));
        assertEquals("￥ 12", text(grid, 0, R.id.product_price));
        ImageView image = (ImageView) grid.getChildAt(0).findViewById(R.id.product_image);
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 30);
        page.findViewById(R.id.btn_preview).performClick();
        assertEquals("http://www.catalog.example/mobile/products?companyid=" + company + "&catalogid=" + shoes,
                shadowOf(page).getNextStartedActivity().getStringExtra("url"));
        page.findViewById(R.id.btn_share).performClick();
        assertTrue(page.shareVisible);

        drag(grid, 1, 0);
        waitFor(() -> names(serverProducts(shoes)).equals("Sneaker,Loafer"));
        waitFor(() -> "Sneaker".equals(PageProducts.setupScrollListener()[0].product.name));

        // Loafer opened, moved to Hats through the catalog chooser
        shadowOf(grid).performItemClick(1);
        PageCompanyProductInfo info = next(PageCompanyProductInfo.class);
        assertEquals("Loafer", info.productNameEdit.getText().toString());
        info.findViewById(R.id.btn_move_product).performClick();
        PageChooseCatalog choose = next(PageChooseCatalog.class);
        ListView list = (ListView) choose.listView;
        shadowOf(list).populateItems();
        assertEquals(1, list.getCount());
        list.getChildAt(0).findViewById(R.id.catalog_name_tv).performClick();
        choose.findViewById(R.id.btn_confirm_choose).performClick();
        waitFor(choose::isFinishing);
        assertEquals("Loafer", names(serverProducts(hats)));
        assertEquals(hats, LocalDataManager.getProduct(loafer, company).catalogId);
        waitFor(() -> grid.getChildCount() == 2);
    }
}
