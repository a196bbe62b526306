/*
 * Pulls showroom data from a remote HTTP service and mirrors it into local storage: themes,
 * companies, product catalogs and their sub-products, media records and their images, customers,
 * and the links between customers, companies and users. Each sync method follows the same path. It
 * formats an endpoint template with ids or a stored last-update time, then fetches the body
 * through FileDownloader. It parses the body with org.json into model objects, writes any embedded
 * image payloads to files through saveImageFile, and hands the objects to LocalDataManager.
 * Failure shows up as a null or false return and, where an UpdateErrors is given, as a message
 * appended to it. Most instance methods first copy the stored user's password into
 * AppUtils.authToken, so UserPrefs must already hold a user.
 */
package com.talrarel.evs.friend;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.talrarel.evs.database.LocalDataManager;
import com.talrarel.evs.database.UserPrefs;
import com.talrarel.evs.model.CatalogObject;
import com.talrarel.evs.model.CompanyInfo;
import com.talrarel.evs.model.Customer;
import com.talrarel.evs.model.MediaObject;
import com.talrarel.evs.model.ProductObject;
import com.talrarel.evs.model.ServerProductCatalog;
import com.talrarel.evs.model.UpdateErrors;
import com.talrarel.evs.util.AppUtils;
import com.talrarel.evs.util.DataUtil;
import com.talrarel.evs.util.Logger;
import com.talrarel.evs.util.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * Apart from the lazily created singleton, the class keeps no state of its own. Every method works
 * through FileDownloader, LocalDataManager and the shared AppUtils.authToken.
 */
@SuppressWarnings("SpellCheckingInspection")
public class SyncDataImpl {
    private static final String TAG = "SyncDataImpl";
    /**
     * Every endpoint template below is built on this base. Their %s and %d placeholders are filled
     * by String.format at the call sites, in the order they appear.
     */
    private static final String HOST_ADDRESS = "http://203.0.113.10:80/";
    /**
     * Shared instance, created by getInstance on first use.
     */
    private static SyncDataImpl instance = null;
//GetAllThemes
    private static final String THEMES_URL = HOST_ADDRESS + "showroom/sync/themes/getallthemes?lastupdatetime=%s";
//syncCompanies
    private static final String COMPANY_URL= HOST_ADDRESS + "showroom/sync/company/clientgetCompany?companyId=%d";
//syncCatalogs
    private static final String CATALOG_URL= HOST_ADDRESS + "showroom/sync/catalog/queryCatalogInfo?lastupdatetime=%s&companyId=%d";
//getCatalogsLogo
    private static final String CATALOG_IMAGE_URL= HOST_ADDRESS + "showroom/sync/products/getproductcatalogimagewithid?productcatalogid=%d";
    //getProductList
    private static final String PRODUCTS_PAGE_URL= HOST_ADDRESS + "showroom/sync/products/getproductswithpageanddate?productcatalogid=%d&lastupdatetime=%s&pagesize=%d&pagenum=%d";
    //queryProductCount
    private static final String PRODUCT_COUNT_URL= HOST_ADDRESS + "showroom/sync/products/getproductscount?productcatalogid=%d&lastupdatetime=%s";
    //updateProductLogoImage
    private static final String PRODUCT_IMAGE_URL= HOST_ADDRESS + "showroom/sync/products/getproductimagewithid?productid=%d";
    //syncMedias
    private static final String EMPTY_MEDIA_URL = "";
    /**
     * Both media list templates take the owner id and a last-update time. syncMedias picks one
     * according to the iconName it receives.
     */
    private static final String PRODUCT_MEDIA_URL= HOST_ADDRESS + "showroom/sync/products/getproduct2mediaswithoutimage?productid=%d&lastupdatetime=%s";
    private static final String COMPANY_MEDIA_URL= HOST_ADDRESS + "showroom/sync/products/getcompany2mediaswithoutimage?companyid=%d&lastupdatetime=%s";
    //syncMediaImage
    private static final String PRODUCT_MEDIA_IMAGE_URL= HOST_ADDRESS + "showroom/sync/products/getmediaimagewithid?mediaid=%d";
    private static final String EMPTY_LOGO_URL = "";
    private static final String EMPTY_THUMBNAIL_URL = "";
    private static final String EMPTY_IMAGE_URL = "";
    //syncCustomers
    private static final String CUSTOMERS_URL = HOST_ADDRESS + "showroom/sync/customers/getallcustomers?lastupdatetime=%s";
    /**
     * These two are requested as they stand, with no query parameters. syncCustomer2User and
     * syncUsersByCustomer parse the JSON arrays they return.
     */
    private static final String CUSTOMER_TO_USER_URL = HOST_ADDRESS + "showroom/sync/customers/getcustomer2user";
    private static final String USERS_BY_CUSTOMER_URL = HOST_ADDRESS + "showroom/sync/customers/getusersbycustomer";
    private static final String EMPTY_CUSTOMER_URL = "";
    /**
     * Filled by searchCompany with the company name after spaces are removed and the rest is
     * URI-encoded.
     */
    private static final String SEARCH_COMPANY_URL = HOST_ADDRESS + "showroom/sync/customers/searchcompany?name=%s";
    /**
     * Takes the company id and then the user id, in the order getCustomerForSearch formats them.
     */
    private static final String CLIENT_ENTER_URL = HOST_ADDRESS + "showroom/sync/customers/cliententer?companyid=%d&userid=%d";
    /**
     * POST target: editUserInfo sends the user's JSON as the request body.
     */
    private static final String UPDATE_USER_INFO_URL = HOST_ADDRESS + "showroom/sync/customers/updateuserinfo";
    /**
     * POST target: addMajorCompany sends a one-element JSON array describing the new company.
     */
    private static final String ADD_MAJOR_COMPANY_URL = HOST_ADDRESS + "showroom/sync/products/addmajorcompany";

