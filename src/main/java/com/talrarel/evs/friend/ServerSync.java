/*
 * Pushes catalog, product, company and media edits to a remote sync service and mirrors each
 * accepted change into local storage. Each method follows the same path. It builds a URL and/or a
 * JSON body from its arguments and sends it with FileDownloader.post. An empty reply is treated as
 * no result. Otherwise the reply is parsed and resultCode must be "0", after which the change is
 * applied through LocalDataManager or AppUtils. Failure shows in the return value (null, false or
 * -1), and where the method takes an UpdateErrors, the reason is written to its message or
 * appended as an entity error.
 */
package com.talrarel.evs.friend;

import android.net.Uri;
import android.text.TextUtils;

import com.talrarel.evs.model.CompanyInfo;
import com.talrarel.evs.model.MediaObject;
import com.talrarel.evs.model.MediaRecord;
import com.talrarel.evs.model.ProductObject;
import com.talrarel.evs.model.ProductRank;
import com.talrarel.evs.model.UpdateErrors;
import com.talrarel.evs.util.AppUtils;
import com.talrarel.evs.util.Logger;
import com.talrarel.evs.util.StringUtils;
import com.talrarel.evs.database.LocalDataManager;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only constants; every method is static and returns after FileDownloader.post has handed
 * back the reply text.
 */
public class ServerSync {
	/**
	 * Local failure codes written to UpdateErrors.message in place of a server resultCode:
	 * CODE_NO_RESULT when the POST gives null or empty text, CODE_PARSE_FAILED when the reply
	 * lacks the expected JSON fields.
	 */
	public final static String CODE_NO_RESULT = "-3001";
	public final static String CODE_PARSE_FAILED = "-3002";
	/**
	 * Tag used for every Logger call in this class.
	 */
	private static final String TAG = "UploadImpl";

	/**
	 * The placeholders in these URLs are filled by String.format in the calling method; here %s
	 * takes the encoded catalog name and %d the company id.
	 */
	private static final String ADD_CATALOG_URL = "http://203.0.113.10:80/catalogapp/sync"
			+ "/catalog/addCatalog?catalogname=%s&companyId=%d";
	/**
	 * Filled in order with the encoded name, the catalog id and the catalog's inSecBox value.
	 */
	private static final String MODIFY_CATALOG_URL = "http://203.0.113.10:80/catalogapp/sync"
			+ "/catalog/modifyCatalog?catalogname=%s&catalogId=%d&isInSecBox=%d";
	private static final String DELETE_CATALOG_URL = "http://203.0.113.10:80/catalogapp/sync"
			+ "/catalog/deleteCatalog";
	/**
	 * wxID is filled with the company's space-stripped wechat id.
	 */
	private static final String MODIFY_COMPANY_URL = "http://203.0.113.10:80/catalogapp/sync"
			+ "/company/modifycompany?wxID=%s";
	private static final String ADD_PRODUCTS_URL = "http://203.0.113.10:80/catalogapp/sync"
			+ "/products/addproducts";
	private static final String DELETE_PRODUCTS_URL = "http://203.0.113.10:80/catalogapp/sync"
			+ "/products/deleteproducts";
	private static final String MOVE_PRODUCT_URL = "http://203.0.113.10:80/catalogapp/sync"
			+ "/products/moveproduct?productid=%d&catalogid=%d";
	/**
	 * Sent as the body of requests whose data travels in the query string, and used as the media
	 * description and as the fallback cover key.
	 */
	private static final String EMPTY_VALUE = "";
	private static final String ADD_MEDIAS_URL = "http://203.0.113.10:80/catalogapp/sync"
			+ "/uploadimage/addproduct2medias";
	private static final String UPDATE_MEDIAS_URL = "http://203.0.113.10:80/catalogapp/sync"
			+ "/uploadimage/updateproduct2medias";
	private static final String UPDATE_COVER_IMAGE_URL = "http://203.0.113.10:80/catalogapp/sync"
			+ "/uploadimage/updateCoverImage";
	private static final String MODIFY_PRODUCTS_URL = "http://203.0.113.10:80/catalogapp/sync"
			+ "/productNew/modifyproducts";
	private static final String UPDATE_MEDIA_RANK_URL = "http://203.0.113.10:80/catalogapp/sync"
			+ "/uploadimage/updateRank4product2medias";
	private static final String UPDATE_CATALOG_RANK_URL = "http://203.0.113.10:80/catalogapp/sync"
			+ "/catalog/updateRank4catalogs";
	private static final String UPDATE_PRODUCT_RANK_URL = "http://203.0.113.10:80/catalogapp/sync"
			+ "/products/updateRank4products";

