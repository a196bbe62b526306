/*
 * Shows a grid of themes for one product, identified by intent extras. onCreate reads the extras,
 * queues a refresh message to ThemeHandler, and may show a tips dialog. It then starts
 * LoadThemesTask on the app executor and registers under "theme" in ListenerRegistry, and
 * onDestroy removes that registration. Data changes arrive through onChanged and are batched into
 * delayed refreshes. Tapping a theme builds a web address from the company id, the product id and
 * the theme name, and opens PageWebView with share extras.
 */
package com.talrarel.evs.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.talrarel.evs.EvsApp;
import com.talrarel.evs.R;
import com.talrarel.evs.database.DataListener;
import com.talrarel.evs.database.ListenerRegistry;
import com.talrarel.evs.model.CatalogObject;
import com.talrarel.evs.util.AppUtils;
import com.talrarel.evs.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PageApplyTheme extends FragmentActivity implements
		AdapterView.OnItemClickListener, DataListener {

	private static final int MSG_REFRESH = 1001;

	private static final int MSG_UPDATE = 1002;

	private String productName;

	private String logoPath;
	GridView themeGrid;

	private int productId;

	List<CatalogObject> themes;
	Map<String, Integer> themeIndexMap;
	Handler handler;
	static int displayMode = 1;

	private static final String themeUrlFormat = "http://203.0.113.10:80/app/album/product?companyid=%d&productid=%d&theme=%s";

	/**
	 * The collections and handler are created in the constructor, so they exist before onCreate
	 * queues messages or starts the load task.
	 */
	public PageApplyTheme() {
		themes = new ArrayList<CatalogObject>();
		themeIndexMap = new HashMap<String, Integer>();
		handler = new ThemeHandler(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_themes);
		// Falls back to -1 when the extra is missing, and that value goes into the theme URL
		// unchanged.
		this.productId = getIntent().getIntExtra("product_id", -1);
		this.productName = getIntent().getStringExtra(
				"product_name");
		this.logoPath = getIntent().getStringExtra("logo_path");
		themeGrid = (GridView) findViewById(R.id.asset_grid);
		themeGrid.setOnItemClickListener(this);
		findViewById(R.id.back).setOnClickListener(new BackClickListener(this));
		// This refresh is queued before the load task starts, so it is handled without waiting for
		// loading.
		handler.sendEmptyMessage(MSG_REFRESH);

		showShakeTipsDialog();
		loadThemes();
		ListenerRegistry.addListener("theme", this);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the listener stops the registry from calling back into a destroyed activity.
		ListenerRegistry.removeListener("theme", this);
	}

	private void showShakeTipsDialog() {
		// The dialog shows only while the stored flag is false.
		if (!AppUtils.getBoolean("show_shake_tips")) {
			AlertDialog shakeTipsDialog = AppUtils
					.newAlertDialogBuilder(this)
					.setTitle("该在什么时候摇一摇？")
					.setMessage("只有“产品展示页”才有动态主题喔，其它页把手机摇散都不会出动态主题")
					.setPositiveButton("以后不再提示",
							new ShakeTipsPositiveListener(this))
					.setNegativeButton("退下",
							new ShakeTipsNegativeListener(this)).create();
			// A failure in show() is swallowed so the rest of onCreate still runs.
			try {
				shakeTipsDialog.show();
			} catch (Exception e) {

			}
		}
	}

	private void loadThemes() {
		EvsApp.getInstance().executor.execute(new LoadThemesTask(this));
	}

	@Override
	public void onChanged(String id) {
		handler.removeMessages(MSG_REFRESH);
		handler.sendEmptyMessageDelayed(MSG_REFRESH, 500);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The grid position indexes themes directly, so the list must stay in the same order as
		// the grid's items.
		CatalogObject theme = themes.get(position);
		if (theme == null) {
			Logger.logDebug("PageApplyTheme", "the choosed theme is null");
			return;
		}

		// Fills the two %d slots with the company id and product id and the %s slot with the theme
		// name; for example, ids 7 and 3 with theme "spring" give
		// companyid=7&productid=3&theme=spring.
		String url = String.format(themeUrlFormat,
				AppUtils.getConfig().companyId, productId, theme.name);

		Intent intent = new Intent(this, PageWebView.class);
		intent.putExtra("url", url);
		intent.putExtra("title", productName + "的产品资料");
		intent.putExtra("sharetitle",
				AppUtils.getShareText(4, productName, null));
		intent.putExtra("sharecontent", "  ");
		intent.putExtra("share_icon_path", logoPath);
		intent.putExtra("product_name", productName);
		startActivity(intent);
	}
}