    /**
     * Creates the shared instance on the first call and returns that same object on every later
     * call.
     */
    public static SyncDataImpl getInstance() {
        if (instance == null) {
            instance = new SyncDataImpl();
        }
        return instance;
    }

    private static void saveImageFile(String content, String name) {
        // Accepts the name only if it is already a bare file name. new File(name).getName() drops
        // any directory part, so "img/a.png" becomes "a.png", no longer equals the input, and is
        // rejected without writing. ".." survives getName, so it is rejected separately. A null
        // name skips the check and is passed on unchanged.
        if (name != null && (!name.equals(new File(name).getName()) || "..".equals(name))) {
            Logger.logError(TAG, "invalid image name: " + name);
            return;
        }
        LocalDataManager.saveImage(content, name);
    }
    //获取同步主题
    public CatalogObject[] syncThemes(){
        Logger.logDebug(TAG, "Begin to loadAllCompanies");

        String requstResult = null;
        // Copies the stored user's password into the shared token before the request. loadUser()
        // is dereferenced directly, so a stored user is required.
        AppUtils.authToken = UserPrefs.loadUser().password;
        // The request carries the theme update time that LocalDataManager keeps.
        String requestUrl=String.format(THEMES_URL,LocalDataManager.getThemeUpdateTime());
        requstResult = FileDownloader.get(requestUrl);
        CatalogObject[] catalogObjects = null;

        if (TextUtils.isEmpty(requstResult)) {
            Logger.logError(TAG, "The theme request getted through HTTP is null");
        } else {
            try {
                int i;
                JSONArray array = new JSONArray(requstResult);
                int size = array.length();
                // An empty array returns null and leaves the local themes untouched.
                if (size == 0) {
                    return catalogObjects;

                }
                catalogObjects = new CatalogObject[size];

                for (i = 0; i < size; i++) {
                    JSONObject object = array.getJSONObject(i);
                    catalogObjects[i] = new CatalogObject(object);
                }

            } catch (JSONException e) {
                // If an element fails to parse after the array is allocated, the partly filled
                // array is returned and never reaches LocalDataManager.syncThemes.
                Logger.logError(TAG, "syncTheme: " + e.toString());
                return catalogObjects;
            }
            // Themes are stored only after every element has parsed.
            LocalDataManager.syncThemes(catalogObjects);
        }

        return catalogObjects;
    }
    //同步公司
    public boolean syncCompany(int companyId, UpdateErrors errors){
        Logger.logDebug(TAG, "Begin to loadAllCompanies");
        boolean result = false;

        String requstResult = null;
        AppUtils.authToken = UserPrefs.loadUser().password;
        String requestUrl=String.format(COMPANY_URL,companyId);
        requstResult = FileDownloader.get(requestUrl);
        // An empty or missing body adds "request error" to the company errors, and the method
        // returns false.
        if (TextUtils.isEmpty(requstResult)) {
            Logger.logError(TAG, "The company request getted through HTTP is null");
            errors.appendCompanyError("request error");
        } else {
            try {
                JSONObject object = new JSONObject(requstResult);
                String resultCode = object.getJSONObject("result").getString("resultCode");
                // A resultCode other than "0" is placed in errors.message rather than appended, so
                // callers can read the server code itself; the result stays false.
                if(!"0".equals(resultCode)){
                    Logger.logError(TAG, "syncCompany result code is " + resultCode);
                    errors.message = resultCode;
                }else {
                    JSONObject companyObject = object.getJSONObject("company");
                    CompanyInfo companyInfo = new CompanyInfo(companyObject);
                    // The logo payload is written to disk before the database update, under the
                    // file name CompanyInfo derived from the same JSON. The file stays even if the
                    // database write below fails.
                    if (companyObject.has("logoimg")) {
                        String logoImage = companyObject.getString("logoimg");
                        saveImageFile(logoImage, companyInfo.imageName);
                    }
                    companyInfo.wechatId = object.has("") ? object.getString("") : null;
                    // The single company is wrapped in a one-element array to reuse the bulk sync,
                    // and that call's boolean becomes the return value.
                    result = LocalDataManager.syncCompanies(new CompanyInfo[]{companyInfo});
                    if (!result) {
                        Logger.logDebug(TAG, "DownloadAction::downLoad specific company: update local database fail!");
                        errors.appendCompanyError("update local database error");
                    }
                }
            } catch (JSONException e) {
                // A malformed response is appended as a company error, and the result stays false.
                Logger.logError(TAG, "syncCompany: " + e.toString());
                errors.appendCompanyError(e.toString());
            }
        }
        return result;
    }