	/**
	 * add a new catalog to server
	 * 
	 * @param catalogName
	 *            the name of catalog that is added
	 * @param companyId
	 *            the id of company that owns this catalog
	 * @param e
	 *            store error message if failed
	 * @return the catalog object added that has a correct id on server if
	 *         succeed, or null if failed
	 */
	public static ProductObject addCatalog(String catalogName, int companyId,
			UpdateErrors e) {
		// Unlike most methods here, a null e is replaced by a local instance, so callers may pass
		// null and lose only the error detail.
		if (e == null)
			e = new UpdateErrors();
		ProductObject addedCatalog = null;
		// The catalog name travels in the query string with an empty body; spaces are removed and
		// Uri.encode percent-encodes the rest so characters such as & or ? cannot split the query.
		String result = FileDownloader.post(
				String.format(ADD_CATALOG_URL,
						Uri.encode(StringUtils.removeSpaces(catalogName)), companyId),
				EMPTY_VALUE);
		JSONObject json = null;
		// TextUtils.isEmpty covers both a null reply and empty text, so a failed POST stops here
		// before any parsing.
		if (TextUtils.isEmpty(result)) {
			Logger.logError(TAG, "addCatalog result is null");
			e.message = CODE_NO_RESULT;
			return null;
		}

		try {
			json = new JSONObject(result);
			// The status is nested, as in {"result":{"resultCode":"0"}}; a missing result object
			// or code throws JSONException and is reported as CODE_PARSE_FAILED.
			String code = json.getJSONObject("result").getString("resultCode");
			if (!code.equals("0")) {
				Logger.logError(TAG, "addCatalog result code is " + code);
				// A non-"0" server code is passed back as it came, so the caller can tell server
				// rejections from the two local codes.
				e.message = code;
				return null;
			}
			// catalogID is required, lastupdateTime optional. Example:
			// {"result":{"resultCode":"0"},"catalogID":42} yields a selected catalog with id 42,
			// type 0 and a null lastUpdateTime.
			int id = json.getInt("catalogID");
			Logger.logDebug(TAG, "return added catalog id = " + id);
			String lastUpdateTime = null;
			if (json.has("lastupdateTime")) {
				lastUpdateTime = json.getString("lastupdateTime");
			}
			// The returned object is built from the caller's name and the server id; this method
			// writes nothing to the local database.
			addedCatalog = new ProductObject();
			addedCatalog.name = catalogName;
			addedCatalog.id = id;
			addedCatalog.setType(0);
			addedCatalog.lastUpdateTime = lastUpdateTime;
			addedCatalog.selected = true;
		} catch (JSONException ex) {
			Logger.logError(TAG, "the json is " + json
					+ "; parse add catalog result json fail: " + ex.toString());
			e.message = CODE_PARSE_FAILED;
			return null;
		}
		return addedCatalog;
	}

	/**
	 * add new products to server
	 * 
	 * @param products
	 *            the products that are added
	 * @param companyId
	 *            the id of company that owns these products
	 * @param e
	 *            store error message if failed
	 * @return the products list parsed from the server response that has
	 *         correct ids on server if succeed, or null if failed
	 */
	public static ProductObject[] addProducts(ProductObject[] products,
			int companyId, UpdateErrors e) {
		// Null or empty input returns null without touching e, so a null result alone does not
		// mean e holds a reason. From here on e must be non-null, since each failure path writes
		// to it.
		if (products == null || products.length == 0)
			return null;
		ProductObject[] resultProducts = null;
		JSONArray jArray = new JSONArray();
		for (ProductObject p : products) {
			// Ids are left out because the server assigns them; the reply's productList carries
			// the assigned ids back.
			jArray.put(p.toJsonWithoutId());
		}
		String result = FileDownloader.post(ADD_PRODUCTS_URL, jArray.toString());
		JSONObject json = null;
		if (TextUtils.isEmpty(result)) {
			Logger.logError(TAG, "addProducts result is null");
			e.message = CODE_NO_RESULT;
			return null;
		}

		try {
			json = new JSONObject(result);
			String code = json.getJSONObject("result").getString("resultCode");
			if (!code.equals("0")) {
				Logger.logError(TAG, "addProducts result code is " + code);
				e.message = code;
				return null;
			}

			jArray = json.getJSONArray("productList");
			int n = jArray.length();
			// A success code with an empty productList still counts as failure, recorded as a
			// product error rather than in e.message.
			if (n == 0) {
				e.appendProductError("request data is null");
				return null;
			}
			resultProducts = new ProductObject[n];
			for (int i = 0; i < n; i++) {
				JSONObject j = jArray.getJSONObject(i);
				// Each server entry becomes a new ProductObject; the input array is not updated,
				// so callers must use the returned array for server ids.
				resultProducts[i] = new ProductObject(j);
				resultProducts[i].setType(0);
			}
		} catch (Exception ex) {
			Logger.logError(TAG, "the json is " + json
					+ "; parse add catalog result json fail: " + ex.toString());
			e.message = CODE_PARSE_FAILED;
			return null;
		}
		// The local sync runs only after the whole reply parsed; its failure is appended to e, but
		// the parsed products are still returned.
		if (!LocalDataManager.syncProducts(resultProducts, companyId)) {
			e.appendProductError("update local database error");
		}
		return resultProducts;
	}

