/*
 * Edits either the company profile (editMode 0) or one product (editMode 1) on one screen, and
 * editMode decides which panel shows, which data loads and which sync path runs. Text fields are
 * compared with the stored company config or the current ProductDetail to tell whether anything
 * changed. A drag-sortable grid, backed by MediaGridAdapter and the static mediaItems list, shows
 * existing images followed by local picks held in addPaths. Saving validates the form, snapshots
 * the grid and starts a background task; uploadProduct sends product fields and then
 * commitMediaChanges uploads new and edited images, re-syncs media, sends the new order and resets
 * the cover. onSaveComplete clears the dirty flags and runs any pending preview or share, and
 * background results reach the UI as handler messages 3001, 3003 and 5001.
 */
package com.talrarel.evs.ui;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.aviary.android.feather.CustConstants;
import com.aviary.android.feather.FeatherActivity;
import com.talrarel.evs.EvsApp;
import com.talrarel.evs.ImagePickerDialog;
import com.talrarel.evs.R;
import com.talrarel.evs.TaskRunner;
import com.talrarel.evs.controller.ProductController;
import com.talrarel.evs.database.ListenerRegistry;
import com.talrarel.evs.database.LocalDataManager;
import com.talrarel.evs.friend.FileDownloader;
import com.talrarel.evs.friend.ServerSync;
import com.talrarel.evs.friend.SyncDataImpl;
import com.talrarel.evs.imagescan.ImageLoader;
import com.talrarel.evs.imagescan.PagePhotoGroup;
import com.talrarel.evs.model.MediaObject;
import com.talrarel.evs.model.MediaRecord;
import com.talrarel.evs.model.ProductDetail;
import com.talrarel.evs.model.ProductObject;
import com.talrarel.evs.model.UpdateErrors;
import com.talrarel.evs.util.AppUtils;
import com.talrarel.evs.util.DataUtil;
import com.talrarel.evs.util.Logger;
import com.talrarel.evs.util.StringUtils;
import com.talrarel.evs.widget.DragGridView;
import com.talrarel.evs.widget.MyImageView;
import com.talrarel.evs.widget.MyScrollView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 公司的产品信息编辑和录入
 */