    //同步产品目录
    @SuppressLint("DefaultLocale")
    public ProductObject[] syncProductCatalogs(UpdateErrors errors, int companyId,
                                               int type, boolean fullSync) {
        String lastUpdateTime = "";
        String requestUrl;
        String requestResult = null;
        AppUtils.authToken = UserPrefs.loadUser().password;

        // A full sync skips loading the stored catalog update time for this company, so
        // lastUpdateTime keeps its initial value.
        if (!fullSync) {
            lastUpdateTime = LocalDataManager.getProductUpdateTime(companyId);
        }

        Logger.logDebug(TAG, "Begin to loadServerProductCatalog lastupdatetime = " + lastUpdateTime);
        // The update time fills the %s slot and the company id fills the %d slot, matching the
        // template's order.
        requestUrl = String.format(CATALOG_URL,lastUpdateTime,companyId);


        requestResult = FileDownloader.get(requestUrl);

        if (TextUtils.isEmpty(requestResult)) {
            errors.appendCatalogError("request error");
        } else {
            try {
                ServerProductCatalog[] catalogs;
                JSONObject jsonObject = new JSONObject(requestResult);
                String result = jsonObject.getJSONObject("result").getString("resultCode");
                // A resultCode other than "0" goes into errors.message, and the method ends by
                // returning null.
                if(!"0".equals(result)){
                    Logger.logError(TAG, "syncCatalogs fail: request result is null");
                    errors.message = result;
                }else{
                    JSONArray catalogLst = jsonObject.getJSONArray("catalogLst");
                    int i;
                    int size = catalogLst.length();
                    catalogs = new ServerProductCatalog[size];
                    // An empty catalogLst is recorded as an error rather than treated as up to
                    // date, and control falls through to the null return.
                    if (size == 0) {
                        errors.appendCatalogError("request data is null");
                    }else{
                        for (i = 0; i < size; i++) {
                            JSONObject object = catalogLst.getJSONObject(i);
                            catalogs[i] = new ServerProductCatalog(object);
                        }
                        // Server catalogs are converted to ProductObject before storage. Only the
                        // converted array is stored and returned, and a failed database write
                        // turns the return value into null.
                        ProductObject[] products = DataUtil.convertProducts(catalogs);
                        boolean success = LocalDataManager.syncProducts(products, companyId);
                        if (!success) {
                            errors.appendCatalogError("update local database error");
                            products = null;
                        }
                        return products;
                    }

                }
            } catch (JSONException e) {
                // A parse failure is appended as a catalog error and ends in the null return
                // below.
                e.printStackTrace();
                errors.appendCatalogError(e.toString());
            }
        }
        return null;
    }