	/**
	 * delete catalogs on server
	 * 
	 * @param products
	 *            the ids of catalogs that to be deleted on server
	 * @param companyId
	 *            the id of company that owns the selected catalogs
	 * @param e
	 *            store error message if failed
	 * @return true if succeed, false if failed
	 */
	public static boolean deleteCatalogs(int[] products, int companyId,
			UpdateErrors e) {
		// An empty id array returns false without setting e.
		if (products == null || products.length == 0) {
			Logger.logError(TAG, "no catalog id is need delete");
			return false;
		}
		boolean result = false;
		// The ids are serialised by StringUtils.toJsonIntArray into the JSON body.
		String r = FileDownloader.post(DELETE_CATALOG_URL,
				StringUtils.toJsonIntArray(EMPTY_VALUE, products).toString());
		JSONObject json = null;
		if (TextUtils.isEmpty(r)) {
			Logger.logError(TAG, "deleteCatalogs result is null");
			e.message = CODE_NO_RESULT;
			return false;
		}

		try {
			json = new JSONObject(r);
			String code = json.getJSONObject("result").getString("resultCode");
			if (!code.equals("0")) {
				Logger.logError(TAG, "deleteCatalogs result code is " + code);
				e.message = code;
				return false;
			}
			String lastUpdateDateTime = "";
			// The server timestamp, when present, is passed to AppUtils.saveStringIfChanged under
			// the fixed key icon_catalog.
			if (json.has("lastupdateTime")) {
				lastUpdateDateTime = json.getString("lastupdateTime");
				AppUtils.saveStringIfChanged("icon_catalog",
						lastUpdateDateTime);
			}
			// Both branches yield true: after the server accepts the delete, a local delete
			// failure is only logged, so the result reflects the server reply alone.
			if (!LocalDataManager.deleteProducts(products, companyId)) {
				Logger.logDebug(TAG, "deleteLocalCatalogResult failed");
				result = true;
			} else {
				result = true;
			}
		} catch (JSONException ex) {
			Logger.logError(TAG, "the json is " + json
					+ "; parse delete catalog json fail: " + ex.toString());
			e.message = CODE_PARSE_FAILED;
			return false;
		}
		return result;
	}

	/**
	 * modify a catalog on server
	 * 
	 * @param catalog
	 *            the catalog to be modified
	 * @param companyId
	 *            the id of company that owns the selected catalogs
	 * @param e
	 *            store error message if failed
	 * @return true if succeed, false if failed
	 */
	public static boolean modifyCatalog(ProductObject catalog, int companyId,
			UpdateErrors e) {
		// Rejects a null catalog or a negative id before any network call; e is not set.
		if (catalog == null || catalog.id < 0) {
			Logger.logError(TAG, "no catalog id is need delete");
			return false;
		}
		boolean result = false;
		// Name, id and inSecBox go in the query string, e.g. id 5 and inSecBox 1 give
		// catalogId=5&isInSecBox=1; the body is empty.
		String r = FileDownloader.post(
				String.format(MODIFY_CATALOG_URL,
						Uri.encode(StringUtils.removeSpaces(catalog.name)), catalog.id,
						catalog.inSecBox), EMPTY_VALUE);
		JSONObject json = null;
		if (TextUtils.isEmpty(r)) {
			Logger.logError(TAG, "modifyCatalog result is null");
			e.message = CODE_NO_RESULT;
			return false;
		}

		try {
			json = new JSONObject(r);
			String code = json.getJSONObject("result").getString("resultCode");
			if (!code.equals("0")) {
				Logger.logError(TAG, "modifyCatalog result code is " + code);
				e.message = code;
				return false;
			}
			String lastUpdateDateTime = null;
			if (json.has("lastupdateTime")) {
				lastUpdateDateTime = json.getString("lastupdateTime");
				// The caller's catalog is stamped in place with the server time before the local
				// sync, so the caller sees the new time too.
				catalog.lastUpdateTime = lastUpdateDateTime;
			}
			// A local sync failure is only logged; the method still returns true once the server
			// has accepted the change.
			if (!LocalDataManager.syncProducts(new ProductObject[] {catalog},
					companyId)) {
				Logger.logDebug(TAG, "updateLocalCatalogResult failed");
				result = true;
			} else {
				result = true;
			}
		} catch (JSONException ex) {
			Logger.logError(TAG, "the json is " + json
					+ "; parse company json fail: " + ex.toString());
			e.message = CODE_PARSE_FAILED;
			return false;
		}
		return result;
	}

