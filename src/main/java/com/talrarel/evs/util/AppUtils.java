/*
 * Static helpers shared by the app: a company record looked up by the saved user's group id and
 * cached, string and boolean values kept in one private preferences file, a cached external
 * storage folder path, bitmap reading and PNG writing, a single progress dialog held between
 * showWaitDialog and dismissWaitDialog, a connectivity check, and text for error codes and
 * sharing. The preference methods reach storage through EvsApp.getInstance(), so they depend on
 * the application object being available. The public static fields near the end are mutable state
 * that any caller can read or change.
 */
package com.talrarel.evs.util;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import com.talrarel.evs.EvsApp;
import com.talrarel.evs.database.LocalDataManager;
import com.talrarel.evs.database.UserPrefs;
import com.talrarel.evs.model.CompanyInfo;
import com.talrarel.evs.model.ProductDetail;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class AppUtils {
	/** 错误码 */
	public static final String CODE_SUCCESS = "0";
	/**
	 * Codes compared in getErrorMessage; they are strings, so callers must compare with equals
	 * rather than ==.
	 */
	public static final String CODE_MINUS_1001 = "-1001";
	public static final String CODE_MINUS_1002 = "-1002";
	public static final String CODE_MINUS_1003 = "-1003";
	public static final String CODE_1001 = "1001";
	public static final String CODE_1002 = "1002"; // 请求个数超长

	public interface Option {
		int OPTION_0 = 0;
		int OPTION_1 = 1;
		int OPTION_2 = 2;
	}

	/** 全局参数 */
	public static final String CONFIG_PREFS = "EvsConfig";
	/**
	 * Default returned by getString when a key is absent; DEFAULT_TEXT reuses it as the fallback
	 * message.
	 */
	public static final String EMPTY = "";
	public static final String FILE_SCHEME = "file://";

	public static final String PRODUCT_ID_KEY = "current_product_id";
	public static final String CATALOG_ID_KEY = "current_catalog_id";
	public static final String CATALOG_NAME_KEY = "current_catalog_name";
	public static final String COMPANY_ID_KEY = "current_company_id";
	public static final String UNION_UID_KEY = "unionuid";
	public static final String NICKNAME_KEY = "nickname";

	public static final String DETAIL_TYPE_KEY = "detail_company_or_product";
	public static final String PRODUCT_INDEX_KEY = "product_index";

	public static final String PHONE_KEY = "phone";
	public static final String ADDRESS_KEY = "address";
	public static final String QQ_KEY = "qq";

	public static final String SHARE_WEIXIN = "weixin";
	public static final String SHARE_EMAIL = "email";

	private static final String LOG_TAG = "EvsGlobal";
	private static final String DEFAULT_TEXT = EMPTY;

	/**
	 * Cache for getConfig; it is replaced only by getConfig while still null or by reloadConfig.
	 */
	private static CompanyInfo instance;

	/**
	 * Lazy lookup: the first call reads the company for the saved user's groupId; if that lookup
	 * yields null, the lookup runs again on every later call.
	 */
	public static CompanyInfo getConfig() {
		if (instance == null) {
			instance = LocalDataManager.getCompany(UserPrefs.loadUser().groupId);
		}
		return instance;
	}

	/**
	 * Refetches unconditionally, so a groupId changed in the saved user is picked up; getConfig
	 * alone would keep returning the old record.
	 */
	public static void reloadConfig() {
			instance = LocalDataManager.getCompany(UserPrefs.loadUser().groupId);
	}

	public static int getCompanyId() {
		return UserPrefs.loadUser().groupId;
	}

	/**
	 * commit() writes synchronously on the calling thread; its boolean success result is ignored.
	 */
	public static void saveString(String key, String value) {
		EvsApp
				.getInstance()
				.getApplicationContext()
				.getSharedPreferences(CONFIG_PREFS, Context.MODE_PRIVATE)
				.edit().putString(key, value).commit();
	}

	/**
	 * Save the value that is newer than the exixting value.
	 */
	public static void saveStringIfChanged(String key, String value) {
		// old is EMPTY when the key was never stored.
		String old = getString(key);
		// take the newer one
		if (DataUtil.isDateNotBefore(value, old)) {
			// The new value wins only when DataUtil.isDateNotBefore(value, old) is true; otherwise
			// the previous value is written back unchanged.
			old = value;
		}
		saveString(key, old);
	}

	public static String getString(String key) {
		return EvsApp
				.getInstance()
				.getApplicationContext()
				.getSharedPreferences(CONFIG_PREFS, Context.MODE_PRIVATE)
				.getString(key, EMPTY);
	}

	public static void saveBoolean(String key, boolean value) {
		EvsApp
				.getInstance()
				.getApplicationContext()
				.getSharedPreferences(CONFIG_PREFS, Context.MODE_PRIVATE)
				.edit().putBoolean(key, value).commit();
	}

	/**
	 * Returns false both for a stored false and for a key that was never saved.
	 */
	public static boolean getBoolean(String key) {
		return EvsApp
				.getInstance()
				.getApplicationContext()
				.getSharedPreferences(CONFIG_PREFS, Context.MODE_PRIVATE)
				.getBoolean(key, false);
	}

	/**
	 * Stays null while external storage is not mounted or the folder can't be made, so
	 * getAppFolder retries on each call until it succeeds.
	 */
	private static String appFolderPath = null;

	public static String getAppFolder() {

		if (appFolderPath == null) {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				File appfolder = new File(Environment
						.getExternalStorageDirectory().toString()
						+ File.separator + EMPTY);
				// The result of mkdirs is ignored; the exists and isDirectory check below decides
				// whether the path is cached.
				if (!appfolder.exists()) {
					appfolder.mkdirs();
				}

				if (appfolder.exists() && appfolder.isDirectory()) {
					appFolderPath = appfolder.toString();
				}

			}

			// Logger.logDebug has an empty body, so this line produces no output.
			Logger.logDebug(LOG_TAG, "appfolder= " + appFolderPath);
		}

		return appFolderPath;
	}

	/**
	 * Returns null for an empty path, a path ending in "null" (as from concatenating a null file
	 * name), a missing file, or data BitmapFactory can't decode.
	 */
	public static Bitmap loadBitmap(String path, Bitmap.Config config) {
		Bitmap bitmap = null;
		if (!TextUtils.isEmpty(path) && (!path.endsWith("null"))) {
			File bitmapFile = new File(path);
			if (bitmapFile.exists()) {

				FileInputStream fis = null;
				try {
					fis = new FileInputStream(path);

					bitmap = BitmapFactory.decodeStream(fis);

					// The finally block closes the stream again; a second close on an already
					// closed FileInputStream has no effect.
					fis.close();

				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (fis != null) {
						try {
							fis.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}

		}
		return bitmap;
	}

	/**
	 * Null and empty count as equal; otherwise the match is exact with no trimming, so "a" and "a
	 * " differ.
	 */
	public static boolean isSameText(String text1, String text2) {
		if (TextUtils.isEmpty(text1)) {
			return TextUtils.isEmpty(text2);
		} else {
			return text1.equals(text2);
		}
	}

	/**
	 * Holds only the most recently shown dialog; dismissWaitDialog acts on that reference alone.
	 */
	private static ProgressDialog waitDialog;

	public static void showWaitDialog(Context context, String title,
			String message) {
		try {
			// Any failure during creation or show is logged and swallowed, leaving waitDialog at
			// whatever was assigned.
			waitDialog = newProgressDialog(context);
			if (!StringUtils.isBlank(title)) {
				waitDialog.setTitle(title);
			}
			waitDialog.setMessage(message);
			waitDialog.show();
			waitDialog.setCanceledOnTouchOutside(false);
		} catch (Exception e) {
			Log.e(LOG_TAG, "showWaitDialog exception " + e.toString());
		}

	}

	/**
	 * The reference is cleared after dismissing, so a second call does nothing.
	 */
	public static void dismissWaitDialog() {
		if (waitDialog != null) {
			try {
				waitDialog.dismiss();
			} catch (Exception e) {
				// ignore
			}
			waitDialog = null;
		}
	}

	@SuppressLint("NewApi")
	public static AlertDialog.Builder newAlertDialogBuilder(Context context) {
		// The two-argument constructor with a theme exists only on newer API levels, hence the SDK
		// check and the lint suppression.
		return (AppConfig.isSdkVersionSupported()) ? new AlertDialog.Builder(context,
				AlertDialog.THEME_DEVICE_DEFAULT_LIGHT) :
				new AlertDialog.Builder(context);
	}

	public static ProgressDialog newProgressDialog(Context context) {
		return (AppConfig.isSdkVersionSupported()) ? new ProgressDialog(context,
				AlertDialog.THEME_DEVICE_DEFAULT_LIGHT) :
				new ProgressDialog(context);
	}

	/**
	 * Returns true as soon as any reported network is CONNECTED; false when the service or its
	 * list is null or none is connected.
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo[] allNetworkInfo = cm.getAllNetworkInfo();
			if (allNetworkInfo != null) {

				for (int i = 0; i < allNetworkInfo.length; i++) {
					if (allNetworkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Comparing constant.equals(code) means a null code falls through to DEFAULT_TEXT without an
	 * exception.
	 */
	public static String getErrorMessage(String code) {
		if (CODE_MINUS_1001.equals(code)) {
			return "";
		} else if (CODE_1001.equals(code)) {
			return "";
		} else if (CODE_1002.equals(code)) {
			return "请求个数超长";
		} else if (CODE_MINUS_1002.equals(code)) {
			return "";
		} else if (CODE_MINUS_1003.equals(code)) {
			return "";
		}

		return DEFAULT_TEXT;
	}

	// 获取屏幕高度
	public static double getScreenHeight(Context mContext) {
		WindowManager mWm = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		// Pixel height of the default display, widened from int to double.
		return mWm.getDefaultDisplay()
				.getHeight();// 获取屏幕高度大小
	}

	public static double getScreenWidth(Context mContext) {
		WindowManager mWm = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		return mWm.getDefaultDisplay()
				.getWidth();// 获取屏幕宽度大小
	}

	/**
	 * FileOutputStream truncates an existing file, so an old image at savePath is overwritten; an
	 * open failure is rethrown, while flush and close failures are only printed.
	 */
	public static void saveBitmap(String savePath, Bitmap bitmap)
			throws IOException {
		File file = new File(savePath);
		file.createNewFile();
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw e;
		}
		// PNG is lossless, so the quality value 100 does not change the output.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
		try {
			fos.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

public static ProductDetail[] dialogItems=null;
	public static List<String> names=null;


	/**
	 * Types 1 to 4 pick a template; any other type returns an empty string, and a null name is
	 * concatenated as the text "null".
	 */
	public static  String getShareText(int type, String companyName,String productName){
		String text="";
		switch (type){
			case 1:
				text +=""+companyName+"】的企业产品宣传册，里面有我的联系方式";
				break;
			case 2:
				text +=""+companyName+""+productName+"】产品资料，里面有我的联系方式";
				break;
			case 3:
				text +=""+companyName+"】的产品资料，点“首页”还有更多其它内容";
				break;
			case 4:
				text +=""+companyName+"";
				break;
		}
		return text;
	}


	public static  String getPlaceholderText(int type, String companyName,String productName){
		String text="  ";
		switch (type){
			case 1:
				break;
			case 2:
			case 3:
				break;
			case 4:
				break;
			default:
				text="  ";
		}
		return text;
	}

	public static String authToken=null;
	public static int counter=0;
	public static int mode=0;
	public static String tag="";
	public static String label="";
	public static String	MODIFY_PASSWORD_KEY="modify_password";

	public static int INVALID_INDEX =-1;
	
	
}