    //获取目录头像
    @SuppressWarnings("ConstantConditions")
    public void syncCatalogLogo(int productId, int revisionNo,
                                UpdateErrors errors, int productType) {
        String requestUrl;
        String requestResult;
        String productLogoName = null;
        AppUtils.authToken = UserPrefs.loadUser().password;
        // A null errors gets a local instance so the append below cannot throw. Messages recorded
        // in it never reach the caller.
        if(errors == null){
            errors = new UpdateErrors();
        }
        try {
            requestUrl = String.format(CATALOG_IMAGE_URL,productId);
            requestResult = FileDownloader.get(requestUrl);
            // Any exception from the download, the parse or the image handling is caught by the
            // broad catch below and recorded as a product error.
            JSONObject object = new JSONObject(requestResult);
            // The image is saved only when the response names it; a logo payload without an image
            // name is ignored.
            if(object.has("imagename")){
                productLogoName = object.getString("imagename");
                if(object.has("logoimg")){
                    String logoImage = object.getString("logoimg");
                    saveImageFile(logoImage, productLogoName);
                }
            }
            // A blank name and the literal text "null" are both treated as missing.
            if (StringUtils.isBlank(productLogoName) || "null".equals(productLogoName)) {
                Logger.logError(TAG, "syncCatalogLogo image name is null");
            } else {
                // The saved file is decoded as a check. Only when it loads into a Bitmap is the
                // name recorded against the product, and the bitmap is then recycled at once to
                // release its pixel memory, since nothing else uses it.
                String path = LocalDataManager.getImagePath(productLogoName);
                Bitmap bitmap = AppUtils.loadBitmap(path, Bitmap.Config.ARGB_8888);

                if (bitmap != null) {
                    LocalDataManager.updateProductImageName(productId, productLogoName);
                    bitmap.recycle();
                }
            }
        } catch (Exception e) {
            errors.appendProductError(e.toString());
        }
    }

    //更新子产品列表
    public ProductObject[] syncProducts(int parentProductId, int companyId, boolean fullSync,
                                        UpdateErrors errors) {
        String requestUrl;
        String requestResult;
        String updateTime;
        updateTime = "";
        int pageSize;
        AppUtils.authToken = UserPrefs.loadUser().password;


        // An incremental sync uses the update time stored for this parent product's children.
        if (!fullSync) {
            updateTime = LocalDataManager.getSubProductUpdateTime(parentProductId);
        }
        // The item count doubles as the page size, so one request for page 1 returns every changed
        // item. For example, a count of 37 asks for pagesize=37 and pagenum=1.
        pageSize = queryProductCount(parentProductId, updateTime);
        Logger.logDebug(TAG, "sync products lastupdatetime "
                + updateTime + "; count = " + pageSize);
        // Zero means nothing changed: dataMissing is cleared and null is returned without an
        // error. A negative count is queryProductCount's -1 failure value and is recorded as an
        // error. Any positive count sets dataMissing before the fetch, so it stays set if a later
        // step fails.
        if (pageSize == 0) { //数据已是最新
            errors.dataMissing = false;
            return null;
        } else if (pageSize < 0) { //数量查询失败
            errors.appendProductError("request error");
            return null;
        } else {
            errors.dataMissing = true;
        }

        // The parent must already be stored locally, because its type is copied onto each child
        // below.
        ProductObject parentProduct = LocalDataManager.getProduct(parentProductId, companyId);
        if (parentProduct == null) {
            errors.appendProductError("request error");
            return null;
        }

        ProductObject[] products;
        try {
            requestUrl = String.format(PRODUCTS_PAGE_URL,parentProductId,updateTime,pageSize,1);
            requestResult = FileDownloader.get(requestUrl);

            // Any exception while parsing or building the items is caught below and reported as
            // "request error".
            JSONArray array = new JSONArray(requestResult);
            int size = array.length();
            // A positive count followed by an empty array is an error, not an up-to-date result.
            if (size == 0) {
                errors.appendProductError("request data is null");
                return null;
            }

            products = new ProductObject[size];
            for (int i = 0; i < size; i++) {
                JSONObject object = array.getJSONObject(i);
                products[i] = new ProductObject(object);
                products[i].setType(parentProduct.getTypeValue());
            }
        } catch (Exception e) {
            errors.appendProductError("request error");
            return null;
        }

        // The children are stored under the company id. A failed write returns null.
        boolean success = LocalDataManager.syncProducts(products, companyId);
        if (!success) {
            errors.appendProductError("update local database error");
            products = null;
        }
        return products;
    }