	/**
	 * modify a company on server
	 * 
	 * @param companyInfo
	 *            the company to be modified
	 * @param e
	 *            store error message if failed
	 * @return true if succeed, false if failed
	 */
	public static boolean modifyCompany(CompanyInfo companyInfo, UpdateErrors e) {
		if (companyInfo == null)
			return false;
		boolean result = false;
		// The space-stripped wechatId is written back onto the caller's object, so the JSON body,
		// the URL and the later local copy all carry the stripped value.
		companyInfo.wechatId = StringUtils.removeSpaces(companyInfo.wechatId);
		String body = companyInfo.toJson().toString();
		String r = FileDownloader.post(String.format(MODIFY_COMPANY_URL,
				StringUtils.removeSpaces(companyInfo.wechatId)), body);
		JSONObject json = null;
		if (TextUtils.isEmpty(r)) {
			Logger.logError(TAG, "modifyCompany result is null");
			e.message = CODE_NO_RESULT;
			return false;
		}

		try {
			json = new JSONObject(r);
			String code = json.getJSONObject("result").getString("resultCode");
			if (!code.equals("0")) {
				Logger.logError(TAG, "modifyCompany result code is " + code);
				e.message = code;
				return false;
			}
			String lastUpdateDateTime = null;
			if (json.has("lastupdateTime")) {
				lastUpdateDateTime = json.getString("lastupdateTime");
				// The server timestamp, when present, is set on companyInfo before it is synced
				// locally.
				companyInfo.lastUpdateDateTime = lastUpdateDateTime;
			}
			// The local result only chooses the log line; both branches return true.
			if (!LocalDataManager.syncCompanies(new CompanyInfo[] {companyInfo})) {
				Logger.logDebug(TAG, "modifyCompany failed");
				result = true;
			} else {
				result = true;
			}
		} catch (JSONException ex) {
			Logger.logError(TAG, "the json is " + json
					+ "; parse delete modifyCompany json fail: " + ex.toString());
			e.message = CODE_PARSE_FAILED;
			return false;
		}
		return result;
	}

	/**
	 * delete products on server
	 * 
	 * @param products
	 *            the ids of products that to be deleted on server
	 * @param companyId
	 *            the id of company that owns the products
	 * @param schemaId
	 *            the schema whose last update time is saved
	 * @param e
	 *            store error message if failed
	 * @return true if succeed, false if failed
	 */
	public static boolean deleteProducts(int[] products, int companyId,
			int schemaId, UpdateErrors e) {
		// An empty id array returns false without setting e.
		if (products == null || products.length == 0) {
			Logger.logError(TAG, "no product id is need delete");
			return false;
		}
		// Each id is wrapped in its own one-field JSON object, so the body is an array of objects
		// rather than the plain int array deleteCatalogs sends.
		JSONArray proArr = new JSONArray();
		for (int i = 0, n = products.length; i < n; i++) {
			JSONObject json = new JSONObject();
			try {
				// A JSONException here is only printed, and the object is still added to the
				// array.
				json.put("", products[i]);
			} catch (JSONException e2) {
				e2.printStackTrace();
			}
			proArr.put(json);
		}
		String r = FileDownloader.post(DELETE_PRODUCTS_URL, proArr.toString());
		JSONObject json = null;
		if (TextUtils.isEmpty(r)) {
			Logger.logError(TAG, "deleteProducts result is null");
			e.message = CODE_NO_RESULT;
			return false;
		}

		try {
			json = new JSONObject(r);
			String code = json.getJSONObject("result").getString("resultCode");
			if (!code.equals("0")) {
				Logger.logError(TAG, "deleteProducts result code is " + code);
				e.message = code;
				return false;
			}
			String lastUpdateDateTime = null;
			if (json.has("lastupdateTime")) {
				lastUpdateDateTime = json.getString("lastupdateTime");
				// The timestamp is kept per schema: schemaId 7 stores it under
				// icon_product_schema_7.
				AppUtils.saveStringIfChanged(
						"icon_product_schema_" + schemaId,
						lastUpdateDateTime);
			}
			// After a server success, true is returned on both paths; the local delete result only
			// affects logging.
			if (!LocalDataManager.deleteProducts(products, companyId)) {
				Logger.logDebug(TAG, "deleteProducts failed");
				return true;
			}
		} catch (JSONException ex) {
			Logger.logError(TAG, "the json is " + json
					+ "; parse deleteProducts json fail: " + ex.toString());
			e.message = CODE_PARSE_FAILED;
			return false;
		}
		return true;
	}

