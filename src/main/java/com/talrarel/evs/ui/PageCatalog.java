/*
 * Shows a company's product catalogs as a draggable list and keeps them in step with the server.
 * Rows come from the static catalogs array, which onRefreshData copies into the adapter with one
 * trailing empty row that opens the add-catalog dialog. Server work (sync, add, delete, move, save
 * order) goes to the app executor as task objects. Drag moves reorder the adapter's lists and set
 * orderChanged, which syncCatalogOrder reads on a private handler thread 500 ms after the last
 * drag change. Changes to the "icon_product_schema" key and finished image downloads lead to cache
 * refreshes.
 */
package com.talrarel.evs.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.talrarel.evs.EvsApp;
import com.talrarel.evs.R;
import com.talrarel.evs.controller.ProductController;
import com.talrarel.evs.database.ListenerRegistry;
import com.talrarel.evs.database.LocalDataManager;
import com.talrarel.evs.friend.FileDownloader;
import com.talrarel.evs.friend.SyncDataImpl;
import com.talrarel.evs.imagescan.ImageLoader;
import com.talrarel.evs.imagescan.ImageLoader.ImageLoadListener;
import com.talrarel.evs.model.ProductDetail;
import com.talrarel.evs.model.ProductObject;
import com.talrarel.evs.model.ProductRank;
import com.talrarel.evs.model.UpdateErrors;
import com.talrarel.evs.util.AppUtils;
import com.talrarel.evs.util.Logger;
import com.talrarel.evs.util.StringUtils;
import com.talrarel.evs.widget.DragGridView;
import com.talrarel.evs.widget.DragListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PageCatalog extends BaseShareActivity implements OnClickListener {

	private static final String TAG = "PageCatalog";
	/**
	 * Holds the rows shown; its catalogs list is the source for openCatalog and syncCatalogOrder.
	 */
	CatalogAdapter adapter;
	/**
	 * Only read in onRefreshData, where entries matching a fresh catalog by product id are
	 * replaced and the list is cleared when the cache is empty.
	 */
	private List<ProductDetail> catalogList;
	private Handler orderHandler;
	private ImageButton shareButton;
	private ImageButton previewButton;
	/**
	 * Shared cache of catalogs, read by onRefreshData here and by PageChooseCatalog; null and
	 * empty both count as no catalogs.
	 */
	public static ProductDetail[] catalogs = null;
	/**
	 * Set by onItemMoved when a drag lands on a new index and cleared when it lands where it
	 * began; syncCatalogOrder clears it before building ranks.
	 */
	private boolean orderChanged;
	/**
	 * Static, so syncCatalogs runs one at a time across all instances of this page.
	 */
	private static Object syncLock = new Object();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.page_catalogs);

		super.onCreate(savedInstanceState);
		findViewById(R.id.btn_delete_product).setVisibility(View.GONE);
		shareButton = (ImageButton) findViewById(R.id.btn_share);
		previewButton = (ImageButton) findViewById(R.id.btn_preview);
		shareButton.setOnClickListener(this);
		previewButton.setOnClickListener(this);
		listView = (DragListView) findViewById(R.id.catalogs_list);
		adapter = new CatalogAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openCatalog(position);
			}

		});

		// Order syncing runs on this looper instead of the main thread. The drag callbacks post to
		// it with a delay; onDestroy sends a pending one itself and quits the looper.
		HandlerThread t = new HandlerThread("work thread");
		t.start();
		orderHandler = new Handler(t.getLooper()) {
			public void handleMessage(Message msg) {
				// Every message, whatever its what value, reaches syncCatalogOrder, because
				// default falls through to case 1.
				switch (msg.what) {
				default:
				case 1:
					syncCatalogOrder();
				}
			}
		};

		// While registered, onChanged for this key schedules a cache refresh; onDestroy removes
		// the registration.
		ListenerRegistry.addListener("icon_product_schema", this);
		onRefreshData();
		// With nothing cached the list holds only the add row, so a cache refresh is scheduled
		// after 100 ms.
		if (catalogs == null || catalogs.length == 0) {
			scheduleCacheRefresh(100L);
		}
	}

	public void onResume() {
		super.onResume();
		// Each resume starts a server sync, or only shows a toast when offline.
		startCatalogSync();
	}

	private void openCatalog(int position) {
		List<ProductDetail> catalogs = adapter.getCatalogs();
		if (catalogs == null) {
			return;
		}
		// The last index is the add row appended by onRefreshData; with 3 catalogs the list has 4
		// rows and position 3 opens the dialog.
		if (position == catalogs.size() - 1) {
			showAddCatalogDialog();
		} else {
			Logger.logDebug(TAG, "step to this catalog!");
			// Rows without a product are logged and otherwise ignored.
			if (catalogs.get(position).product != null) {
				openProducts(catalogs.get(position).product.id, catalogs.get(position).product.name);
			} else {
				Logger.logError(TAG, "this catalog is null");
			}
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		ListenerRegistry.removeListener("icon_product_schema", this);
		// A drag's pending order sync is sent now, as the work thread ends with the page.
		orderHandler.removeMessages(1);
		syncCatalogOrder();
		// quit drops any message still queued and ends the thread started in onCreate.
		orderHandler.getLooper().quit();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_share:
			// Without a config there is no company to link, so nothing is shared.
			if (null != AppUtils.getConfig()) {
				ShareInfo info = new ShareInfo();
				info.title = AppUtils.getShareText(1, AppUtils.getConfig().name, null);
				info.content = "  ";
				// The share link carries the company id in its query.
				info.targetUrl = String.format("http://www.brochure.example/mobile/catalogs?companyid=%d", AppUtils
						.getConfig().companyId);
				// The share image is the company's local picture, loaded at 150 by 150.
				info.image = ImageLoader.getInstance().loadImage(
						LocalDataManager.getImagePath(AppUtils.getConfig().imageName), 150, 150);
				shareContent(info);
			}
			break;
		case R.id.btn_preview:
			if (null == AppUtils.getConfig()) {
				break; // as for share: no company on the device, nothing to show
			}
			String url = String.format("http://www.brochure.example/mobile/catalogs?companyid=%d",
					AppUtils.getConfig().companyId);
			// The web page gets the same link and share text as the share button, plus the company
			// image path as its share icon.
			Intent intent = new Intent(this, PageWebView.class);
			intent.putExtra("url", url);
			intent.putExtra("title", AppUtils.getConfig().name + "的产品宣传册");
			intent.putExtra("sharetitle", AppUtils.getShareText(1, AppUtils.getConfig().name, null));
			intent.putExtra("sharecontent", "  ");
			intent.putExtra("share_icon_path", LocalDataManager.getImagePath(AppUtils.getConfig().imageName));
			startActivity(intent);
			break;
		}

	}

	/**
	 * Rebuilds the adapter rows from the static cache: each cached entry in order, then one empty
	 * ProductDetail. For 2 cached catalogs A and B the rows are [A, B, empty]; with none they are
	 * [empty], so the add row is always present.
	 */
	protected void onRefreshData() {
		int catalogSize = 0;
		if (catalogs == null) {
			catalogSize = 0;
		} else {
			catalogSize = catalogs.length;
		}
		List<ProductDetail> list = new ArrayList<ProductDetail>();
		int curSize = 0;
		if (this.catalogList == null) {
			curSize = 0;
		} else {
			curSize = this.catalogList.size();
		}

		for (int i = 0; i < catalogSize; i++) {
			list.add(catalogs[i]);

			// Entries of catalogList whose product id matches a cached entry are swapped for it;
			// cached entries with a null product are still copied to the list but skip this match.
			if ((0 != curSize) && (null != list.get(i)) && (null != list.get(i).product)) {
				for (int j = 0; j < curSize; j++) {
					if (this.catalogList.get(j).product.id == list.get(i).product.id) {
						this.catalogList.set(j, list.get(i));
						break;
					}
				}
			}
		}
		// An empty cache empties catalogList too.
		if ((catalogSize == 0) && (curSize != 0)) {
			this.catalogList.clear();
		}
		// trailing empty entry is the "add catalog" row
		list.add(new ProductDetail());
		adapter.setCatalogs(list);
	}

	protected void onRefreshingCache() {
		super.onRefreshingCache();
		// Loading runs off the main thread on the app executor.
		EvsApp.getInstance().executor.execute(new LoadCatalogsTask(this));
	}

	private void startCatalogSync() {
		// No sync task is queued while offline, so the list keeps what the cache holds.
		if (!AppUtils.isNetworkConnected(this)) {
            Logger.logDebug(TAG, "current net is not available");
            Toast.makeText(this, "当前网络不可用", Toast.LENGTH_SHORT).show();
            showProgress(false, "更新目录中...");
        } else {
        	EvsApp.getInstance().executor.execute(new SyncCatalogsTask(this));
		}
	}

	/**
	 * Runs on the handler thread, at most once per pending drag change, and once more at destroy.
	 * The flag is reset before ranks are built. Rank is the row index, so rows without a product
	 * leave gaps. For example, rows [A, no product, B] give A rank 0 and B rank 2.
	 */
	final void syncCatalogOrder() {
		List<ProductDetail> catalogs = adapter.getCatalogs();
		if (orderChanged && catalogs != null && catalogs.size() != 0) {
			orderChanged = false;
			List<ProductRank> productRanks = new ArrayList<ProductRank>();
			for (int i = 0; i < catalogs.size(); i++) {
				if (catalogs.get(i) == null || catalogs.get(i).product == null) {
					continue;
				}
				ProductRank pr = new ProductRank();
				pr.id = catalogs.get(i).product.id;
				pr.rank = i;
				productRanks.add(pr);
			}

			// Saving is handed to the app executor, so the handler thread does not wait for the
			// server call.
			EvsApp.getInstance().executor.execute(new SaveCatalogOrderTask(this, productRanks));
		}
	}

	// true unless some stored root product already has a logo image key
	private boolean noProductHasImage() {

		ProductObject[] products = LocalDataManager.getRootProducts(AppUtils.getCompanyId());
		if (null != products && products.length > 0) {

			for (ProductObject product : products) {

				if (null != product && !StringUtils.isBlank(product.logoImageKey)) {

					return false;
				}
			}
		}

		return true;
	}

	/**
	 * Runs the catalog sync under syncLock in two passes: first the server result, whose logos are
	 * all downloaded again, then the stored root products, whose logos are fetched only when no
	 * local file exists. noImages is passed to the server call and, when the adapter has rows,
	 * shows the progress message; after onRefreshData the add row keeps that count at 1 or more.
	 */
	final void syncCatalogs() {
		synchronized (syncLock) {
			Logger.logDebug(TAG, "begin to syncCatalogs");
			boolean noImages = noProductHasImage();
			if (noImages && (0 < adapter.getCount())) {
				showProgress(true, "更新目录中...");
			}
			UpdateErrors errors = new UpdateErrors();
			ProductObject[] allProducts = SyncDataImpl.getInstance().syncProductCatalogs(errors,
					AppUtils.getCompanyId(), AppUtils.counter, noImages);
			Logger.logDebug(TAG, "syncCatalogs result:" + errors.toString());
			if (allProducts != null && allProducts.length > 0) {
				downloadImages(allProducts, true);
				// When this page is not registered for the key, as after onDestroy removes it, the
				// refresh is scheduled here directly.
				if (!ListenerRegistry.hasListener("icon_product_schema", this)) {
					scheduleCacheRefresh(100L);
				}
			}

			// The stored list is read again after the sync, so every stored root product is
			// checked for a missing logo file, including ones the sync did not return.
			allProducts = LocalDataManager.getRootProducts(AppUtils.getCompanyId());
			if (allProducts != null && allProducts.length > 0) {
				// 循环遍历所有产品列表，去新拿图片在线链接
				downloadImages(allProducts, false);
			}
		}

	}

	/**
	 * force true downloads unconditionally; force false skips keys whose file already exists. Empty
	 * keys and the literal text "null" are skipped. Each successful download schedules a refresh
	 * after 100 ms.
	 */
	private void downloadImages(ProductObject[] products, boolean force) {
		for (ProductObject product : products) {
			if (product != null && !TextUtils.isEmpty(product.logoImageKey)
					&& !"null".equals(product.logoImageKey)) {
				if (force) {
					// A failed download schedules nothing, and the loop goes on to the next
					// product.
					if (FileDownloader.downloadFile(
							"http://imagestore.example/" + product.logoImageKey,
							LocalDataManager.getImagePath(product.logoImageKey))) {
						scheduleCacheRefresh(100L);
					}
				} else {
					// 不下载重复的图片
					File imageFile = new File(LocalDataManager.getImagePath(product.logoImageKey));
					if (!imageFile.exists()) {
						if (FileDownloader.downloadFile(
								"http://imagestore.example/" + product.logoImageKey,
								LocalDataManager.getImagePath(product.logoImageKey))) {
							scheduleCacheRefresh(100L);
						}
					}
				}
			}
		}
	}

	private void showAddCatalogDialog() {
		Logger.logDebug(TAG, "begin to addCatalogBg");
		final EditText editText = new EditText(this);
		AlertDialog dialog = AppUtils.newAlertDialogBuilder(this).setTitle("请输入新目录名").setView(editText)
				.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The typed name is passed as is; addCatalog turns away blank names and
						// offline state.
						String newCatalogName = editText.getText().toString();
						addCatalog(newCatalogName);
					}
				}).setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).create();
		// Any exception from show is swallowed, so no dialog appears and the page carries on.
		try {
			dialog.show();
		} catch (Exception e) {
		}
	}

	private void addCatalog(String newCatalogName) {
		// Blank names stop here with a long toast before the network is checked.
		if (StringUtils.isBlank(newCatalogName)) {
			Toast.makeText(this, "新增目录名称不能为空", Toast.LENGTH_LONG).show();
		} else {
			if (!AppUtils.isNetworkConnected(this)) {
	            Logger.logDebug(TAG, "current net is not available");
	            Toast.makeText(this, "当前网络不可用", Toast.LENGTH_SHORT).show();
	        } else {
	        	EvsApp.getInstance().executor.execute(new AddCatalogTask(this, newCatalogName));
	        }
			
		}
	}
	
	/**
	 * Shows the access-password tip, which includes the configured password, unless the stored
	 * isShowNext value is "0"; the dialog's only button just closes it.
	 */
	protected void onFlagChanged(boolean flag) {
		 LayoutInflater inflater = getLayoutInflater();  
		View customerDialogView = inflater.inflate(R.layout.customer_dialog_view, null); 
	        
	        TextView tipView = (TextView) customerDialogView.findViewById(R.id.tip_content);  
	        tipView.setText("    已成功为该产品添加访问密码" + AppUtils.getConfig().secBoxPassword + "，您可以在【编辑公司】页面下的【访问密码】栏查看和修改该密码");
		
		if (!"0".equals(AppUtils.getString("isShowNext")))
			AppUtils.newAlertDialogBuilder(this).setTitle("访问密码提示").setView(customerDialogView)
					.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					}).show();
	}

	private void openProducts(int id, String name) {
		Intent intent = new Intent(PageCatalog.this, PageProducts.class);
		intent.putExtra("current_catalog_id", id);
		intent.putExtra("current_catalog_name", name);
		startActivity(intent);
	}

	@Override
	public void onChanged(String key) {
		super.onChanged(key);
		// Each change to a registered key schedules a cache refresh after 100 ms.
		scheduleCacheRefresh(100L);
	}

	/**
	 * Holds the rows and a parallel list of image paths, kept index-aligned by setCatalogs and
	 * onItemMoved. It is also the drag listener that reorders both lists and queues order syncs.
	 */
	public class CatalogAdapter extends BaseAdapter implements DragGridView.DragListener {
		final PageCatalog page = PageCatalog.this;
		List<ProductDetail> catalogs = new ArrayList<ProductDetail>();
		private List<String> imagePaths = new ArrayList<String>();
		private Point imageSize = new Point(0, 0);
		/**
		 * -1 means no row is hidden; otherwise the row at this index is drawn invisible while it
		 * is dragged.
		 */
		private int dragPosition = -1;

		public void setCatalogs(List<ProductDetail> catalogs) {
			this.catalogs.clear();
			this.imagePaths.clear();
			// The list is kept by reference, so later swaps in onItemMoved change the list the
			// caller passed.
			this.catalogs = catalogs;
			// Paths are derived from the same list; getView checks the size before reading one for
			// a row.
			this.imagePaths = ProductController.getInstance().getImageNames(catalogs);
			notifyDataSetChanged();
		}

		public List<ProductDetail> getCatalogs() {
			return catalogs;
		}

		public int getCount() {
			if (catalogs == null) {
				return 0;
			}
			return catalogs.size();
		}

		public Object getItem(int position) {
			// Returns the position, not the entry; callers read data through getCatalogs.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			CatalogViewHolder holder;
			View rowView = convertView;
			if (rowView == null) {
				LayoutInflater inflater = getLayoutInflater();
				rowView = inflater.inflate(R.layout.catalog_list_item, parent, false);
				holder = new CatalogViewHolder();
				holder.titleView = (TextView) rowView.findViewById(R.id.row_textViewTitle);
				holder.imageView = (ImageView) rowView.findViewById(R.id.catalog_img);
				holder.deleteButton = (Button) rowView.findViewById(R.id.btn_delete_catalog);
				holder.deleteLayout = (RelativeLayout) rowView.findViewById(R.id.delete_viewgroup);
				holder.secureToggle = (ToggleButton) rowView.findViewById(R.id.tbtn_set_sec);
				rowView.setTag(holder);
			} else {
				holder = (CatalogViewHolder) rowView.getTag();
			}
			// The last row is the add row: hint text and add icon, with no toggle or delete.
			if (position == catalogs.size() - 1) {
				holder.titleView.setText("");
				holder.titleView.setHint("添加产品分组");
				holder.titleView.setHintTextColor(getResources().getColor(R.color.note_color));
				holder.secureToggle.setVisibility(View.INVISIBLE);
				holder.deleteButton.setVisibility(View.INVISIBLE);
				holder.deleteLayout.setVisibility(View.INVISIBLE);
				holder.imageView.setImageResource(R.drawable.add_catalog);
			} else {
				holder.titleView.setVisibility(View.VISIBLE);
				holder.deleteButton.setVisibility(View.VISIBLE);
				holder.deleteLayout.setVisibility(View.VISIBLE);
				holder.secureToggle.setVisibility(View.VISIBLE);
				holder.titleView.setText(catalogs.get(position).product.name);
				holder.titleView.setHint("");
				// The old listener is removed first, so setChecked during binding does not call
				// moveCatalog for a recycled row.
				holder.secureToggle.setOnCheckedChangeListener(null);
				if (catalogs.get(position).product.inSecBox == 1) {
					holder.secureToggle.setChecked(true);
				} else {
					holder.secureToggle.setChecked(false);
				}
				if (imagePaths.size() > position) {
					// Tagging the ImageView with the path lets the async callback find it by tag;
					// a view rebound to another path no longer matches and keeps its own image.
					holder.imageView.setTag(imagePaths.get(position));
					Bitmap bitmap = ImageLoader.getInstance().loadImage(imagePaths.get(position), imageSize,
							new ImageLoadListener() {

								public void onImageLoaded(Bitmap bitmap, String url) {
									ImageView imageView = (ImageView) listView.findViewWithTag(url);
									if (bitmap != null && imageView != null) {
										imageView.setImageBitmap(bitmap);
									}
								}
							});
					// A bitmap returned at once is shown; otherwise the placeholder stays until
					// the callback delivers one.
					if (bitmap != null) {
						holder.imageView.setImageBitmap(bitmap);
					} else {
						holder.imageView.setImageResource(R.drawable.no_product_image);
					}
				}
				// Both the button and its surrounding layout open the same delete confirmation.
				DeleteClickListener dtl = new DeleteClickListener(catalogs.get(position));
				holder.deleteButton.setOnClickListener(dtl);
				holder.deleteLayout.setOnClickListener(dtl);
				holder.secureToggle.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked) {
							if (null != catalogs && null != catalogs.get(position)
									&& null != catalogs.get(position).product) {
								// Checked sends inSecBox 1 and unchecked sends 0, matching how the
								// row reads product.inSecBox.
								moveCatalog(catalogs.get(position).product.id, 1);
							}
						} else {
							if (null != catalogs && null != catalogs.get(position)
									&& null != catalogs.get(position).product) {
								moveCatalog(catalogs.get(position).product.id, 0);
							}
						}
					}
				});
			}
			if (position == dragPosition) {
				rowView.setVisibility(View.INVISIBLE);
			} else {
				rowView.setVisibility(View.VISIBLE);
			}
			return rowView;
		}

		final void moveCatalog(int productId, int inSecBox) {
			if (!AppUtils.isNetworkConnected(PageCatalog.this)) {
	            Logger.logDebug(TAG, "current net is not available");
	            Toast.makeText(PageCatalog.this, "当前网络不可用", Toast.LENGTH_SHORT).show();
	        } else {
	        	EvsApp.getInstance().executor.execute(new MoveCatalogTask(this, productId, inSecBox));
			}
		}

		final void deleteCatalog(int catalogId) {
			// Called only after the user confirms in DeleteClickListener.
			EvsApp.getInstance().executor.execute(new DeleteCatalogTask(this, catalogId));
		}

		class DeleteClickListener implements OnClickListener {
			/**
			 * The row's entry is captured at bind time, so the dialog names that catalog even if
			 * rows move later.
			 */
			ProductDetail catalog;

			public DeleteClickListener(ProductDetail catalog) {
				this.catalog = catalog;
			}

			@Override
			public void onClick(View v) {
				// Entries without a product open no dialog.
				if (null == catalog || null == catalog.product) {
					return;
				}

				AlertDialog dialog = AppUtils.newAlertDialogBuilder(PageCatalog.this).setTitle("删除")
						.setMessage("确定要删除【" + catalog.product.name + "】")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								adapter.deleteCatalog(catalog.product.id);
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						}).create();
				try {
					dialog.show();
				} catch (Exception e) {
				}
			}

		}

		private class CatalogViewHolder {
			public TextView titleView;
			public ImageView imageView;
			public Button deleteButton;
			public RelativeLayout deleteLayout;
			public ToggleButton secureToggle;
		}

		@Override
		public void onItemMoved(int from, int to) {

			if (catalogs == null) {
				return;
			}
			int count = catalogs.size();
			// Indexes outside the catalog rows, including the add row at count - 1, are ignored.
			// With [A, B, C, add], from 0 to 2 swaps 0-1 and then 1-2, giving [B, C, A, add], and
			// orderChanged becomes true.
			if (from < 0 || to < 0 || from >= count - 1 || to >= count - 1) {
				return;
			}
			ProductDetail draggedItem = catalogs.get(from);
			String imagePath = imagePaths.get(from);
			if (to != from) {
				orderChanged = true;
			} else {
				orderChanged = false;
			}
			if (from < to) {
				for (int i = from; i < to; i++) {
					Collections.swap(catalogs, i, i + 1);
					Collections.swap(imagePaths, i, i + 1);
				}
			} else if (from > to) {
				for (int i = from; i > to; i--) {
					Collections.swap(catalogs, i, i - 1);
					Collections.swap(imagePaths, i, i - 1);
				}
			}
			catalogs.set(to, draggedItem);
			imagePaths.set(to, imagePath);
		}

		@Override
		public void onDragPositionChanged(int position) {
			// Redraws so that the row at the new drag position is hidden.
			dragPosition = position;
			notifyDataSetChanged();
			// 当进行长按以及拖拽操作时，延时同步服务端
			Message msg = new Message();
			msg.what = 1;
			// Removing the queued message first means rapid drag steps give one sync, 500 ms after
			// the last of them.
			orderHandler.removeMessages(1);
			orderHandler.sendMessageDelayed(msg, 500);
		}

	}

}