    /**
     * Returns how many items in the catalog changed since lastUpdateTime, or -1 when the body is
     * empty or not an integer. Newlines are stripped first, so "12\n" parses as 12. Any other
     * stray character, such as a space, makes parseInt fail and gives -1.
     */
    private int queryProductCount(int catalogId, String lastUpdateTime) {
        AppUtils.authToken = UserPrefs.loadUser().password;
        String requstUrl = String.format(PRODUCT_COUNT_URL,catalogId,lastUpdateTime);
        String requestResponse = FileDownloader.get(requstUrl);
        int count = -1;

        if (requestResponse != null && requestResponse.length() > 0) {
            requestResponse = requestResponse.replaceAll("\n", "");
            try {
                count = Integer.parseInt(requestResponse);
            } catch (NumberFormatException e) {
                Logger.logError(TAG, e.toString());
            }
        }
        return count;
    }

    /**
     * Fetches a product's image and records the image name in the database before writing the
     * image file. Returns true whenever the response parses, even if it has no imagename. Returns
     * false for a null body, a parse error, or a blank or "null" name.
     */
    public boolean syncProductImage(int productId, UpdateErrors errors) {
        boolean success = false;
        String requestResult;
        AppUtils.authToken = UserPrefs.loadUser().password;
        Logger.logDebug(TAG, "updateProductImage");
        if(errors == null)
            errors = new UpdateErrors();
        String requestUrl = String.format(PRODUCT_IMAGE_URL, productId);
        requestResult = FileDownloader.get(requestUrl);

        // Only a null body counts as a request error here. An empty body fails in the JSONObject
        // constructor and is recorded as a JSON error.
        if (requestResult == null) {
            errors.appendProductError("request error");
        } else {
            try {
                String imageName = null;
                JSONObject object = new JSONObject(requestResult);
                if (object.has("imagename")) {
                    imageName = object.getString("imagename");
                    if (StringUtils.isBlank(imageName) || "null".equals(imageName)) {
                        return success;
                    }
                    // The name is stored before the payload is written, and it stays recorded even
                    // when the response has no logoImage key.
                    LocalDataManager.updateProductImageName(productId, imageName);
                    if (object.has("logoImage")) {
                        String imageContent  = object.getString("logoImage");
                        saveImageFile(imageContent, imageName);
                    }
                }
                success = true;
            } catch (JSONException e) {
                Logger.logError(TAG, "updateProductLogoImage: " + e.toString());
                errors.appendProductError(e.toString());
            }
        }
        return success;
    }