	/**
	 * delete media on server
	 * 
	 * @param media
	 *            the media that need to be deleted
	 * @param e
	 *            store error message if failed
	 * @return true if succeed, false if failed
	 */
	public static boolean deleteMedia(MediaObject media, UpdateErrors e) {
		// A null media returns false with no error recorded.
		if (media == null)
			return false;
		JSONArray jarr = new JSONArray();
		JSONObject json = new JSONObject();
		try {
			json.put("", media.id);
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		jarr.put(json);
		// This endpoint is built inline rather than from a constant, under the products path.
		String url = "http://203.0.113.10:80/catalogapp/sync"
				+ "/products/deleteproduct2medias";
		String r = FileDownloader.post(url, jarr.toString());
		// json is reset so a parse-failure log shows the reply object or null, not the request
		// just sent.
		json = null;
		if (TextUtils.isEmpty(r)) {
			Logger.logError(TAG, "deleteMedia result is null");
			e.message = CODE_NO_RESULT;
			return false;
		}

		try {
			json = new JSONObject(r);
			String code = json.getJSONObject("result").getString("resultCode");
			if (!code.equals("0")) {
				Logger.logError(TAG, "deleteMedia result code is " + code);
				e.message = code;
				return false;
			}
			if (json.has("lastupdateTime")) {
				String lastUpdateDateTime = json.getString("lastupdateTime");
				// The key joins iconName and productId, e.g. iconName a.jpg on product 12 gives
				// icon_media_a.jpg_12.
				AppUtils.saveStringIfChanged("icon_media_" + media.iconName
						+ "_" + media.productId, lastUpdateDateTime);
			}
			// The return value of the local delete is not checked; success is judged from the
			// server reply alone.
			LocalDataManager.deleteMedia(media);
		} catch (JSONException ex) {
			Logger.logError(TAG, "the json is " + json
					+ "; parse deleteMedia json fail: " + ex.toString());
			e.message = CODE_PARSE_FAILED;
			return false;
		}
		return true;
	}

	/**
	 * Uploads a batch of media for one product and returns the server id of the first created
	 * media, or -1 on failure. fileNames and ranks are read at each index of contents, so both
	 * must be at least as long as contents.
	 */
	public static int uploadImages(int productId, String[] fileNames,
			String[] contents, int[] ranks, int mediaType, UpdateErrors e) {
		// Only contents and productId are checked; null contents or a negative productId return -1
		// without setting e.
		if (contents == null || productId < 0) {
			return -1;
		}
		JSONArray jarray = new JSONArray();
		for (int i = 0, count = contents.length; i < count; i++) {
			try {
				JSONObject json = new JSONObject();
				json.put("productid", productId);
				json.put("fileName", fileNames[i]);
				json.put("mediatype", mediaType);
				json.put("mediacontent", contents[i]);
				json.put("rank", ranks[i]);
				json.put("description", EMPTY_VALUE);
				jarray.put(json);
			} catch (JSONException e1) {
				e1.printStackTrace();
				// On a JSONException the loop stops, and the items built so far are still posted.
				break;
			}
		}

		String result = FileDownloader.post(ADD_MEDIAS_URL, jarray.toString());
		JSONObject json = null;
		if (TextUtils.isEmpty(result)) {
			Logger.logError(TAG, "uploadImages result is null");
			e.message = CODE_NO_RESULT;
			return -1;
		}

		try {
			json = new JSONObject(result);
			String code = json.getJSONObject("result").getString("resultCode");
			if (!code.equals("0")) {
				Logger.logError(TAG, "uploadImages result code is " + code);
				e.message = code;
				return -1;
			}

			// Only the first returned entry is turned into a MediaObject, so only that entry's id
			// is returned even when several contents were sent.
			jarray = json.getJSONArray("");
			if (jarray.length() > 0) {
				JSONObject item = jarray.getJSONObject(0);
				MediaObject m = new MediaObject(item);
				return m.id;
			}
			// A success code with an empty list falls through to -1, with a media error appended
			// rather than e.message set.
			e.appendMediaError("request data is null");
		} catch (JSONException ex) {
			Logger.logError(TAG, "the json is " + json
					+ "; parse uploadImages json fail: " + ex.toString());
			e.message = CODE_PARSE_FAILED;
		}
		return -1;
	}

	/**
	 * Replaces the content of an existing media item; each entry carries mediaId, rank 0 and an
	 * empty description, and fileNames is indexed like contents.
	 */
	public static boolean uploadEditedImages(int productId, int mediaId,
			String[] fileNames, String[] contents, int mediaType,
			UpdateErrors e) {
		// Null contents or a negative mediaId return false without setting e.
		if (contents == null || mediaId < 0 || mediaId == -1) {
			return false;
		}
		JSONArray jarray = new JSONArray();
		for (int i = 0, count = contents.length; i < count; i++) {
			try {
				JSONObject json = new JSONObject();
				json.put("", mediaId);
				json.put("productid", productId);
				json.put("fileName", fileNames[i]);
				json.put("mediatype", mediaType);
				json.put("mediacontent", contents[i]);
				json.put("rank", 0);
				json.put("description", EMPTY_VALUE);
				jarray.put(json);
			} catch (JSONException e1) {
				e1.printStackTrace();
				break;
			}
		}

		String result = FileDownloader.post(UPDATE_MEDIAS_URL,
				jarray.toString());
		JSONObject json = null;
		if (TextUtils.isEmpty(result)) {
			Logger.logError(TAG, "uploadImages result is null");
			e.message = CODE_NO_RESULT;
			return false;
		}

		// Success here needs only resultCode "0"; nothing else is read from the reply and no local
		// record is changed.
		try {
			json = new JSONObject(result);
			String code = json.getJSONObject("result").getString("resultCode");
			if (!code.equals("0")) {
				Logger.logError(TAG, "uploadEditedImages result code is " + code);
				e.message = code;
				return false;
			}
		} catch (JSONException ex) {
			Logger.logError(TAG, "the json is " + json
					+ "; parse uploadEditedImages json fail: " + ex.toString());
			e.message = CODE_PARSE_FAILED;
			return false;
		}

		return true;
	}

	/**
	 * Sends one cover image for a company and stores the cover key from the reply in the local
	 * database.
	 */
	public static boolean uploadCoverImages(int companyId, int mediaId,
			String fileName, String content, int mediaType, UpdateErrors e) {
		if (content == null || mediaId < 0 || mediaId == -1) {
			return false;
		}
		JSONArray jarray = new JSONArray();
		try {
			JSONObject json = new JSONObject();
			json.put("", mediaId);
			// The company id is sent under the productid field, in the same item layout the other
			// upload methods use.
			json.put("productid", companyId);
			json.put("fileName", fileName);
			json.put("mediatype", mediaType);
			json.put("mediacontent", content);
			json.put("rank", 0);
			json.put("description", EMPTY_VALUE);
			jarray.put(json);
		} catch (JSONException e1) {
			// If building fails, the array stays empty and "[]" is still posted.
			e1.printStackTrace();
		}

		String result = FileDownloader.post(UPDATE_COVER_IMAGE_URL,
				jarray.toString());
		JSONObject json = null;
		if (TextUtils.isEmpty(result)) {
			Logger.logError(TAG, "uploadCoverImages result is null");
			e.message = CODE_NO_RESULT;
			return false;
		}

		try {
			json = new JSONObject(result);
			String code = json.getJSONObject("result").getString("resultCode");
			if (!code.equals("0")) {
				Logger.logError(TAG, "uploadCoverImages result code is " + code);
				e.message = code;
				return false;
			}

			// The company object is required in the reply; a missing coverImageKey falls back to
			// EMPTY_VALUE.
			JSONObject company = json.getJSONObject("company");
			String coverImageKey = company.has("coverImageKey") ? company
					.getString("coverImageKey") : EMPTY_VALUE;
			// Unlike the other methods, a local database failure here makes the call return false,
			// with a company error appended rather than e.message set.
			if (!LocalDataManager.updateCompanyCoverImage(coverImageKey,
					companyId)) {
				Logger.logDebug(TAG,
						"uploadCoverImages update local database failed!");
				e.appendCompanyError("update local database error");
				return false;
			}
			return true;
		} catch (JSONException ex) {
			Logger.logError(TAG, "the json is " + json
					+ "; parse uploadCoverImages json fail: " + ex.toString());
			e.message = CODE_PARSE_FAILED;
		}
		return false;
	}

	/**
	 * Sends full product objects with their ids, then stamps each with the server time and syncs
	 * them locally.
	 */
	public static boolean modifyProducts(ProductObject[] products,
			int companyId, UpdateErrors e) {
		// Null or empty input returns false without setting e.
		if (products == null || products.length == 0)
			return false;
		JSONArray jArray = new JSONArray();
		for (int i = 0, n = products.length; i < n; i++) {
			jArray.put(products[i].toJson());
		}
		String result = FileDownloader.post(MODIFY_PRODUCTS_URL,
				jArray.toString());
		JSONObject json = null;
		if (TextUtils.isEmpty(result)) {
			Logger.logError(TAG, "modifyProducts result is null");
			e.message = CODE_NO_RESULT;
			return false;
		}

		try {
			json = new JSONObject(result);
			JSONObject resultJson = json.getJSONObject("result");
			String code = resultJson.getString("resultCode");
			if (!code.equals("0")) {
				Logger.logError(TAG, "modifyProducts result code is " + code);
				e.message = code;
				return false;
			}
			String lastUpdateDateTime = null;
			if (json.has("lastupdateTime")) {
				lastUpdateDateTime = json.getString("lastupdateTime");
			}
			// Every product gets the same timestamp, which overwrites the caller's value and is
			// null when the reply has no lastupdateTime.
			for (int i = 0, n = products.length; i < n; i++) {
				products[i].lastUpdateTime = lastUpdateDateTime;
			}
			// A local sync failure is only logged; the method still returns true.
			if (!LocalDataManager.syncProducts(products, companyId)) {
				Logger.logDebug(TAG, "modifyProducts failed");
			}
		} catch (JSONException ex) {
			Logger.logError(TAG, "the json is " + json
					+ "; parse modifyProducts json fail: " + ex.toString());
			e.message = CODE_PARSE_FAILED;
			return false;
		}
		return true;
	}

	/**
	 * Sends the new ranks of media records and applies them locally with the server timestamp.
	 */
	public static boolean modifyMediaOrders(List<MediaRecord> records,
			UpdateErrors e) {
		if (records == null || records.size() == 0)
			return false;
		if (e == null)
			e = new UpdateErrors();
		JSONArray jArray = new JSONArray();
		for (int i = 0, n = records.size(); i < n; i++) {
			jArray.put(records.get(i).toJson());
		}
		String body = jArray.toString();
		// Logs the full request body at debug level.
		Logger.logDebug(TAG, "MODIFY_MEDIA_ORDERS_URL body = " + body);
		String result = FileDownloader.post(UPDATE_MEDIA_RANK_URL, body);
		JSONObject json = null;
		if (TextUtils.isEmpty(result)) {
			Logger.logError(TAG, "modifyMediaOrders result is null");
			e.message = CODE_NO_RESULT;
			return false;
		}

		try {
			json = new JSONObject(result);
			JSONObject resultJson = json.getJSONObject("result");
			String code = resultJson.getString("resultCode");
			if (!code.equals("0")) {
				Logger.logError(TAG, "modifyProducts result code is " + code);
				e.message = code;
				return false;
			}
			String lastUpdateDateTime = null;
			if (json.has("lastupdateTime")) {
				lastUpdateDateTime = json.getString("lastupdateTime");
			}
			// The timestamp may be null here, and the return value of updateMediaRank is not
			// checked.
			LocalDataManager.updateMediaRank(records, lastUpdateDateTime);
		} catch (JSONException ex) {
			Logger.logError(TAG, "the json is " + json
					+ "; parse modifyProducts json fail: " + ex.toString());
			e.message = CODE_PARSE_FAILED;
			return false;
		}
		return true;
	}

	/**
	 * Posts each ProductRank's JSON to the catalog rank endpoint, then applies the ranks locally
	 * with the reply's timestamp or null.
	 */
	public static boolean modifyCatalogOrders(List<ProductRank> products,
			UpdateErrors e) {
		if (products == null || products.size() == 0)
			return false;
		if (e == null)
			e = new UpdateErrors();
		JSONArray jArray = new JSONArray();
		for (int i = 0, n = products.size(); i < n; i++) {
			jArray.put(products.get(i).toJson());
		}

		String result = FileDownloader.post(UPDATE_CATALOG_RANK_URL,
				jArray.toString());
		JSONObject json = null;
		if (TextUtils.isEmpty(result)) {
			Logger.logError(TAG, "modifyCatalogOrders result is null");
			e.message = CODE_NO_RESULT;
			return false;
		}

		try {
			json = new JSONObject(result);
			JSONObject resultJson = json.getJSONObject("result");
			String code = resultJson.getString("resultCode");
			if (!code.equals("0")) {
				Logger.logError(TAG, "modifyCatalogOrders result code is "
						+ code);
				e.message = code;
				return false;
			}
			String lastUpdateDateTime = null;
			if (json.has("lastupdateTime")) {
				lastUpdateDateTime = json.getString("lastupdateTime");
			}
			// Reached only on resultCode "0"; the return value of the local update is not checked.
			LocalDataManager.updateCatalogRank(products, lastUpdateDateTime);
		} catch (JSONException ex) {
			Logger.logError(TAG, "the json is " + json
					+ "; parse modifyCatalogOrders json fail: " + ex.toString());
			e.message = CODE_PARSE_FAILED;
			return false;
		}
		return true;
	}

	/**
	 * Posts each ProductRank's JSON to the product rank endpoint; the reply is handled the same
	 * way as in modifyCatalogOrders.
	 */
	public static boolean modifyProductOrders(List<ProductRank> products,
			UpdateErrors e) {
		if (products == null || products.size() == 0)
			return false;
		if (e == null)
			e = new UpdateErrors();
		JSONArray jArray = new JSONArray();
		for (int i = 0, n = products.size(); i < n; i++) {
			jArray.put(products.get(i).toJson());
		}

		String result = FileDownloader.post(UPDATE_PRODUCT_RANK_URL,
				jArray.toString());
		JSONObject json = null;
		if (TextUtils.isEmpty(result)) {
			Logger.logError(TAG, "modifyProductsOrders result is null");
			e.message = CODE_NO_RESULT;
			return false;
		}

		try {
			json = new JSONObject(result);
			JSONObject resultJson = json.getJSONObject("result");
			String code = resultJson.getString("resultCode");
			if (!code.equals("0")) {
				Logger.logError(TAG, "modifyProductsOrders result code is "
						+ code);
				e.message = code;
				return false;
			}
			String lastUpdateDateTime = null;
			if (json.has("lastupdateTime")) {
				lastUpdateDateTime = json.getString("lastupdateTime");
			}
			LocalDataManager.updateCatalogRank(products, lastUpdateDateTime);
		} catch (JSONException ex) {
			Logger.logError(TAG,
					"the json is " + json
							+ "; parse modifyProductsOrders json fail: "
							+ ex.toString());
			e.message = CODE_PARSE_FAILED;
			return false;
		}
		return true;
	}

	/**
	 * Moves a product to another catalog on the server and then locally; it takes no UpdateErrors,
	 * so callers get only true or false.
	 */
	public static boolean moveProduct2Catalog(int productId, int catalogId) {
		boolean result = false;
		// Both ids go in the query string, e.g. productid=3&catalogid=9, with an empty body.
		String r = FileDownloader.post(String.format(MOVE_PRODUCT_URL,
				productId, catalogId), EMPTY_VALUE);
		JSONObject json = null;
		if (TextUtils.isEmpty(r)) {
			Logger.logError(TAG, "moveProduct2Catalog result is null");
			return false;
		}

		try {
			json = new JSONObject(r);
			// Here resultCode is read at the top level of the reply, not inside a result object as
			// in the other methods.
			String code = json.getString("resultCode");
			if (!code.equals("0")) {
				Logger.logError(TAG, "modifyProductsOrders result code is "
						+ code);
				return false;
			}
			// The reply's lastupdateTime is not read; the local record is updated with an empty
			// timestamp.
			String lastUpdateDateTime = EMPTY_VALUE;
			LocalDataManager.updateProductCatalog(productId, catalogId,
					lastUpdateDateTime);
			result = true;
		} catch (JSONException ex) {
			Logger.logError(TAG, "the json is " + json
					+ "; parse moveProduct2Catalog json fail: " + ex.toString());
			return false;
		}
		return result;
	}
}