public class PageCompanyProductInfo extends BaseShareActivity implements View.OnClickListener,
        ImagePickerDialog.ImagePickerListener {
    private static final String TAG = "PageCompanyProductInfo";
    /**
     * Set from outside through setMoveListener; notifyMoveListener reports the current id and
     * editMode to it after a media sync brought in images. Being static, it outlives any single
     * page instance.
     */
    private static MediaMoveListener moveListener;

    /**
     * The grid's list, static so other classes can reach it through getMediaItems.
     * markSelectedMedia points it at whatever list the adapter was given, so after setItems it is
     * the same object as the adapter's list; onCreate and onDestroy empty it.
     */
    private static List<MediaRecord> mediaItems;

    /**
     * 拍照
     */
    public static final int REQUEST_TAKE_PHOTO = 1;
    /**
     * 从图库选择图片
     */
    public static final int REQUEST_GALLERY = 2;
    /**
     * 选择位置
     */
    public static final int REQUEST_LOCATION = 3;
    /**
     * 编辑图片
     */
    public static final int REQUEST_EDIT_IMAGE = 4;
    /**
     * 编辑公司名片
     */
    public static final int REQUEST_COMPANY_CARD = 5;
    /**
     * Product ids whose media has been synced; onCreate replaces the map, and updateProductMedia
     * skips any product mapped to true.
     */
    private static Map<Integer, Boolean> reloadedProducts = null;

    /**
     * Exactly one of these two panels is visible, chosen by showProductView or showCompanyView
     * from editMode.
     */
    private View productPanel;
    private View companyPanel;
    /**
     * 标题
     */
    private TextView titleView;
    private TextView backView;

    private Button finishButton;
    private ImageButton deleteButton;

    EditText productNameEdit;
    EditText productPriceEdit;
    EditText productDescEdit;

    EditText companyNameEdit;
    EditText companyDescEdit;
    /**
     * Company card values, filled from the config by fillCompanyForm and replaced by the
     * REQUEST_COMPANY_CARD result; isCompanyChanged compares them with the config, so a card edit
     * alone makes the company dirty.
     */
    String companyQq;
    String companyAddress;
    String companyPhone;
    String companyEmail;
    String companyWeixin;
    private View companyCardView;
    private View companyQrView;
    EditText weixinIdEdit;
    private TextView bindWeixinHelp;
    EditText passwordEdit;
    EditText authCodeEdit;

    private ImageButton shareButton;
    private ImageButton previewButton;
    private ImageButton moveButton;

    private MyScrollView scrollView;

    /**
     * 当前编辑的产品
     */
    ProductDetail currentProduct;

    /**
     * Index into PageProducts.getCurrentProducts(); -1 or an index past the array means a new
     * product is being created.
     */
    private int productIndex;
    private MediaGridAdapter mediaAdapter;
    private ImagePickerDialog imagePicker;

    /**
     * 编辑模式,0为公司,1为产品
     */
    int editMode;

    /**
     * 产品所在的类别号
     */
    int currentCatalogId;
    /**
     * Content URI that takePhoto inserts as the camera's output target; handleCameraResult queries
     * it for the file path.
     */
    private Uri cameraUri;
    /**
     * Drawn in the trailing add cell of the grid, decoded once per creation.
     */
    private Bitmap addBitmap;
    /**
     * 是否是新增的产品
     */
    boolean isNewProduct;
    /**
     * Set when an image was edited in the image editor; counts as a change in both change checks
     * and is cleared by onSaveComplete.
     */
    private boolean mediaChanged;
    /**
     * Local file paths picked from camera or gallery but not yet uploaded. The fill methods turn
     * them into grid entries with id -1, markSelectedMedia flags matching entries, and
     * commitMediaChanges clears the list after uploading.
     */
    List<String> addPaths;

    /**
     * Set by the share button; when the saved flag arrives, onFlagChanged shares directly instead
     * of showing the success dialog, and shareWithInfo clears it.
     */
    private boolean shareAfterSave;
    /**
     * Set when a sync fetched an image; notifyMoveListener keeps waiting while it stays true, and
     * onRefreshData clears it.
     */
    private boolean mediaUploaded;
    /**
     * Set by a drag that changed an image's position; makes both change checks report a change
     * until onSaveComplete clears it.
     */
    private boolean orderChanged;

    /**
     * Re-created on every onResume by setupHelpers; onPause detaches its callback.
     */
    private TaskRunner taskRunner = null;
    private Vibrator vibrator;

    /**
     * One listener instance is shared by the product name and price fields, the company name field
     * and the weixin id field.
     */
    private View.OnKeyListener keyListener = new EnterKeyListener(this);
    private List<MediaRecord> productMedia;
    /**
     * Copies of the grid entries taken when saving starts; setMediaIdForPath writes server ids of
     * new uploads into it and prepareMediaForUpload sends its order.
     */
    private List<MediaRecord> mediaSnapshot;

    /**
     * Whether the success dialog may show; saveEdits sets it from its argument and onFlagChanged
     * flips false to true on the first saved flag.
     */
    private boolean resultShown = false;
    /**
     * Set by the preview button so onSaveComplete opens the preview once saving ends.
     */
    private boolean previewRequested = false;

    /**
     * When true, onSaveComplete opens the theme page through shareProduct and clears it.
     */
    boolean shareAfterDone = false;
    /**
     * True from the start of saveEdits until onSaveComplete or any early exit during validation.
     */
    boolean saving = false;

    double longitude = 0.0;
    double latitude = 0.0;

    /**
     * Company position, loaded from the config and replaced by the map result; compared exactly
     * with the config in isCompanyChanged.
     */
    double companyLongitude = 0.0;
    double companyLatitude = 0.0;

    /**
     * Set by deleteMedia; while true, toggleOrDeleteMedia ignores further deletes of uploaded
     * images.
     */
    boolean deletingImage = false;


    public static void setMoveListener(MediaMoveListener listener) {
        moveListener = listener;
    }

    /**
     * Returns the live static list itself, so callers see later reorders, edits and the clearing
     * done in onCreate and onDestroy.
     */
    public static List<MediaRecord> getMediaItems() {
        return mediaItems;
    }

    @Override
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.page_company_product_edit_info);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.activity_titlebar);
        scrollView = (MyScrollView) findViewById(R.id.scrollView1);
        productPanel = findViewById(R.id.main_product);
        productNameEdit = (EditText) findViewById(R.id.detail_product_name_et);
        productPriceEdit = (EditText) findViewById(R.id.detail_product_price_et);
        productDescEdit = (EditText) findViewById(R.id.detail_product_description_et);

        titleView = (TextView) findViewById(R.id.textViewTitle);
        backView = (TextView) findViewById(R.id.back);

        companyPanel = findViewById(R.id.main_company);
        companyNameEdit = (EditText) findViewById(R.id.detail_company_name_et);
        companyDescEdit = (EditText) findViewById(R.id.detail_company_description_et);
        weixinIdEdit = (EditText) findViewById(R.id.detail_company_weixin_id_et);
        bindWeixinHelp = (TextView) findViewById(R.id.bind_weixin_help);
        passwordEdit = (EditText) findViewById(R.id.detail_company_password_et);
        authCodeEdit = (EditText) findViewById(R.id.detail_company_authorizationcode_et);
        companyCardView = findViewById(R.id.detail_company_card);
        companyQrView = findViewById(R.id.company_show_qr);

        finishButton = (Button) findViewById(R.id.btn_finish_edit);
        deleteButton = (ImageButton) findViewById(R.id.btn_delete_product);
        shareButton = (ImageButton) findViewById(R.id.btn_share);
        previewButton = (ImageButton) findViewById(R.id.btn_preview);
        moveButton = (ImageButton) findViewById(R.id.btn_move_product);

        productNameEdit.setOnKeyListener(keyListener);
        productPriceEdit.setOnKeyListener(keyListener);

        companyNameEdit.setOnKeyListener(keyListener);
        weixinIdEdit.setOnKeyListener(keyListener);

        bindWeixinHelp.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        previewButton.setOnClickListener(this);
        moveButton.setOnClickListener(this);
        finishButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        backView.setOnClickListener(this);
        companyCardView.setOnClickListener(this);
        companyQrView.setOnClickListener(this);
        findViewById(R.id.company_location).setOnClickListener(this);

        addBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.add_image);

        // Picks still pending when the page was recreated come back from the saved state.
        addPaths = savedInstanceState == null ? new ArrayList<String>()
                : savedInstanceState.getStringArrayList("addPaths");
        // Replacing the static map here means each product's media syncs at most once per page
        // creation, however often updateProductMedia runs.
        reloadedProducts = new HashMap<Integer, Boolean>();

        // listView is an inherited field; setItems later casts it back to DragGridView to switch
        // dragging on or off.
        listView = (DragGridView) findViewById(R.id.media_grid_view);
        ((DragGridView) listView).setParentScrollView(scrollView);

        mediaAdapter = new MediaGridAdapter();
        listView.setAdapter(mediaAdapter);

        // 初始化数据
        editMode = getIntent().getIntExtra("detail_company_or_product", 0);
        // 获取产品在产品列表中所在的位置
        productIndex = getIntent().getIntExtra("product_index", -1);
        // A missing catalog id gives -1, a missing mode gives 0 (company), and a missing index
        // gives -1, which showProductView treats as a new product.
        currentCatalogId = getIntent().getIntExtra("current_catalog_id", -1);

        // The static list is emptied rather than replaced, so no entries from a previous page
        // instance remain before loading.
        if (mediaItems == null) {
            mediaItems = new ArrayList<MediaRecord>();
        } else {
            mediaItems.clear();
        }

        // Must follow the intent reads and the list reset, since it chooses the panel by editMode
        // and fills the grid.
        loadInitialData();
        //设置监听器
        ListenerRegistry.addListener("icon_media", this);
        // Together with icon_media, these registrations route change notifications to onChanged;
        // onDestroy removes all three, and the sync methods skip their own refresh when this page
        // is registered.
        ListenerRegistry.addListener("icon_company", this);
        ListenerRegistry.addListener("icon_product_schema", this);
    }

    /**
     * Runs from onResume, so the vibrator, a fresh TaskRunner and, in product mode only, its
     * callback are set up each time the page comes back.
     */
    private void setupHelpers() {
        vibrator = (Vibrator) getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        taskRunner = new TaskRunner(this);

        if (editMode != 0) {
            taskRunner.setCallback(new CompanyProductInfoCallback(this));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setupHelpers();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // 设置产品在列表中所在的位置
        outState.putInt("currentContentIndex", productIndex);
        // a copy, as onDestroy empties addPaths itself
        outState.putStringArrayList("addPaths", new ArrayList<String>(addPaths));
        // onCreate reads back only addPaths from the bundle; the index and catalog id are read
        // from the intent again.
        outState.putInt("currentCatalogId", currentCatalogId);
    }

    @Override
    public void onBackPressed() {
        // Checks include pending picks, edited images and order changes (checkImage true); the
        // dialog then saves through CompanyProductInfoYesListener or discards through
        // CompanyProductInfoCloseListener.
        if ((editMode == 0 ? isCompanyChanged(true) : isProductChanged(true))
                || orderChanged) {
            AlertDialog dialog = AppUtils.newAlertDialogBuilder(this).setMessage("是否保存之前的更改？")
                    .setPositiveButton("立刻保存", new CompanyProductInfoYesListener(this))
                    .setNegativeButton("放弃", new CompanyProductInfoCloseListener(this)).create();

            // Any exception from show() is swallowed, which leaves the page open with no prompt.
            try {
                dialog.show();
            } catch (Exception e) {
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onRefreshingCache() {
        super.onRefreshingCache();
        // The reload runs on the app executor, off the calling thread.
        EvsApp.getInstance().executor.execute(new CompanyProductInfoStateRunnable(this));
    }

    /**
     * 刷新公司信息
     */
    final void notifyCompanyChanged() {
        // The config is reloaded before message 3001 is sent, so the refresh that follows reads
        // the new values.
        AppUtils.reloadConfig();
        handler.sendEmptyMessage(3001);
    }

    /**
     * 更新当前选定的产品信息
     */
    final void updateCurrentProduct() {
        // Re-reads the product from the local store by its id and company, rebuilds the
        // ProductDetail, and writes it into the shared PageProducts array at productIndex so the
        // list shows the saved values. When the stored product is gone, currentProduct keeps a
        // null product and nothing else happens.
        if (currentProduct != null && currentProduct.product != null) {
            currentProduct.product = LocalDataManager.getProduct(currentProduct.product.id,
                    AppUtils.getCompanyId());
            if (currentProduct.product == null) {
                return; // deleted meanwhile: nothing is written back into the product list
            }
            currentProduct = ProductController.getInstance().toProductDetail(currentProduct.product);
            ProductDetail[] products = PageProducts.getCurrentProducts();
            if (productIndex != -1 && products != null && productIndex < products.length) {
                products[productIndex] = currentProduct;
            } else {
                Logger.logError(TAG, "the content selected is invalid");
            }
            handler.sendEmptyMessage(3001);
        }
    }

    @Override
    protected void onFlagChanged(boolean saved) {
        super.onFlagChanged(saved);
        // Whether the shake-to-share hint was acknowledged; shareProduct stores true under this
        // key.
        boolean promptShown = AppUtils.getBoolean("know_shake_to_share");
        if (saved) {
            // A save started with saveEdits(false), as preview does, reaches here with resultShown
            // false, so its first saved flag only flips it and no dialog shows. Finish and share
            // pass true and go on to the branches below.
            if (!resultShown) {
                resultShown = true;
            } else if (shareAfterSave) {
                shareWithInfo();
            } else {
                // Company saves always offer sharing; product saves offer it only once the shake
                // hint is known, otherwise they hint at shaking.
                String description = editMode == 0 ? "恭喜你，公司资料编辑成功，马上分享" : (promptShown ? "恭喜你，产品资料编辑成功，马上分享"
                        : "编辑成功，手机摇摇有惊喜");
                // Product mode before the hint is acknowledged: the positive button asks the user
                // to shake, and the flag is handed to the dismiss listener.
                boolean needUnlock = !promptShown && editMode == 1;
                AlertDialog dialog = AppUtils.newAlertDialogBuilder(this)
                        .setMessage(description)
                        .setPositiveButton(needUnlock ? "马上摇一摇" : "马上分享",
                                new CompanyProductInfoDismissListener(this, needUnlock))
                        .setNegativeButton("退下", new CompanyProductInfoBackListener(this))
                        .create();

                try {
                    dialog.show();
                } catch (Exception e) {
                }
            }
        } else {
            // A failed save shows a short toast and no dialog, whatever resultShown holds.
            String description = editMode == 0 ? "很抱歉，公司资料编辑失败..."
                    : "很抱歉，产品资料编辑失败...";
            Toast.makeText(this, description, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onRefreshData() {
        super.onRefreshData();
        // Refills the form and grid for the current mode; any other editMode value refills
        // nothing.
        if (editMode == 0)
            fillCompanyMedia();
        else if (editMode == 1)
            fillProductForm();
        // Clearing this ends the wait loop in notifyMoveListener early.
        mediaUploaded = false;
    }

    /**
     * Renumbers each item's rank to its list position and sets deleted on every item whose
     * localPath is in addPaths, then makes the given list the shared mediaItems. Example: items
     * [x, y] with addPaths [y] end as x rank 0 and y rank 1 with deleted true. A null list gives a
     * count of 0 and sets mediaItems to null.
     */
    private void markSelectedMedia(List<MediaRecord> items) {
        int mediaCount = (items == null ? 0 : items.size());
        int pathCount = (addPaths == null ? 0 : addPaths.size());

        for (int i = 0; i < mediaCount; ++i) {
            items.get(i).rank = i;
            for (int j = 0; j < pathCount; ++j) {
                String p = addPaths.get(j);
                if (p != null && p.equals(items.get(i).localPath)) {
                    items.get(i).deleted = true;
                    break;
                }
            }
        }

        mediaItems = items;
    }

    /**
     * Rebuilds addPaths from the entries flagged deleted, then hands the list back through
     * setItems, which runs markSelectedMedia again. After an editor result, a pending pick whose
     * path changed is listed under its new path, while an edited uploaded image stays out of
     * addPaths.
     */
    private void syncSelectedPaths() {
        int count = mediaItems.size();
        addPaths.clear();
        for (int i = 0; i < count; ++i) {
            if (mediaItems.get(i).deleted) {
                addPaths.add(mediaItems.get(i).localPath);
            }
        }

        mediaAdapter.setItems(mediaItems);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // onResume always runs before onPause, so taskRunner is set here; detaching the callback
        // stops results reaching a paused page.
        taskRunner.setCallback(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ListenerRegistry.removeListener("icon_media", this);
        ListenerRegistry.removeListener("icon_company", this);
        ListenerRegistry.removeListener("icon_product_schema", this);

        // Empties the static list as well, so a page opened next does not see this page's images.
        addPaths.clear();
        mediaItems.clear();
    }

    /**
     * With a product present, its fields fill the form and share and delete become available. The
     * grid then gets the product's media from ProductController, followed by entries for pending
     * picks with id -1 and deleted true. Only the first 8 entries of addPaths are added and each
     * further path shows a toast, so 10 paths give 8 entries and two toasts.
     */
    private void fillProductForm() {
        if (currentProduct != null && currentProduct.product != null) {
            shareButton.setVisibility(View.VISIBLE);
            deleteButton.setEnabled(true);

            productNameEdit.setText(currentProduct.product.name);
            productPriceEdit.setText(DataUtil.formatDecimal(currentProduct.product.price));
            productDescEdit.setText(currentProduct.product.description);
        }

        productMedia = ProductController.getInstance().toProductListItems(currentProduct);
        int pathCount = addPaths.size();
        for (int i = 0; i < pathCount; ++i) {
            if (i < 8) {
                MediaRecord info = new MediaRecord();
                info.localPath = addPaths.get(i);
                info.id = -1;
                info.deleted = true;
                productMedia.add(info);
            } else {
                Toast.makeText(this, "产品图片超过数量限制，只选取部分上传", Toast.LENGTH_LONG).show();
            }
        }
        mediaAdapter.setItems(productMedia);
    }

    /**
     * Fills the text form, then rebuilds the grid from the config's members; each entry keeps its
     * media id, and media whose thumbnail name is blank or the text "null" get no local path.
     * Pending picks follow, capped at 8 as in fillProductForm. When the config is null the grid is
     * left as it was.
     */
    private void fillCompanyMedia() {
        fillCompanyForm();
        if (AppUtils.getConfig() != null) {
            MediaObject[] medias = AppUtils.getConfig().members;
            List<MediaRecord> items = new ArrayList<MediaRecord>();
            if (medias != null && medias.length > 0) {
                int mediaCount = medias.length;

                for (int i = 0; i < mediaCount; ++i) {
                    MediaRecord item = new MediaRecord();
                    // every entry keeps its media's id, by which a delete finds it
                    item.id = medias[i].id;

                    if (!StringUtils.isBlank(medias[i].thumbnailName)
                            && !"null".equals(medias[i].thumbnailName)) {
                        item.localPath = LocalDataManager.getImagePath(medias[i].thumbnailName);
                        item.deleted = false;
                    }

                    items.add(item);
                }

                if (addPaths != null) {
                    int pathCount = addPaths.size();
                    for (int i = 0; i < pathCount; ++i) {
                        if (i < 8) {
                            MediaRecord info = new MediaRecord();
                            info.localPath = addPaths.get(i);
                            info.deleted = true;
                            info.id = -1;
                            items.add(info);
                        } else {
                            Toast.makeText(this, "产品图片超过数量限制，只选取部分上传", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            } else if (addPaths != null) {
                // Same pick handling as above for a company with no members.
                int pathCount = addPaths.size();
                for (int i = 0; i < pathCount; ++i) {
                    if (i < 8) {
                        MediaRecord info = new MediaRecord();
                        info.localPath = addPaths.get(i);
                        info.deleted = true;
                        info.id = -1;
                        items.add(info);
                    } else {
                        Toast.makeText(this, "产品图片超过数量限制，只选取部分上传", Toast.LENGTH_LONG).show();
                    }
                }
            }

            mediaAdapter.setItems(items);
        }
    }

    /**
     * Loads the page for its mode once at creation; onRefreshData later refills it through the
     * fill methods.
     */
    private void loadInitialData() {
        if (editMode == 0) { // edit company
            showCompanyView();
            // Shows the company panel first, then fetches current company data when the network is
            // up.
            fetchCompanyInfo();
        } else if (editMode == 1) { // edit product
            showProductView();
            // showProductView calls finish() when a valid index holds no product; returning here
            // keeps the form fill from reaching that missing product.
            if (isFinishing()) {
                return; // no product at this index: the page closes
            }
            fillProductForm();
            // A new product has nothing on the server, so only existing products start a media
            // sync.
            if (!isNewProduct) {
                updateProductMedia(currentProduct.product.id);
            }
        }
    }

    /**
     * Decides between new and existing from productIndex. A valid index loads that ProductDetail,
     * fills the form and shows the move button; anything else edits a new product with share
     * hidden and delete disabled.
     */
    private void showProductView() {
        titleView.setText(getResources().getString(R.string.edit_product));
        productPanel.setVisibility(View.VISIBLE);
        companyPanel.setVisibility(View.GONE);
        ProductDetail[] products = PageProducts.getCurrentProducts();

        if (productIndex != -1 && products != null && productIndex < products.length) {
            isNewProduct = false;
            deleteButton.setEnabled(true);
            currentProduct = products[productIndex];
            // A valid index that holds no product closes the page rather than editing it as new.
            if (currentProduct == null || currentProduct.product == null) {
                Logger.logError(TAG, "the product of this content selected is invalid");
                finish();
                return;
            }
            moveButton.setVisibility(View.VISIBLE);
            productNameEdit.setText(currentProduct.product.name);
            productPriceEdit.setText(DataUtil.formatDecimal(currentProduct.product.price));
            productDescEdit.setText(currentProduct.product.description);

        } else {
            Logger.logError(TAG, "the content selected is invalid");
            isNewProduct = true;
            shareButton.setVisibility(View.GONE);
            deleteButton.setEnabled(false);
        }

    }

    /**
     * Hides the product panel and the delete button, then reloads the config so the company form
     * reflects stored values.
     */
    private void showCompanyView() {
        titleView.setText(getResources().getString(R.string.edit_company));
        productPanel.setVisibility(View.GONE);
        companyPanel.setVisibility(View.VISIBLE);
        deleteButton.setVisibility(View.GONE);
        //更新一下
        notifyCompanyChanged();
    }

    /**
     * Copies the config into the text fields, the card strings and the coordinates. onRefreshData
     * reaches this through fillCompanyMedia, so a refresh replaces unsaved edits in these fields
     * with config values.
     */
    private void fillCompanyForm() {

        if (AppUtils.getConfig() != null) {
            companyNameEdit.setText(AppUtils.getConfig().name);
            companyDescEdit.setText(AppUtils.getConfig().description);
            companyLongitude = AppUtils.getConfig().longitude;
            companyLatitude = AppUtils.getConfig().latitude;

            weixinIdEdit.setText(AppUtils.getConfig().wechatId);
            passwordEdit.setText(AppUtils.getConfig().secBoxPassword);
            authCodeEdit.setText(AppUtils.getConfig().authorizationCode);

            companyAddress = AppUtils.getConfig().address;
            companyEmail = AppUtils.getConfig().mail;
            companyPhone = AppUtils.getConfig().phone;
            companyQq = AppUtils.getConfig().qq;
            companyWeixin = AppUtils.getConfig().weixin;
        }
    }

    /**
     * Without a network only a toast appears; otherwise the refresh task runs on the app executor.
     */
    private void fetchCompanyInfo() {
        if (!AppUtils.isNetworkConnected(this)) {
            Logger.logDebug(TAG, "current net is not available");
            Toast.makeText(this, "当前网络不可用", Toast.LENGTH_SHORT).show();
        } else {
            EvsApp.getInstance().executor.execute(new CompanyProductInfoRefreshTask(this));
        }
    }

    /**
     * 更新公司背景
     */
    final void updateCompanyBackground() {
        if (AppUtils.INVALID_INDEX != 0) {
            UpdateErrors errors = new UpdateErrors();
            // When this page is registered as an icon_company listener, onChanged handles the
            // refresh, so notifyCompanyChanged runs here only when it is not.
            boolean synced = SyncDataImpl.getInstance().syncCompany(
                    AppUtils.getCompanyId(), errors);
            if (synced && !ListenerRegistry.hasListener("icon_company", this)) {
                notifyCompanyChanged();
            }
            Logger.logDebug(TAG, "updateCompanyBg result :" + errors.toString());
        }
    }

    /**
     * Fetches the company's icon_company media list from the server and, for each entry, downloads
     * the company logo file and the media's image; each failure posts message 5001 with a text.
     * Then every local media whose mediaName is empty or "null" has its image fetched as well. Any
     * success sets mediaUploaded and isRefresh, and the move listener hears about it at the end.
     */
    void syncCompanyMedia(int companyId) {
        UpdateErrors errors = new UpdateErrors();
        MediaObject[] medias = SyncDataImpl.getInstance().syncMedias(companyId,
                "icon_company", errors);
        boolean isRefresh = false;
        if (medias != null && medias.length > 0) {
            int count = medias.length;
            for (int i = 0; i < count; ++i) {
                MediaObject media = medias[i];
                UpdateErrors err = new UpdateErrors();
                //同步logo
                FileDownloader.downloadFile("http://storage.example/" + AppUtils.getConfig().imageName, LocalDataManager.getImagePath(AppUtils.getConfig().imageName));
                //同步缩略图
                SyncDataImpl.getInstance().syncMediaImage(media.id, err);

                // Success is judged only by the error holder's text equalling "success".
                if ("success".equals(err.toString())) {
                    mediaUploaded = true;
                    isRefresh = true;
                } else {
                    Message msg = handler.obtainMessage(5001);
                    msg.obj = "上传图片失败";
                    msg.sendToTarget();
                }
            }

            // Registered pages get their refresh through onChanged; otherwise a cache refresh is
            // scheduled with 100.
            if (!ListenerRegistry.hasListener("icon_media", this)) {
                scheduleCacheRefresh(100);
            }
        }
        MediaObject[] localMedias = LocalDataManager.getMediaList(companyId, MediaObject.MediaType.MediaTypeImage, "icon_company");
        int localCount = localMedias.length;
        if (localMedias != null && localCount > 0) {
            for (int i = 0; i < localCount; ++i) {
                MediaObject media = localMedias[i];
                if (TextUtils.isEmpty(media.mediaName) || "null".equals(media.mediaName)) {
                    UpdateErrors err = new UpdateErrors();
                    SyncDataImpl.getInstance().syncMediaImage(media.id, err);

                    if ("success".equals(err.toString())) {
                        mediaUploaded = true;
                        if (!ListenerRegistry.hasListener("icon_media", this)) {
                            scheduleCacheRefresh(100);
                        }
                        isRefresh = true;
                    } else {
                        Message msg = handler.obtainMessage(5001);
                        msg.obj = "上传图片失败";
                        msg.sendToTarget();
                    }
                }
            }
            // Runs only when local media exist, and may block for up to 2.5 seconds inside
            // notifyMoveListener.
            notifyMoveListener(isRefresh);
        }
    }

    @Override
    protected void showToast(String text, int duration) {
        // Shows the base class's toast behaviour and then a short Toast of its own with the same
        // text.
        super.showToast(text, duration);
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * 更新产品的图片
     * @param productId
     */
    private void updateProductMedia(int productId) {
        if (!AppUtils.isNetworkConnected(this)) {
            Logger.logDebug(TAG, "current net is not available");
        } else {
            Logger.logDebug(TAG, "begin to update media of this product");
            // Without a network the sync is silently skipped; with one it runs on the executor
            // only if reloadedProducts has no true entry for this product.
            if (reloadedProducts.get(currentProduct.product.id) == null
                    || reloadedProducts.get(currentProduct.product.id) == false) {//还未同步
                EvsApp.getInstance().executor.execute(new CompanyProductInfoUpdateRunnable(this, productId));
            }
        }
    }

    /**
     * 下载更新一个产品的图片资料
     * @param productId
     */
    void syncProductMedia(int productId) {
        // Marked before any network call, so a repeat updateProductMedia while this runs does not
        // start a second sync.
        reloadedProducts.put(productId, true);
        UpdateErrors errors = new UpdateErrors();
        MediaObject[] medias = SyncDataImpl.getInstance().syncMedias(productId,
                "icon_product_schema", errors);
        boolean isRefresh = false;
        if (medias != null && medias.length > 0) {
            int count = medias.length;
            for (int i = 0; i < count; ++i) {
                MediaObject media = medias[i];
                UpdateErrors err = new UpdateErrors();
                //逐个同步图片
                SyncDataImpl.getInstance().syncMediaImage(media.id, err);
                // Each fetched image sets mediaUploaded and may schedule its own refresh; a
                // failure is only logged, unlike the company path, which posts message 5001.
                if ("success".equals(err.toString())) {
                    mediaUploaded = true;
                    if (!ListenerRegistry.hasListener("icon_media", this)) {
                        scheduleCacheRefresh(100);
                    }
                    isRefresh = true;
                } else {
                    Logger.logDebug(TAG, "nothing media need to reload");
                }
            }

            if (!ListenerRegistry.hasListener("icon_media", this)) {
                scheduleCacheRefresh(100);
            }
        }
        //本地图片同步
        MediaObject[] localMedias = LocalDataManager.getMediaList(productId, MediaObject.MediaType.MediaTypeImage, "icon_product_schema");
        // Second pass: local media whose mediaName is empty or "null" get their image fetched one
        // by one.
        int localCount = localMedias.length;

        if (localMedias != null && localCount > 0) {
            for (int i = 0; i < localCount; ++i) {
                MediaObject media = localMedias[i];
                if (TextUtils.isEmpty(media.mediaName) || "null".equals(media.mediaName)) {
                    UpdateErrors err = new UpdateErrors();
                    SyncDataImpl.getInstance().syncMediaImage(media.id, err);
                    if ("success".equals(err.toString())) {
                        mediaUploaded = true;
                        if (!ListenerRegistry.hasListener("icon_media", this)) {
                            scheduleCacheRefresh(100);
                        }
                        isRefresh = true;
                    } else {
                        Logger.logDebug(TAG, "nothing media need to reload");
                    }
                }
            }
            reloadedProducts.put(productId, true);
            // Like the company path, the move listener is told only when local media exist.
            notifyMoveListener(isRefresh);
        }
    }

    /**
     * When images came in and a listener is set, waits up to 5 × 500 ms = 2.5 seconds while
     * mediaUploaded stays true; onRefreshData clears it and ends the wait sooner. It then reports
     * getCurrentId() and editMode, blocking its calling thread for the whole wait.
     */
    private void notifyMoveListener(boolean refreshImages) {
        if (refreshImages && moveListener != null) {
            try {
                for (int i = 0; mediaUploaded && i < 5; ++i) {
                    // wait briefly until the page data has been refreshed
                    Thread.sleep(500);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if (moveListener != null) {
                moveListener.onMediaChanged(getCurrentId(), editMode);
            }
        }
    }

    /**
     * Company mode syncs by the config's companyId and ignores productId; product mode syncs the
     * product and then drops its cover image from the loader cache so the new cover is loaded.
     */
    private void syncMediaAfterUpload(int productId) {
        if (editMode == 0) {
            if (AppUtils.getConfig() != null) {
                syncCompanyMedia(AppUtils.getConfig().companyId);
            }
        } else if (editMode == 1) {
            syncProductMedia(productId);
            if (currentProduct != null && currentProduct.product != null) {
                // refresh the main image
                ImageLoader.getInstance().getCache().remove(LocalDataManager.getImagePath(currentProduct.product.imageName));
            }
        }
    }

    /**
     * Entry point of the finish, preview and share buttons; resultShown decides whether the
     * success dialog may show once the save reports back.
     */
    void saveEdits(boolean resultShown) {
        if (!AppUtils.isNetworkConnected(this)) {
            Logger.logDebug(TAG, "current net is not available");
            Toast.makeText(this, "当前网络不可用，编辑失败", Toast.LENGTH_SHORT).show();
            return;
        }

        // Stored before any background work starts, because onFlagChanged reads it when the result
        // arrives.
        this.resultShown = resultShown;

        saving = true;

        // Snapshots the grid at the moment of saving; setMediaIdForPath and prepareMediaForUpload
        // work on this snapshot, not on the live list.
        int count = mediaItems.size();
        mediaSnapshot = new ArrayList<MediaRecord>();
        for (int i = 0; i < count; ++i) {
            if (mediaItems.get(i) != null) {
                mediaSnapshot.add(mediaItems.get(i).copy());
            }
        }

        if (editMode == 0) {
            showProgress(true, "正在编辑...");
            saveCompany();
        } else if (editMode == 1) {
            // The price is checked before the name; either failure marks the field, resets saving
            // and returns before any progress dialog appears.
            if (!StringUtils.isEmptyOrDigits(productPriceEdit.getText().toString())) {
                Toast.makeText(this, "您的产品价格格式不正确", Toast.LENGTH_SHORT).show();
                productPriceEdit.setError("价格格式不正确");
                saving = false;
                return;
            }
            if (StringUtils.isBlank(productNameEdit.getText().toString())) {
                Toast.makeText(this, "您的产品名称无效", Toast.LENGTH_SHORT).show();
                productNameEdit.setError("产品名称不能为空");
                saving = false;
                return;
            }

            showProgress(true, "正在编辑...");
            // New products go through UploadProductTask; existing ones are compared and sent
            // through updateProduct.
            if (isNewProduct) {
                createProduct();
            } else {
                updateProduct();
            }
        }
    }

    private void createProduct() {
        EvsApp.getInstance().executor.execute(new UploadProductTask(this));
    }

    private void updateProduct() {
        if (currentProduct != null && currentProduct.product != null) {
            // Nothing to send, images included: the progress dialog closes and the save completes
            // as a success right away.
            if (!isProductChanged(true)) {
                Logger.logDebug(TAG, "nothing is changed");

                showProgress(false, "正在编辑...");

                onSaveComplete(true);
            } else {
                // Edits go into a clone, so currentProduct keeps the stored values that
                // isProductChanged compares against.
                String priceText = productPriceEdit.getText().toString();
                ProductObject product = (ProductObject) currentProduct.product.clone();
                if (product != null) {
                    product.catalogId = currentCatalogId;
                    product.name = productNameEdit.getText().toString();
                    product.description = productDescEdit.getText().toString();

                    // Blank text gives price 0 and other accepted text is parsed, so "12.5" gives
                    // 12.5; a NumberFormatException leaves the clone's old price.
                    try {
                        if (StringUtils.isEmptyOrDigits(priceText)) {
                            if (StringUtils.isBlank(priceText)) {
                                product.price = 0;
                            } else {
                                product.price = Double.parseDouble(priceText);
                            }
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }

                    EvsApp.getInstance().executor.execute(new ApplyProductTask(this, product));
                }
            }
        } else {
            Logger.logError(TAG, "no product");

            showProgress(false, "正在编辑...");

            saving = false;
        }
    }

    void uploadProduct(ProductObject product) {
        boolean success = false;

        // Only text fields count here (false), so an image-only change skips the server call and
        // is treated as success, and images are still committed below.
        if (isProductChanged(false)) {
            Logger.logDebug(TAG, "product attribute is changed");
            UpdateErrors errors = new UpdateErrors();
            ProductObject[] products = new ProductObject[1];
            products[0] = product;

            success = ServerSync.modifyProducts(products, AppUtils.getCompanyId(), errors);
        } else {
            success = true;
        }

        if (success) {
            setResult(RESULT_OK);

            Logger.logDebug(TAG, "begin to upload product image");

            commitMediaChanges(product.id);

            // A registered icon_product_schema listener gets the reload through onChanged;
            // otherwise the product is re-read here.
            if (!ListenerRegistry.hasListener("icon_product_schema", this)) {
                updateCurrentProduct();
            }

            onSaveComplete(true);
        } else {
            setResult(RESULT_CANCELED);

            onSaveComplete(false);
        }
    }

    /**
     * Ends every save path: clears the dirty flags, runs a pending preview or share, then reports
     * the outcome as message 3003.
     */
    void onSaveComplete(boolean success) {
        mediaChanged = false;
        orderChanged = false;

        saving = false;

        // Preview and share wait until here, so they act after the save has finished.
        if (previewRequested) {
            previewPage();
            previewRequested = false;
        }

        if (shareAfterDone) {
            shareProduct();
            shareAfterDone = false;
        }

        // The outcome travels as a Boolean in obj.
        Message message = handler.obtainMessage(3003);
        message.obj = success;
        message.sendToTarget();
    }

    /**
     * Stamps each snapshot entry with its position as rank, the owner id (the company id in mode
     * 0, otherwise the product id or -1) and media type 1 for company or 11 for product, then
     * sends the whole order with modifyMediaOrders. Example: snapshot [a, b] for product 42
     * becomes ranks 0 and 1, productId 42, type 11.
     */
    private void prepareMediaForUpload() {
        int mediaCount = mediaSnapshot == null ? 0 : mediaSnapshot.size();
        int productId = -1;
        int mediaType;

        // 公司图片的类型为1，产品图片的类型为11
        if (editMode == 0) {
            productId = AppUtils.getCompanyId();
            mediaType = 1;
        } else {
            if (currentProduct != null && currentProduct.product != null) {
                productId = currentProduct.product.id;
            }
            mediaType = 11;
        }

        for (int i = 0; i < mediaCount; ++i) {
            mediaSnapshot.get(i).rank = i;
            mediaSnapshot.get(i).productId = productId;
            mediaSnapshot.get(i).mediaType = mediaType;
        }

        ServerSync.modifyMediaOrders(mediaSnapshot, null);
    }

    /**
     * A null config or a blank name stops the save with the progress dialog closed and saving
     * reset; an unchanged company completes at once as a success.
     */
    private void saveCompany() {
        if (AppUtils.getConfig() == null) {
            Logger.logError(TAG, "no company");

            showProgress(false, "正在编辑...");

            saving = false;
        } else if (StringUtils.isBlank(companyNameEdit.getText().toString())) {
            Toast.makeText(this, "您的公司名称无效", Toast.LENGTH_SHORT).show();
            companyNameEdit.setError("公司名称不能为空");

            showProgress(false, "正在编辑...");

            saving = false;
        } else {
            if (!isCompanyChanged(true)) {
                Logger.logDebug(TAG, "nothing is changed");

                showProgress(false, "正在编辑...");

                saving = false;

                onSaveComplete(true);
            } else {
                Logger.logDebug(TAG, "company is changed");
                EvsApp.getInstance().executor.execute(new SaveCompanyTask(this));
            }
        }
    }

    /**
     * Compares every text field and card value with the config through
     * StringUtils.isBothBlankOrEqual, and the coordinates exactly. With checkImage, pending picks,
     * edited images and reordering also count. A null config gives false.
     */
    private boolean isCompanyChanged(boolean checkImage) {
        boolean result = false;

        if (AppUtils.getConfig() != null) {
            result = !StringUtils.isBothBlankOrEqual(companyDescEdit.getText().toString(),
                    AppUtils.getConfig().description)
                    || !StringUtils.isBothBlankOrEqual(companyNameEdit.getText().toString(),
                    AppUtils.getConfig().name)
                    || !StringUtils.isBothBlankOrEqual(weixinIdEdit.getText().toString(),
                    AppUtils.getConfig().wechatId)
                    || !StringUtils.isBothBlankOrEqual(passwordEdit.getText().toString(),
                    AppUtils.getConfig().secBoxPassword)
                    || !StringUtils.isBothBlankOrEqual(authCodeEdit.getText().toString(),
                    AppUtils.getConfig().authorizationCode)

                    || !StringUtils.isBothBlankOrEqual(companyAddress,
                    AppUtils.getConfig().address)
                    || !StringUtils.isBothBlankOrEqual(companyEmail, AppUtils.getConfig().mail)
                    || !StringUtils.isBothBlankOrEqual(companyPhone, AppUtils.getConfig().phone)
                    || !StringUtils.isBothBlankOrEqual(companyQq, AppUtils.getConfig().qq)
                    || !StringUtils.isBothBlankOrEqual(companyWeixin, AppUtils.getConfig().weixin)

                    || companyLongitude != AppUtils.getConfig().longitude
                    || companyLatitude != AppUtils.getConfig().latitude;

            if (checkImage) {
                result = result || addPaths.size() > 0 || mediaChanged || orderChanged;
            }
        }

        return result;
    }

    private boolean isProductChanged(boolean checkImage) {
        boolean result = false;

        // A new product counts as changed as soon as any of its fields holds non-blank text.
        if (isNewProduct) {
            result = !StringUtils.isBlank(productNameEdit.getText().toString())
                    || !StringUtils.isBlank(productDescEdit.getText().toString())
                    || !StringUtils.isBlank(productDescEdit.getText().toString())
                    || !StringUtils.isBlank(productPriceEdit.getText().toString());
        } else if (currentProduct != null) {
            ProductObject product = currentProduct.product;
            if (product != null) {
                // The price is compared as text with formatDecimal of the stored price, which is
                // the exact text the form fill writes, so an untouched price field matches. A null
                // currentProduct or product gives false.
                result = !(StringUtils.isBothBlankOrEqual(productNameEdit.getText().toString(),
                        product.name)
                        && StringUtils.isBothBlankOrEqual(productDescEdit.getText().toString(),
                        product.description) && StringUtils.isBothBlankOrEqual(
                        productPriceEdit.getText().toString(), DataUtil
                                .formatDecimal(product.price)));

                if (checkImage) {
                    result = result || addPaths.size() > 0 || mediaChanged || orderChanged;
                }
            }
        }

        return result;
    }

    /**
     * The positive button goes to DeleteConfirmListener; a failure to show the dialog is
     * swallowed.
     */
    private void confirmDeleteProduct() {
        AlertDialog deleteDialog = AppUtils.newAlertDialogBuilder(this).setMessage("确定要删除该产品？")
                .setPositiveButton("确定", new DeleteConfirmListener(this))
                .setNegativeButton("取消", new CancelDialogListener(this)).create();
        try {
            deleteDialog.show();
        } catch (Exception e) {

        }
    }

    /**
     * Storing the flag switches later success dialogs to the plain share text; then a 50 ms
     * vibration, and, with a product present, the theme page opens.
     */
    private void shareProduct() {
        AppUtils.saveBoolean("know_shake_to_share", true);
        vibrator.vibrate(50);

        if (currentProduct != null && currentProduct.product != null) {
            Intent i = new Intent(PageCompanyProductInfo.this, PageApplyTheme.class);
            i.putExtra("product_id", currentProduct.product.id);
            i.putExtra("product_name", currentProduct.product.name);

            // The first grid entry serves as the logo; an empty grid passes an empty path.
            List<MediaRecord> medias = mediaAdapter.getItems();
            if (medias == null || medias.size() == 0) {
                i.putExtra("logo_path", "");
            } else {
                i.putExtra("logo_path", medias.get(0).localPath);
            }

            startActivity(i);
        }
    }

    /**
     * Builds the preview address, title and share data for the current mode and opens them in
     * PageWebView.
     */
    private void previewPage() {
        String url = null;
        String path = null;
        String shareLogoPath = null;

        if (AppUtils.getConfig() != null) {
            if (editMode == 0) {
                url = String.format("http://www.brochure.example/mobile/company?companyid=%d", AppUtils.getConfig().companyId);
                path = AppUtils.getConfig().name + "的产品宣传册";
                shareLogoPath = LocalDataManager.getImagePath(AppUtils.getConfig().imageName);

            } else if (editMode == 1 && currentProduct != null
                    && currentProduct.product != null) {
                url = String.format("http://www.brochure.example/mobile/product?companyid=%d&productid=%d",
                        AppUtils.getConfig().companyId, currentProduct.product.id);
                path = currentProduct.product.name + "的产品资料";
                List<MediaRecord> medias = mediaAdapter.getItems();
                if (medias == null || medias.size() == 0) {
                    shareLogoPath = null;
                } else {
                    shareLogoPath = medias.get(0).localPath;
                }

            }
        }

        // The address stays blank when the config is null or product mode has no product, which
        // are the only cases where buildShareInfo returns null, so the calls below always get a
        // result.
        if (StringUtils.isBlank(url)) {
            Toast.makeText(this, "预览失败", Toast.LENGTH_SHORT).show();
        } else {
            Intent i = new Intent(PageCompanyProductInfo.this, PageWebView.class);
            i.putExtra("url", url);
            i.putExtra("title", path);
            i.putExtra("sharetitle", buildShareInfo().title);
            i.putExtra("sharecontent", buildShareInfo().content);
            i.putExtra("share_icon_path", shareLogoPath);
            startActivity(i);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.btn_finish_edit:
                // Finish saves with the dialog allowed.
                this.saveEdits(true);
                break;
            case R.id.btn_preview:
                // The flag is set before saving so onSaveComplete opens the preview; saving with
                // false suppresses the success dialog.
                previewRequested = true;
                this.saveEdits(false);
                break;
            case R.id.btn_delete_product:
                confirmDeleteProduct();
                break;
            case R.id.btn_move_product: {
                Intent i = new Intent(this, PageChooseCatalog.class);
                i.putExtra("current_catalog_id", currentCatalogId);
                // The move button is shown only when showProductView found an existing product, so
                // currentProduct is set here.
                i.putExtra("current_product_id", currentProduct.product.id);
                startActivity(i);
                // The page closes right after the catalog chooser starts, so unsaved edits are not
                // kept.
                this.finish();
            }
            break;
            case R.id.btn_share:
                // Set before saving so onFlagChanged shares once the save succeeds.
                shareAfterSave = true;
                this.saveEdits(true);
                break;
            case R.id.detail_company_card: {
                Intent i = new Intent(this, PageCompanyCard.class);
                startActivityForResult(i, REQUEST_COMPANY_CARD);
            }
            break;
            case R.id.company_location: {
                Intent i = new Intent(this, PageMapView.class);
                // The map gets longitude as x and latitude as y, and onActivityResult reads them
                // back under the same keys.
                i.putExtra("x", companyLongitude);
                i.putExtra("y", companyLatitude);
                startActivityForResult(i, REQUEST_LOCATION);
            }
            break;
            case R.id.company_show_qr: {
                Intent i = new Intent(this, PageQR.class);
                startActivity(i);
            }
            break;
            case R.id.bind_weixin_help: {
                // Opens a fixed help page in the browser.
                Uri uri = Uri.parse("http://mp.weixin.qq.com/s?__biz=YOUR_BIZ_ID&mid=201971059&idx=1&sn=YOUR_SN&scene=1&key=YOUR_KEY&ascene=1&uin=YOUR_UIN&devicetype=webwx&version=70000001&pass_ticket=YOUR_PASS_TICKET");
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(it);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Returns null when the config is null or product mode has no product; company mode uses the
     * company logo and product mode uses the first grid image, both loaded at 150 × 150. Any other
     * editMode gives an empty ShareInfo.
     */
    private ShareInfo buildShareInfo() {
        ShareInfo result = null;
        String iconPath = null;

        if (AppUtils.getConfig() != null) {
            result = new ShareInfo();

            if (editMode == 0) {
                result.title = AppUtils.getShareText(1, AppUtils.getConfig().name, null);
                result.content = "  ";
                result.targetUrl = String.format("http://www.brochure.example/mobile/company?companyid=%d", AppUtils.getConfig().companyId);
                iconPath = LocalDataManager.getImagePath(AppUtils.getConfig().imageName);
                result.image = ImageLoader.getInstance().loadImage(iconPath, 150, 150);
            } else if (editMode == 1) {
                if (currentProduct == null || currentProduct.product == null) {
                    return null;
                }

                result.title = AppUtils.getShareText(3, currentProduct.product.name, null);
                result.content = "  ";
                result.targetUrl = String.format("http://www.brochure.example/mobile/product?companyid=%d&productid=%d",
                        AppUtils.getConfig().companyId, currentProduct.product.id);
                List<MediaRecord> medias = mediaAdapter.getItems();
                if (medias == null || medias.size() == 0) {
                    result.image = null;
                } else {
                    iconPath = medias.get(0).localPath;
                    result.image = ImageLoader.getInstance().loadImage(iconPath, 150, 150);
                }
            }
        }

        return result;
    }

    /**
     * Shares the built data or shows a failure toast, and in both cases clears shareAfterSave so
     * the next save shows the dialog again.
     */
    final void shareWithInfo() {
        ShareInfo info = buildShareInfo();
        if (info != null) {
            shareContent(info);
        } else {
            Toast.makeText(this, "分享失败", Toast.LENGTH_SHORT).show();
        }

        shareAfterSave = false;
    }

    /**
     * Any of the three registered icon types leads to the same cache refresh with 100.
     */
    @Override
    public void onChanged(String iconType) {
        super.onChanged(iconType);
        scheduleCacheRefresh(100);
    }

    // 上传图片
    public void showImagePicker() {
        Logger.logDebug(TAG, "upload image");

        // Created once and reused; the listener is set again on each show.
        if (imagePicker == null) {
            imagePicker = new ImagePickerDialog(this);
        }

        imagePicker.setListener(this);
        imagePicker.show();
    }

    interface MediaMoveListener {
        void onMediaChanged(int productId, int type);
    }

    /**
     * Grid adapter that shows up to 8 images plus a trailing add cell, and reorders its list when
     * DragGridView reports a drop.
     */
    class MediaGridAdapter extends BaseAdapter implements DragGridView.DragListener {
        final PageCompanyProductInfo page = PageCompanyProductInfo.this;
        private List<MediaRecord> mediaList;
        private ImageView selectedView;
        /**
         * Target size passed to ImageLoader.loadImage; starts at 0 × 0.
         */
        Point thumbSize = new Point(0, 0);
        /**
         * Index whose delete icon is armed by a first tap; -1 when none is.
         */
        private int selectedPosition = -1;
        /**
         * Cell that DragGridView is dragging, drawn invisible; -1 hides none.
         */
        private int hiddenPosition = -1;

        private MediaGridAdapter() {
        }

        /**
         * Replacing the list also renumbers it and makes it the shared mediaItems through
         * markSelectedMedia, and turns dragging off at 8 or more images.
         */
        public void setItems(List<MediaRecord> list) {
            mediaList = list;
            markSelectedMedia(list);
            // 图片最多8张，满了之后不再允许拖入
            if (list != null && list.size() >= 8) {
                ((DragGridView) listView).dragEnabled = false;
            } else {
                ((DragGridView) listView).dragEnabled = true;
            }

            notifyDataSetChanged();
        }

        public List<MediaRecord> getItems() {
            return mediaList;
        }

        /**
         * One more cell than images for the add button, capped at 8. Example: 3 images give 4
         * cells with the add cell last, while 8 images give 8 cells and no add cell.
         */
        @Override
        public int getCount() {
            if (mediaList == null) {
                return 1;
            } else if (mediaList.size() < 8) {
                return mediaList.size() + 1;
            }

            return 8;
        }

        @Override
        public Object getItem(int position) {
            // Always null; entries are read through getItems instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View viewRef = convertView;
            MediaViewHolder holder;
            if (viewRef == null) {
                viewRef = getLayoutInflater().inflate(R.layout.media_grid_item, parent, false);
                holder = new MediaViewHolder();
                holder.deleteView = (ImageView) viewRef.findViewById(R.id.img_delete_media);
                holder.imageView = (MyImageView) viewRef.findViewById(R.id.img_product_media);
                holder.imageView.setOnMeasureListener(new ProductImageSizeListener(this));
                viewRef.setTag(holder);
            } else {
                holder = (MediaViewHolder) viewRef.getTag();
            }

            viewRef.setVisibility(View.VISIBLE);

            // Positions inside the list are image cells and the position just past it is the add
            // cell.
            if (mediaList != null && mediaList.size() > position) {
                // The path in the tag is what MediaClickListener reads to tell a pending pick from
                // an uploaded image.
                holder.deleteView.setTag(mediaList.get(position).localPath);
                holder.deleteView.setVisibility(View.VISIBLE);
                holder.deleteView.setOnClickListener(new MediaClickListener(false, position));

                holder.imageView.setTag(mediaList.get(position).localPath);
                holder.imageView.setOnClickListener(new PreviewClickListener(position));
                // Returns null when the bitmap is not ready yet, so the placeholder shows until
                // the callback delivers the image.
                Bitmap logoImage = ImageLoader.getInstance().loadImage(mediaList.get(position).localPath, thumbSize,
                        new TaggedImageLoadCallback(this));
                if (logoImage != null) {
                    holder.imageView.setImageBitmap(logoImage);
                } else {
                    holder.imageView.setImageResource(R.drawable.no_product_image);
                }

            } else {
                // The add cell hides the delete icon and opens the image picker when tapped.
                holder.deleteView.setVisibility(View.INVISIBLE);
                holder.imageView.setImageBitmap(addBitmap);
                holder.imageView.setOnClickListener(new MediaClickListener(true, position));
            }

            // Hides the cell being dragged. DragGridView sets the position through
            // onDragPositionChanged.
            if (position == hiddenPosition) {
                viewRef.setVisibility(View.INVISIBLE);
            } else {
                viewRef.setVisibility(View.VISIBLE);
            }

            return viewRef;
        }

        /**
         * On API 21 and up, shows the image in PageLargeImageShow. Below that, the full-size file,
         * named by dropping "_t" from the thumbnail name (a_t.jpg becomes a.jpg), opens in
         * FeatherActivity for editing, and the result returns as REQUEST_EDIT_IMAGE with the
         * position.
         */
        private void openLargeImage(int position) {
            if (Build.VERSION.SDK_INT >= 21) {
                Intent i = new Intent(PageCompanyProductInfo.this, PageLargeImageShow.class);
                i.putExtra("position", position);
                i.putExtra("flag", editMode);
                i.putExtra("product_id", getCurrentId());
                startActivity(i);
            } else {
                if (!StringUtils.isBlank(mediaItems.get(position).localPath)) {
                    File file = new File(mediaItems.get(position).localPath.replace("_t.", "."));
                    if (file.exists()) {
                        Uri imageUri = Uri.fromFile(file);
                        BitmapFactory.Options opts = DataUtil.getImageBounds(mediaItems.get(position)
                                .localPath.replace("_t.", "."));
                        int maxWidth;
                        int maxHeight;
                        // Wider-than-tall images are bounded to 1800 × 900, all others to 800 ×
                        // 1600.
                        if (opts.outHeight < opts.outWidth) {
                            maxWidth = 1800;
                            maxHeight = 900;
                        } else {
                            maxWidth = 800;
                            maxHeight = 1600;
                        }

                        Intent i = new Intent(PageCompanyProductInfo.this, FeatherActivity.class);
                        i.setData(imageUri);

                        i.putExtra("extra-api-key-secret", "YOUR_AVIARY_API_SECRET");
                        i.putExtra(CustConstants.EXTRA_MAX_WIDTH_SIZE, maxWidth);
                        i.putExtra(CustConstants.EXTRA_MAX_HEIGHT_SIZE, maxHeight);
                        i.putExtra(CustConstants.EXTRA_CURRENT_IMAGE_POSITION, position);

                        startActivityForResult(i, REQUEST_EDIT_IMAGE);
                    }
                }
            }
        }

        @Override
        public void onItemMoved(int oldPosition, int newPosition) {
            int count = mediaList == null ? 0 : mediaList.size();

            // Out-of-range positions, such as the add cell, leave the list untouched.
            if (oldPosition < 0 || newPosition < 0 || oldPosition >= count || newPosition >= count) {
                return;
            }

            MediaRecord temp = mediaList.get(oldPosition);

            if (newPosition != oldPosition) {
                orderChanged = true;
            }

            // Shifts the item one step at a time. Example: [A, B, C, D] moving 0 to 2 becomes [B,
            // A, C, D] and then [B, C, A, D], so A lands at 2 and B and C move up.
            if (oldPosition < newPosition) {
                for (int i = oldPosition; i < newPosition; i++) {
                    Collections.swap(mediaList, i, i + 1);
                }
            } else if (oldPosition > newPosition) {
                for (int i = oldPosition; i > newPosition; i--) {
                    Collections.swap(mediaList, i, i - 1);
                }
            }

            mediaList.set(newPosition, temp);
            // Re-ranks the list and reasserts it as mediaItems, so the new order is what the next
            // save snapshots.
            markSelectedMedia(mediaList);
        }

        /**
         * Redraws so getView hides the cell now being dragged.
         */
        @Override
        public void onDragPositionChanged(int position) {
            hiddenPosition = position;
            notifyDataSetChanged();
        }

        private class MediaViewHolder {
            public ImageView deleteView;
            public MyImageView imageView;
        }

        /**
         * Delete icons need two taps: the first arms the icon, and a second tap on the same cell
         * deletes. The add cell opens the image picker instead.
         */
        class MediaClickListener implements View.OnClickListener {
            private boolean isAddButton;
            private int index;

            public MediaClickListener(boolean isAddButton, int index) {
                this.isAddButton = isAddButton;
                this.index = index;
            }

            @Override
            public void onClick(View v) {
                if (isAddButton) {
                    showImagePicker();
                } else {
                    // Example: tapping cell 2 arms it; tapping cell 3 re-arms cell 3 and restores
                    // cell 2's icon; tapping cell 3 again deletes it and disarms.
                    if (selectedPosition == index) {
                        String path = v.getTag() == null ? "" : v.getTag().toString();
                        toggleOrDeleteMedia(index, path);

                        selectedPosition = -1;
                    } else {
                        if (selectedView != null) {
                            selectedView.setImageResource(R.drawable.delete_image_icon);
                        }

                        selectedPosition = index;
                        selectedView = (ImageView) v;
                        ((ImageView) v).setImageResource(R.drawable.delete_image_button);
                    }
                }
            }
        }

        /**
         * Opens the large view only when the grid has images.
         */
        class PreviewClickListener implements View.OnClickListener {
            private int position;

            public PreviewClickListener(int position) {
                this.position = position;
            }

            @Override
            public void onClick(View v) {
                if (mediaAdapter.getItems() != null && mediaAdapter.getItems().size() != 0) {
                    openLargeImage(position);
                }
            }
        }
    }

    /**
     * 拍照
     */
    @Override
    public void takePhoto() {
        // Without mounted external storage only a toast appears.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // 将本地存储生成的URI地址传递给拍照Intent
            ContentValues values = new ContentValues();
            // Inserts an empty row into the external image store; the camera writes the photo
            // there and handleCameraResult reads its path back.
            cameraUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
            startActivityForResult(intent, REQUEST_TAKE_PHOTO);
        } else {
            Toast.makeText(this, "内存卡不存在", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 打开图库
     */
    @Override
    public void openGallery() {
        // The gallery is told how many images the grid already holds and the mode; it opens only
        // when the company or product it would add to exists.
        Intent i = new Intent(this, PagePhotoGroup.class);
        i.putExtra("num", mediaAdapter.getItems() == null ? 0 : mediaAdapter.getItems().size());
        i.putExtra("detail_company_or_product", editMode);
        if (AppUtils.getConfig() == null && editMode == 0) {
            Logger.logError(TAG, "gallery: current company is null");
        } else if (editMode == 1 && !isNewProduct
                && (currentProduct == null || currentProduct.product == null)) {
            Logger.logError(TAG, "gallery: current product is null");
        } else {
            startActivityForResult(i, REQUEST_GALLERY);
        }
    }

    /**
     * 关闭图片选择对话框
     */
    @Override
    public void cancelPicker() {
        if (imagePicker != null && imagePicker.isShowing()) {
            imagePicker.cancel();
        }
    }

    // 点击删除
    private void toggleOrDeleteMedia(int position, String imagePath) {
        // A pending pick is simply removed from addPaths and the grid refreshed. An uploaded image
        // is looked up by id in the stored images and deleted on the server, one at a time.
        if (addPaths.contains(imagePath)) {
            addPaths.remove(imagePath);
            handler.sendEmptyMessage(3001);
        } else if (!deletingImage) {
            if (editMode == 0) {
                MediaObject[] images = AppUtils.getConfig().members;
                deleteMedia(mediaAt(images, position));
            } else if (editMode == 1 && !isNewProduct) {
                MediaObject[] images = currentProduct.images;
                deleteMedia(mediaAt(images, position));
            }
        }
    }

    /**
     * The media of the grid item at this position, found by its id, as a drag may have put the
     * grid out of the order of images; null when none has that id.
     */
    private MediaObject mediaAt(MediaObject[] images, int position) {
        for (int i = 0; images != null && i < images.length; ++i) {
            if (images[i] != null && images[i].id == mediaItems.get(position).id) {
                return images[i];
            }
        }
        return null;
    }

    /**
     * A missing media is logged; otherwise deletingImage blocks further deletes while the task
     * runs on the executor.
     */
    private void deleteMedia(MediaObject media) {
        if (media == null) {
            Logger.logError(TAG, "delete image failed, no media in current product");
        } else {
            deletingImage = true;
            EvsApp.getInstance().executor.execute(new CompanyProductInfoMediaTask(this, media));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 取消图片选择
        if (imagePicker != null) {
            // The picker dialog is dismissed for every result, whatever the request code.
            imagePicker.dismiss();
        }
        // Any non-OK result, including a cancelled camera or gallery, shows a toast with the
        // result code.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_TAKE_PHOTO:
                    handleCameraResult();
                    break;
                case REQUEST_GALLERY:
                    handleGalleryResult();
                    break;
                case REQUEST_LOCATION:
                    // Without both coordinates the old position is kept.
                    if (data.hasExtra("x") && data.hasExtra("y")) {
                        Bundle bundle = data.getExtras();
                        companyLongitude = bundle.getDouble("x");
                        companyLatitude = bundle.getDouble("y");
                    } else {
                        Logger.logDebug(TAG, "no poition is selected!");
                    }
                    break;
                case REQUEST_EDIT_IMAGE:

                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        boolean bitmapChanged = extras.getBoolean("bitmap-changed");
                        int position = extras.getInt(CustConstants.EXTRA_CURRENT_IMAGE_POSITION);
                        Logger.logDebug(TAG, "editImagePosition = " + position + "; changed = "
                                + bitmapChanged);

                        if (bitmapChanged) {
                            Uri imageUri = data.getData();
                            if (imageUri != null) {
                                String path = DataUtil.getFilePathFromUri(this, imageUri);
                                Logger.logDebug(TAG, "path = " + path);

                                // An edited image replaces its entry's path and marks it selected,
                                // which commitMediaChanges uploads as an edit, and the pick list
                                // is rebuilt.
                                if (position >= 0 && position < mediaItems.size()) {

                                    mediaItems.get(position).localPath = path;
                                    mediaItems.get(position).selected = true;

                                    mediaChanged = true;
                                    syncSelectedPaths();
                                }
                            }
                        }
                    }
                    break;
                case REQUEST_COMPANY_CARD: {
                    companyAddress = data.getStringExtra("address");
                    companyEmail = data.getStringExtra("email");
                    companyPhone = data.getStringExtra("phone");
                    companyQq = data.getStringExtra("qq");
                    companyWeixin = data.getStringExtra("weixin");
                }
                break;
                default:
                    break;
            }
        } else {
            Toast.makeText(this, "拍照返回" + resultCode, Toast.LENGTH_LONG).show();
        }
        // super runs after this page has handled the result.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void handleCameraResult() {
        String filePath = null;
        //获取系统拍照图片路径
        String[] proj = {MediaStore.Images.Media.DATA};
        if (cameraUri != null) {
            // Reads the file path from the DATA column of the inserted row.
            Cursor cursor = managedQuery(cameraUri, proj, null, null, null);
            if (cursor != null) {
                int column_index = cursor.getColumnIndexOrThrow(proj[0]);
                cursor.moveToFirst();
                filePath = cursor.getString(column_index);
                // managedQuery cursors are managed by the activity; only below API 14 is this one
                // closed here.
                if (Build.VERSION.SDK_INT < 14) {
                    cursor.close();
                }
            }

            Logger.logDebug(TAG, "imagePath = " + filePath);
            // Only paths ending in .png, .PNG, .jpg or .JPG are taken.
            if (filePath != null
                    && (filePath.endsWith(".png") || filePath.endsWith(".PNG")
                    || filePath.endsWith(".jpg") || filePath.endsWith(".JPG"))) {
                int listSize = mediaAdapter.getItems() == null ? 0 : mediaAdapter.getItems().size();
                // A photo is added only while the grid holds fewer than 8 images and the path is
                // not already picked.
                if (listSize < 8 && !addPaths.contains(filePath)) {
                    addPaths.add(filePath);
                    handler.sendEmptyMessage(3001);
                }
            }
        }
    }

    private void handleGalleryResult() {
        if (AppUtils.names != null && AppUtils.names.size() > 0) {
            int count = AppUtils.names.size();

            for (int i = 0; i < count; ++i) {
                // Adds every non-null, not-yet-picked path from AppUtils.names with no cap here;
                // the fill methods keep the first 8 picks.
                if (AppUtils.names.get(i) != null && !addPaths.contains(AppUtils.names.get(i))) {
                    addPaths.add(AppUtils.names.get(i));
                }
            }

            handler.sendEmptyMessage(3001);
        } else {
            Toast.makeText(this, "您选择的图片为空", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Splits the grid: entries selected but not deleted are edited uploads whose cached thumbnails
     * are dropped, and entries flagged deleted are new picks. Then uploads, clears the picks,
     * re-syncs media, sends the order and, for products, resets the cover.
     */
    void commitMediaChanges(int productId) {
        List<MediaRecord> editedImages = new ArrayList<MediaRecord>();
        List<MediaRecord> newImages = new ArrayList<MediaRecord>();

        // handle the marked media
        int count = mediaItems == null ? 0 : mediaItems.size();
        for (int i = 0; i < count; ++i) {
            MediaRecord item = mediaItems.get(i);

            if (item.selected && !item.deleted) {
                editedImages.add(item);

                // clean up the cached bitmap of edited image
                MediaObject media = LocalDataManager.getMedia(item.id);
                if (media != null) {
                    ImageLoader.getInstance().getCache().remove(LocalDataManager.getImagePath(media.thumbnailName));
                }
            }

            if (item.deleted) {
                newImages.add(item);
            }
        }

        // New images go first so setMediaIdForPath has written their server ids into the snapshot
        // before prepareMediaForUpload sends the order.
        uploadLocalImages(productId, newImages, true);

        uploadLocalImages(productId, editedImages, false);

        if (addPaths != null) {
            addPaths.clear();
            handler.obtainMessage(3001).sendToTarget();
        }

        // Syncing after the uploads brings the new server media into the local store before the
        // order and cover are set.
        syncMediaAfterUpload(productId);
        prepareMediaForUpload();

        if (editMode == 1) {
            updateProductCover(productId);
        }
    }

    /**
     * Sets the product's logo key to the thumbnail name of its first stored image, or an empty
     * name when it has none.
     */
    private void updateProductCover(int productId) {
        MediaObject[] medias = LocalDataManager.getMediaList(productId,
                MediaObject.MediaType.MediaTypeImage, "icon_product_schema");

        String logoName = "";
        if (medias != null && medias.length > 0 && medias[0] != null) {
            logoName = medias[0].thumbnailName;
        }

        LocalDataManager.updateProductLogoKey(productId, logoName);
    }

    /**
     * Gives every snapshot entry with this path the id the server returned, so the order request
     * refers to the uploaded media.
     */
    private void setMediaIdForPath(String path, int mediaId) {
        for (MediaRecord item : mediaSnapshot) {
            if (item != null && StringUtils.isBothBlankOrEqual(path, item.localPath)) {
                item.id = mediaId;
            }
        }
    }

    /**
     * Uploads one image per request: each is compressed, named by its file name without extension
     * and sent with its rank as type 1 (company) or 11 (product). A compression or upload failure
     * posts message 5001 and moves on to the next image.
     */
    private void uploadLocalImages(int productId, List<MediaRecord> items, boolean add) {
        if (items == null || items.size() == 0) {
            return;
        }

        Logger.logDebug(TAG, "begin to uploadLocalImage");

        UpdateErrors errors = new UpdateErrors();
        boolean success = false;
        int count = items.size();

        // loop to handle the changes
        String[] imageDatas = new String[1];
        // Single-element arrays, reused on every pass, because the upload calls take arrays.
        String[] names = new String[1];
        int[] ranks = new int[1];
        for (int i = 0; i < count; ++i) {
            imageDatas[0] = DataUtil.compressImageFile(items.get(i).localPath).get();
            names[0] = StringUtils.getFileNameWithoutExtension(items.get(i).localPath);
            ranks[0] = items.get(i).rank;

            // An image that compresses to nothing is skipped before any server call.
            if (TextUtils.isEmpty(imageDatas[0])) {
                Message msg = handler.obtainMessage(5001);
                msg.obj = "图片" + names[0] + "压缩失败";
                msg.sendToTarget();
                continue;
            }

            if (editMode == 0) {
                if (AppUtils.getConfig() != null) {
                    boolean uploaded;
                    if (add) {
                        int result = ServerSync.uploadImages(
                                productId,
                                names,
                                imageDatas,
                                ranks,
                                1,
                                errors);
                        uploaded = (result != -1);
                        // Added uploads return the new media id, or -1 on failure.
                        setMediaIdForPath(items.get(i).localPath, result);
                    } else {
                        uploaded = ServerSync.uploadEditedImages(
                                productId, items.get(i).id,
                                names,
                                imageDatas,
                                1, errors);
                    }

                    if (uploaded) {
                        success = true;
                    } else {
                        Message msg = handler.obtainMessage(5001);
                        msg.obj = "图片" + names[0] + "上传失败";
                        msg.sendToTarget();
                    }
                }
            } else if (editMode == 1) {
                boolean uploaded;
                if (add) {
                    int result = ServerSync.uploadImages(
                            productId,
                            names,
                            imageDatas,
                            ranks,
                            11,
                            errors);
                    uploaded = (result != -1);
                    setMediaIdForPath(items.get(i).localPath, result);
                } else {
                    uploaded = ServerSync.uploadEditedImages(productId, items.get(i).id,
                            names, imageDatas,
                            11,
                            errors);
                }

                if (uploaded) {
                    success = true;
                } else {
                    Message msg = handler.obtainMessage(5001);
                    msg.obj = "图片" + names[0] + "上传失败";
                    msg.sendToTarget();
                }
            }

            // release buffers
            imageDatas[0] = null;
            // Drops the compressed data before the next image is compressed.
            System.gc();
        }

        // The result reflects whether any upload in this call succeeded; commitMediaChanges calls
        // this twice, and the second call, for edited images, overwrites the result only when
        // there are edited images.
        if (success) {
            setResult(RESULT_OK);
        } else {
            setResult(RESULT_CANCELED);
        }
    }

    /**
     * The company id in mode 0; otherwise the product id, or -1 when there is no product.
     */
    private int getCurrentId() {
        int productId = -1;

        if (editMode == 0) {
            productId = AppUtils.getConfig().companyId;
        } else if (currentProduct != null && currentProduct.product != null) {
            productId = currentProduct.product.id;
        }

        return productId;
    }
}
