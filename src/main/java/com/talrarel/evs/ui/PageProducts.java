/*
 * Shows the products of one catalog in a drag-sortable grid and lets the user open, add, share,
 * preview and reorder them. Product arrays are cached per catalog id in a static map that
 * loadCatalog fills from local data, and onRefreshData copies the current entry into the adapter
 * with one blank ProductDetail appended, drawn as the add tile. Dragging reorders the adapter's
 * own list, and each drag start restarts a 500 ms delayed MSG_SAVE_ORDER on orderHandler, whose
 * looper is a page-owned HandlerThread. currentCatalogId is static, so getCurrentProducts reads
 * whichever catalog the latest page opened.
 */
package com.talrarel.evs.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrarel.evs.EvsApp;
import com.talrarel.evs.R;
import com.talrarel.evs.controller.ProductController;
import com.talrarel.evs.database.ListenerRegistry;
import com.talrarel.evs.database.LocalDataManager;
import com.talrarel.evs.friend.FileDownloader;
import com.talrarel.evs.imagescan.ImageLoader;
import com.talrarel.evs.model.ProductDetail;
import com.talrarel.evs.model.ProductObject;
import com.talrarel.evs.model.ProductRank;
import com.talrarel.evs.util.AppUtils;
import com.talrarel.evs.util.DataUtil;
import com.talrarel.evs.util.Logger;
import com.talrarel.evs.util.StringUtils;
import com.talrarel.evs.widget.DragGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PageProducts extends BaseShareActivity implements View.OnClickListener {
	/**
	 * Static map of catalog id to a loaded flag, created in onCreate if missing. fetchProducts
	 * skips the network sync when the entry is true, so a reopened catalog shows no progress.
	 */
	static Map<Integer, Boolean> catalogLoaded = null;
	
	public static final int requestDetail = 1;
	private static final String logTag = "PageProducts";
	static final int MSG_SAVE_ORDER = 1001;
	/**
	 * Static, and read by getCurrentProducts. It is -1 when the intent carries no catalog id.
	 */
	static int currentCatalogId = -1;
	private ImageButton shareButton, previewButton;
	private TextView catalogNameView;
	private String currentCatalogName;
	/**
	 * Static cache of catalog id to products, written by loadCatalog and read by onRefreshData,
	 * openDetail and getCurrentProducts. Because it is static, a reopened page can draw its grid
	 * from it straight away.
	 */
	private static Map<Integer, ProductDetail[]> productsByCatalog = null;
	String refreshingKey = "isrefreshing";
	ProductAdapter adapter;
	/**
	 * Set by onItemMoved when an item really changes place, and cleared by saveProductOrder, so
	 * unchanged orders are never sent.
	 */
	private boolean orderChanged;
	private Handler orderHandler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.page_products);
		super.onCreate(savedInstanceState);
		
		currentCatalogId = this.getIntent().getIntExtra("current_catalog_id", -1);
		currentCatalogName = this.getIntent().getStringExtra("current_catalog_name");
		catalogNameView = (TextView) this.findViewById(R.id.catalog_name_tv);
		catalogNameView.setText(currentCatalogName);
		catalogNameView.setOnClickListener(this);
		
		shareButton = (ImageButton) this.findViewById(R.id.btn_share);
		previewButton = (ImageButton) this.findViewById(R.id.btn_preview);
		shareButton.setOnClickListener(this);
		previewButton.setOnClickListener(this);
		
		this.findViewById(R.id.btn_delete_product).setVisibility(View.GONE);
		
		this.listView = (DragGridView)findViewById(R.id.product_grid);
		adapter = new ProductAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new ProductItemClickListener(this));

		// Both static maps are created once and kept across page instances.
		if(productsByCatalog == null) productsByCatalog = new HashMap<Integer, ProductDetail[]>();
		if(catalogLoaded == null) catalogLoaded = new HashMap<Integer, Boolean>();
		
		ListenerRegistry.addListener("icon_product_schema", this);
		// With no cached products the page waits for a cache refresh 100 ms later; otherwise the
		// cached list is drawn at once.
		if(productsByCatalog.get(currentCatalogId) == null || productsByCatalog.get(currentCatalogId).length == 0){
			this.scheduleCacheRefresh(100L);
		} else {
			this.onRefreshData();
		}
		// orderHandler uses this thread's looper, so its messages are handled off the main thread.
		HandlerThread thread = new HandlerThread("work thread");
		thread.start();

		orderHandler = new ProductHandler(this,thread.getLooper());
		// Runs after orderHandler exists. It either ends the progress display or starts the
		// catalog sync.
		this.fetchProducts();
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onRefreshData() {
		catalogNameView.setText(currentCatalogName);
		ProductDetail[] products = productsByCatalog.get(currentCatalogId);
		int count = products == null ? 0 : products.length;
		List<ProductDetail> list = new ArrayList<ProductDetail>();
		for(int i = 0; i < count; i++){
			list.add(products[i]);
		}
		list.add(new ProductDetail());
		
		adapter.setProducts(list);
	}
	@Override
	protected void onRefreshingCache() {
		// Cache refresh work runs on the app executor, not the main thread.
		EvsApp.getInstance().executor.execute(new ProductSyncRunnable(this));
	}
	/**
	 * Blocking local reads: the catalog name is replaced only when the catalog record exists, and
	 * the product array is stored as returned, possibly null.
	 */
	final void loadCatalog(){
		ProductObject catalog = LocalDataManager.getProduct(currentCatalogId, AppUtils.getCompanyId());
		if(catalog != null){
			currentCatalogName = catalog.name;
		}
		ProductDetail[] products = ProductController.getInstance().loadProductsByPage(currentCatalogId, AppUtils.getCompanyId());
		productsByCatalog.put(currentCatalogId, products);
	}
	@Override
	public void onChanged(String key) {
		super.onChanged(key);
		this.scheduleCacheRefresh(100L);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ListenerRegistry.removeListener("icon_product_schema", this);
		// A drag's pending order save is sent now, as the work thread ends with the page.
		orderHandler.removeMessages(MSG_SAVE_ORDER);
		saveProductOrder();
		orderHandler.getLooper().quit();
	}
	/**
	 * 检查当前目录下的产品是否都没有图片
	 * @return
	 * true 都没有图片
	 * false 至少有一个产品带图片
	 */
	final boolean noProductHasImage(){
		ProductObject[] products = LocalDataManager.getChildProducts(currentCatalogId, AppUtils.getCompanyId());
		if(products != null && products.length > 0){
			for(ProductObject object : products){
				if(object != null && !StringUtils.isBlank(object.logoImageKey)){
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * There are three outcomes: with no network it shows a toast and stops progress; for an
	 * already loaded catalog it only stops progress; otherwise it runs the sync on the app
	 * executor.
	 */
	private void fetchProducts(){
		if(!AppUtils.isNetworkConnected(this)){
			Logger.logDebug(logTag, "current net is not available");
			Toast.makeText(this, "当前网络不可用", Toast.LENGTH_SHORT).show();
			this.showProgress(false, "");
		} else if(catalogLoaded.get(currentCatalogId) != null && catalogLoaded.get(currentCatalogId)){
			this.showProgress(false, "");
		} else {
			EvsApp.getInstance().executor.execute(new ProductCatalogSyncRunnable(this));
		}
	}
	/**
	 * Static bridge so helper classes in the package can call the private download method.
	 */
	static boolean runDownloadImages(PageProducts page, ProductObject[] sourceList, boolean isFromList){
		return page.downloadImages(sourceList, isFromList);
	}
	/**
	 * Keys that are empty or the literal text "null" are skipped. With isFromList every image is
	 * downloaded again; otherwise only images whose local file is missing are downloaded. Each
	 * successful download schedules a refresh, and the result is true if at least one succeeded.
	 */
	private boolean downloadImages(ProductObject[] sourceList, boolean isFromList){
		boolean updated = false;
		if(sourceList != null && sourceList.length > 0){
			for(ProductObject product : sourceList){
				if(product != null && !TextUtils.isEmpty(product.logoImageKey) && !"null".equals(product.logoImageKey)){
					if(isFromList){
						if(FileDownloader.downloadFile("http://storage1.catalog.example/" + product.logoImageKey, LocalDataManager.getImagePath(product.logoImageKey))){
							updated = true;
							scheduleCacheRefresh(100L);
						}
					} else if(!new File(LocalDataManager.getImagePath(product.logoImageKey)).exists()
							&& FileDownloader.downloadFile("http://storage1.catalog.example/" + product.logoImageKey, LocalDataManager.getImagePath(product.logoImageKey))){
						updated = true;
						scheduleCacheRefresh(100L);
					}
				}
			}
		}
		return updated;
	}
	/**
	 * Grid adapter whose list ends with the add tile, and drag listener that keeps that tile fixed
	 * in last place.
	 */
	class ProductAdapter extends BaseAdapter implements DragGridView.DragListener {
		final PageProducts page = PageProducts.this;
		private List<ProductDetail> products;
		/**
		 * Image names taken from the product list; getView uses an entry only when the list is
		 * long enough to reach that position.
		 */
		private List<String> imageUrls;
		private Point imageSize = new Point(0,0);
		/**
		 * Position hidden while dragging; -1 hides none.
		 */
		private int dragPosition = -1;
		
		private ProductAdapter() {}
		
		/**
		 * Replaces the list and recomputes the image names before redrawing, so the two always
		 * come from the same list.
		 */
		public void setProducts(List<ProductDetail> newProducts)
		{
			products = newProducts;
			imageUrls = ProductController.getInstance().getImageNames(newProducts);
			notifyDataSetChanged();
		}
		public List<String> getImageUrls(){
			return imageUrls;
		}
		public List<ProductDetail> getProducts(){
			return products;
		}
		@Override
		public int getCount() {		
			return products == null ? 0 : products.size();
		}

		@Override
		public Object getItem(int position) {	
			// Always null; callers read products through getProducts or getCurrentProducts
			// instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.product_large_item, parent, false);
				vh = new ViewHolder();
				vh.nameView = (TextView) convertView.findViewById(R.id.product_name);
				vh.imageView = (ImageView) convertView.findViewById(R.id.product_image);
				vh.priceView = (TextView) convertView.findViewById(R.id.product_price);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			
			// The last position is the add tile: name and price are hidden and the add drawable is
			// shown.
			if(position == products.size() - 1){
				vh.nameView.setVisibility(View.INVISIBLE);
				vh.priceView.setVisibility(View.INVISIBLE);
				vh.imageView.setImageResource(R.drawable.add_product);
			} else {
				ProductDetail detail = products.get(position);
				vh.nameView.setVisibility(View.VISIBLE);
				vh.priceView.setVisibility(View.VISIBLE);
				vh.nameView.setText(products.get(position).product == null ? "" : products.get(position).product.name);
				// A product-less detail gets empty name and price text instead of a null
				// dereference.
				vh.priceView.setText(products.get(position).product == null ? "" : "￥ " + DataUtil.formatDecimal(detail.product.price));
				
				// The tag holds the image name and the view stays disabled while it loads; when
				// the loader returns no bitmap at once, the no-image drawable is shown.
				if(imageUrls != null && imageUrls.size() > position) {
					vh.imageView.setTag(imageUrls.get(position));
					vh.imageView.setEnabled(false);
					Bitmap tmp = ImageLoader.getInstance().loadImage(imageUrls.get(position), imageSize, new ProductImageLoadCallback(this));
					if(tmp != null){
						vh.imageView.setImageBitmap(tmp);
					} else {
						//向里面放一个加载失败的图片
						vh.imageView.setImageResource(R.drawable.no_product_image);
					}
				}
			}
			
			// Recycled views must be set back to visible, or a view that once showed the dragged
			// cell would stay hidden.
			if(position == dragPosition) convertView.setVisibility(View.INVISIBLE);
			else convertView.setVisibility(View.VISIBLE);
			return convertView;
		}
		private class ViewHolder {
			public TextView nameView;
			public ImageView imageView;
			public TextView priceView;
		}
		@Override
		public void onItemMoved(int from, int to) {
			int size = products == null ? 0 : products.size();
			if (from < 0 || to < 0 || from >= size - 1 || to >= size - 1) return;
			ProductDetail detail = products.get(from);
			if(to != from) orderChanged = true;
			if(from < to){
				for(int i = from; i < to; i++){
					Collections.swap(products, i, i + 1);
				}
			}else if(from > to){
				for(int i = from; i > to; i--){
					Collections.swap(products, i, i - 1);
				}
			}
			products.set(to, detail);
		}
		@Override
		public void onDragPositionChanged(int position) {
			dragPosition = position;
			setProducts(products);
			Message msg = new Message();
			msg.what = MSG_SAVE_ORDER;
			// Removing the pending MSG_SAVE_ORDER first keeps a single save queued, 500 ms after
			// the latest drag start.
			orderHandler.removeMessages(MSG_SAVE_ORDER);
			orderHandler.sendMessageDelayed(msg, 500);
		}
	}

	static void runOpenDetail(PageProducts page, int position){
		page.openDetail(position);
	}
	
	/**
	 * Uses the cached array, not the adapter list. A position holding a product opens it for
	 * editing; the position just past the array is the add tile and opens the detail page with
	 * index -1; any other position does nothing.
	 */
	private void openDetail(int position){
		ProductDetail[] details = getCurrentProducts();
		if(details == null) Logger.logError(logTag, "error get products");
		else {
			if(position < details.length) {
				if(details[position].product != null){
					Intent intent = new Intent(this, PageCompanyProductInfo.class);
					intent.putExtra("detail_company_or_product", 1);
					intent.putExtra("product_index", position);
					intent.putExtra("current_catalog_id", currentCatalogId);
					
					startActivityForResult(intent, requestDetail);
				} else {
					Logger.logError(logTag, "connot find this product");
				}
			} else if(position == details.length) {
				Intent intent = new Intent(this,PageCompanyProductInfo.class);
				intent.putExtra("detail_company_or_product", 1);
				intent.putExtra("product_index", -1);
				intent.putExtra("current_catalog_id", currentCatalogId);
				startActivityForResult(intent, requestDetail);
			}
		}
	}

	/**
	 * The flag is cleared before the save is queued, so a second call without a new move sends
	 * nothing. It runs on the work thread, and once more at destroy.
	 */
	final void saveProductOrder(){
		// Each product's rank is its index in the adapter list; the add tile and null entries are
		// skipped. For example, [A,B,add] sends A with rank 0 and B with rank 1.
		List<ProductDetail> products = adapter.getProducts();
		if(!orderChanged || products == null || products.size() == 0) return;
		orderChanged = false;

		List<ProductRank> sources = new ArrayList<ProductRank>();
		for(int i = 0; i < products.size(); i++){
			if(products.get(i) == null || products.get(i).product == null) continue;
			ProductRank rank = new ProductRank();
			rank.id = products.get(i).product.id;
			rank.rank = i;
			sources.add(rank);
		}

		EvsApp.getInstance().executor.execute(new ProductSaveRunnable(this,sources));
	}
	/**
	 * Returns null before any page has created the map, and otherwise the entry for the static
	 * current catalog.
	 */
	public static ProductDetail[] getCurrentProducts(){
		return productsByCatalog == null ? null : 
			productsByCatalog.get(currentCatalogId);
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
        if (id == R.id.catalog_name_tv) {
            Intent intent = new Intent(this, PageCatalogEdit.class);
            intent.putExtra("current_catalog_id", currentCatalogId);
            intent.putExtra("current_catalog_name", currentCatalogName);
            intent.putExtra("current_company_id", AppUtils.getCompanyId());
            startActivity(intent);
        } else if (id == R.id.btn_share) {
            ShareInfo info = new ShareInfo();

            // The share carries a title built from the company name and catalog name, filler
            // content, a link with the company and catalog ids, and the first product image at 150
            // by 150, or no image.
            info.title = AppUtils.getShareText(2, AppUtils.getConfig().name, currentCatalogName);
            info.content = "  ";
            info.targetUrl = String.format("http://www.catalog.example/mobile/products?companyid=%d&catalogid=%d", AppUtils.getConfig().companyId, currentCatalogId);

            List<String> imageUrls = adapter.getImageUrls();
            if (imageUrls != null && imageUrls.size() != 0) {
                info.image = ImageLoader.getInstance().loadImage(imageUrls.get(0), 150, 150);
            } else {
                info.image = null;
            }

            this.shareContent(info);
        } else if (id == R.id.btn_preview) {
            // Preview opens the same catalog link in PageWebView and passes along the share title,
            // filler content and first image name, which that page reads back.
            String url = String.format("http://www.catalog.example/mobile/products?companyid=%d&catalogid=%d", AppUtils.getConfig().companyId, currentCatalogId);
            String shareTitle = AppUtils.getShareText(2, AppUtils.getConfig().name, currentCatalogName);
            Intent intent = new Intent(this, PageWebView.class);
            intent.putExtra("url", url);
            intent.putExtra("title", currentCatalogName + "的产品资料");
            intent.putExtra("sharetitle", shareTitle);
            intent.putExtra("sharecontent", "  ");

            List<String> imageUrls = adapter.getImageUrls();
            if (imageUrls != null && imageUrls.size() != 0) {
                intent.putExtra("share_icon_path", imageUrls.get(0));
            } else {
                intent.putExtra("share_icon_path", "");
            }

            startActivity(intent);
        }
	}
}