    /**
     * Fetches the media records a product or company owns since the media update time stored for
     * that iconName and id pair. It tags each record with iconName and stores the batch. Any
     * failure returns null with a media error.
     */
    public MediaObject[] syncMedias(int parentId, String iconName, UpdateErrors errors) {
        AppUtils.authToken = UserPrefs.loadUser().password;
        String requestUrl;
        MediaObject[] medias;

        String updateTime = LocalDataManager.getMediaUpdateTime(iconName, parentId);
        requestUrl = "";
        // Only "icon_product_schema" and "icon_company" select an endpoint.
        if ("icon_product_schema".equals(iconName)) {
            requestUrl = String.format(PRODUCT_MEDIA_URL,parentId,updateTime);
        } else if ("icon_company".equals(iconName)) {
            requestUrl = String.format(COMPANY_MEDIA_URL,parentId,updateTime);
        }

        String requestResult = FileDownloader.get(requestUrl);
        if (requestResult == null || requestResult.length() <= 0) {
            errors.appendMediaError("request error");
            return null;
        }

        try {
            JSONArray array = new JSONArray(requestResult);
            int size = array.length();
            if (size <= 0) {
                errors.appendMediaError("request data is null");
                return null;
            }

            medias = new MediaObject[size];
            for (int i = 0; i < size; i++) {
                JSONObject object = array.getJSONObject(i);
                // A null element aborts the whole batch, so nothing is stored.
                if (object == null) {
                    errors.appendMediaError("request error");
                    return null;
                }
                medias[i] = new MediaObject(object);
                medias[i].iconName = iconName;
            }
        } catch (JSONException e) {
            errors.appendMediaError("request error");
            return null;
        }
        // Records reach the database only after every element has parsed, and a failed write also
        // returns null.
        if (!LocalDataManager.syncMedias(medias)) {
            Logger.logDebug(TAG, "DownloadAction::downLoadAllMedias: update local database fail!");
            errors.appendMediaError("update local database error");
            return null;
        }
        return medias;
    }

    /**
     * Downloads the image payloads for one media record and writes each one present to the file
     * name carried by the parsed MediaObject. It then records those names in the database.
     */
    public void syncMediaImage(int mediaId, UpdateErrors errors) {
        String requestUrl = null;
        String requestResult;
        AppUtils.authToken = UserPrefs.loadUser().password;
        requestUrl = String.format(PRODUCT_MEDIA_IMAGE_URL,mediaId);

        requestResult = FileDownloader.get(requestUrl);
        if (requestResult == null || requestResult.length() == 0) {
            errors.appendMediaError("request error");
            return;
        }

        try {
            JSONObject object = new JSONObject(requestResult);
            MediaObject media = new MediaObject(object);

            // Each payload key is optional. An absent key skips its file, but updateMediaImageName
            // still runs.
            if (object.has("mediacontent")) {
                String imageContent = object.getString("mediacontent");
                saveImageFile(imageContent, media.mediaName);
            }
            if (object.has("smallthumbnails")) {
                String imageContent = object.getString("smallthumbnails");
                saveImageFile(imageContent, media.thumbnailName);
            }
            if(object.has("bigthumbnails")) {
                String imageContent = object.getString("bigthumbnails");
                saveImageFile(imageContent, media.smallName);
            }

            LocalDataManager.updateMediaImageName(media);
        } catch (JSONException e) {
            errors.appendMediaError(e.toString());
        } catch (OutOfMemoryError e) {
            errors.appendMediaError(e.toString());
        }
    }


    /**
     * Fetches the customers changed since the stored customer update time, saves each customer's
     * logo when one is named and present, and stores the batch.
     */
    public Customer[] syncCustomers(UpdateErrors errors) {
        AppUtils.authToken = UserPrefs.loadUser().password;
        String requestUrl;
        String requestResult;

        String updateTime = LocalDataManager.getCustomerUpdateTime();
        requestUrl = String.format(CUSTOMERS_URL,updateTime);
        requestResult = FileDownloader.get(requestUrl);
        if (TextUtils.isEmpty(requestResult)) {
            errors.appendCustomerError("request error");
            return null;
        }

        try {
            JSONArray array = new JSONArray(requestResult);
            int size = array.length();
            if (size == 0) {
                errors.appendCustomerError("request data is null");
                return null;
            }
            Customer[] customers = new Customer[size];
            for (int i = 0; i < size; i++) {
                JSONObject object = array.getJSONObject(i);
                customers[i] = new Customer(object);

                String imageName = customers[i].logoImage;
                // A logo is written only when Customer parsed a name that is neither null nor the
                // text "null" in any case, and the response also holds "logoimage". Files are
                // saved during parsing, so logos from earlier customers remain if a later element
                // fails.
                if(imageName != null && !"null".equalsIgnoreCase(imageName)
                        && object.has("logoimage")){
                    String imageContent = object.getString("logoimage");
                    saveImageFile(imageContent, imageName);
                }
            }

            // A failed database write returns null without adding anything to errors, unlike the
            // other failure paths.
            boolean updateSuccess = LocalDataManager.syncCustomers(customers);
            return updateSuccess ? customers : null;
        } catch (JSONException e) {
            errors.appendCustomerError(e.toString());
            return null;
        }
    }

    /**
     * Downloads customer-to-user links and hands them all to LocalDataManager in one call. Returns
     * how many links were parsed, or 0 for an empty body, an empty array or a parse error.
     */
    public int syncCustomer2User() {
        AppUtils.authToken = UserPrefs.loadUser().password;
        Customer.CustomerUserLink[] customerUserLinks;
        String requestResult = FileDownloader.get(CUSTOMER_TO_USER_URL);
        if (TextUtils.isEmpty(requestResult)) {
            Logger.logError(TAG, "syncCustomer2User requestResult is null");
            return 0;
        }

        try {
            JSONArray array = new JSONArray(requestResult);
            int size = array.length();
            if (size == 0) {
                Logger.logError(TAG, "syncCustomer2User result lenght = 0");
                return 0;
            }

            customerUserLinks = new Customer.CustomerUserLink[size];
            for (int i = 0; i < size; i++) {
                JSONObject object = array.getJSONObject(i);
                customerUserLinks[i] = new Customer.CustomerUserLink(object);
            }

            LocalDataManager.addCustomerToUsers(customerUserLinks);
            if (customerUserLinks == null) {
                return 0;
            }
        } catch (JSONException e) {
            Logger.logError(TAG, "syncCustomer2User exception");
            return 0;
        }
        return customerUserLinks.length;
    }

    /**
     * Stores each user from the list as soon as it is parsed, so a parse failure partway leaves
     * earlier users updated while the method returns false. An empty list also returns false.
     */
    public boolean syncUsersByCustomer() {
        String requestResult = FileDownloader.get(USERS_BY_CUSTOMER_URL);
        if (TextUtils.isEmpty(requestResult)) {
            Logger.logError(TAG, "getUsersByCustomer requestResult is null");
            return false;
        } else {
            try {
                JSONArray array = new JSONArray(requestResult);
                int size = array.length();
                Customer.CustomerUser[] customerUsers = new Customer.CustomerUser[size];
                if (size == 0) {
                    return false;
                }

                for (int i = 0; i < size; i++) {
                    JSONObject object = array.getJSONObject(i);
                    customerUsers[i] = new Customer.CustomerUser(object);
                    LocalDataManager.updateUser(customerUsers[i]);
                }

            } catch (JSONException e) {
                Logger.logError(TAG, e.toString());
                return false;
            }
            return true;
        }
    }

    /**
     * Parses a list of company-to-customer links and stores them in one call. Returns false for an
     * empty body, an empty array or a parse error, and true once the store call has run.
     */
    public boolean updateLocalCompany2Customer() {
        String requestResult = FileDownloader.get(EMPTY_CUSTOMER_URL);

        if (TextUtils.isEmpty(requestResult)) {
            Logger.logError(TAG, "updateLocalCompany2Customer result is null");
            return false;
        }

        try {
            JSONArray array = new JSONArray(requestResult);
            int size = array.length();
            if (size == 0) {
                Logger.logError(TAG, "updateLocalCompany2Customer result lenght = 0");
                return false;
            }

            Customer.CompanyCustomerLink[] customerLinks = new Customer.CompanyCustomerLink[size];
            for (int i = 0; i < size; i++) {
                JSONObject object = array.getJSONObject(i);
                customerLinks[i] = new Customer.CompanyCustomerLink(object);
            }

            LocalDataManager.addCompanyToCustomers(customerLinks);
        } catch (JSONException e) {
            Logger.logError(TAG, "updateLocalCompany2Customer exception");
            return false;
        }
        return true;
    }


    /**
     * Looks up a company by name and returns the first match. Returns null for an empty body, a
     * resultCode other than "0", a missing or empty companyList, or a parse error. Being static,
     * it does not set AppUtils.authToken.
     */
    public static CompanyInfo searchCompany(String name) {
        String requestResult;
        // Spaces are removed through StringUtils.removeSpaces, and Uri.encode percent-encodes the
        // rest, so characters such as "&" are escaped in the query.
        String url = String.format(SEARCH_COMPANY_URL,Uri.encode(StringUtils.removeSpaces(name)));
        requestResult = FileDownloader.get(url);
        if (TextUtils.isEmpty(requestResult)) {
            Log.e(TAG, "searchCompany result is null");
            return null;
        }
        Log.d(TAG, "request result");

        try {
            CompanyInfo company = null;
            int count;
            JSONObject object = new JSONObject(requestResult);
            JSONObject resultObject = object.getJSONObject("result");
            String resultCode = resultObject.getString("resultCode");
            if(!"0".equals(resultCode)){
                return null;
            }
            if(object.has("companyList")){
                JSONArray companyList = object.getJSONArray("companyList");
                count = companyList != null ? companyList.length() : 0;
                if(count != 0){
                    JSONObject obj = companyList.getJSONObject(0);
                    company = new CompanyInfo(obj);
                }
                return company;
            }else{
                Log.e(TAG, "request data error: return company null");
                return null;
            }

        } catch (JSONException e) {
            Log.e(TAG, "request data error: " + e.toString());
            return null;
        }

    }


    /**
     * Requests the customer record tied to a company and a user and parses it directly. An empty
     * body or a parse error gives null.
     */
    public static Customer getCustomerForSearch(int companyId, int userId) {
        String requestResult;
        Log.d(TAG, "companyid = " + companyId + "; userid = "+ userId);
        String url = String.format(CLIENT_ENTER_URL,companyId,userId);
        requestResult = FileDownloader.get(url);
        if (TextUtils.isEmpty(requestResult)) {
            Log.e(TAG, "getCustomerForSearch result is null");
            return null;
        }

        try {
            JSONObject object = new JSONObject(requestResult);
            return new Customer(object);
        } catch (JSONException e) {
            return null;
        }

    }

    /**
     * Posts the user's JSON. Only when the response's resultCode is "0" does it save that same
     * user to UserPrefs and return true.
     */
    public static boolean editUserInfo(Customer.CustomerUser user) {
        String requestUrl = UPDATE_USER_INFO_URL;
        boolean result = false;
        try {
            String requestResult = FileDownloader.post(requestUrl, user.toJson().toString());

            if (TextUtils.isEmpty(requestResult)) {
                Log.e(TAG, "editUserInfo result is null");
            } else {
                JSONObject object = new JSONObject(requestResult);
                // Unlike the GET responses, resultCode is read at the top level rather than under
                // a "result" object. A missing key throws and leaves the result false.
                String resultCode = object.getString("resultCode");
                if (resultCode.equals("0")) {
                    UserPrefs.saveUser(user);
                    result = true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Sends a one-element array describing a new company and returns the first company in the
     * response's companyList. Returns null on an empty body, a code other than "0", a missing or
     * empty list, or a parse error.
     */
    public static CompanyInfo addMajorCompany(String name, UpdateErrors errors) {
        JSONObject companyInfo = new JSONObject();
        CompanyInfo company = null;
        JSONArray jsonArray = new JSONArray();
        try {
            companyInfo.put("", 0);
            companyInfo.put("name", name);
            jsonArray.put(companyInfo);

            String requestResult= FileDownloader.post(ADD_MAJOR_COMPANY_URL, jsonArray.toString());
            if (TextUtils.isEmpty(requestResult)) {
                Log.e(TAG, "addMajorCompany result is null");
                return null;
            }

            JSONObject object = new JSONObject(requestResult);
            JSONObject resultObject = object.getJSONObject("result");
            String resultCode = resultObject.getString("resultCode");
            // The server code goes into errors.message whatever its value, including "0" on
            // success, so errors must not be null.
            errors.message = resultCode;
            int count;
            if(!"0".equals(resultCode)){
                return null;
            }
            // When companyList is absent, control falls out of the try block to the error log and
            // the null return below.
            if(object.has("companyList")){
                JSONArray companyList = object.getJSONArray("companyList");
                count = companyList != null ? companyList.length() : 0;
                if(count != 0){
                    JSONObject obj = companyList.getJSONObject(0);
                    company = new CompanyInfo(obj);
                }
                return company;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.e(TAG, "addMajorCompany request data error: return company null");
        return null;
    }

}
