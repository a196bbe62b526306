/*
 * Static helpers that share no state beyond constants. They cover text and number parsing,
 * comparing time strings, turning server records into local rows and properties, and image work
 * for uploads and QR codes. All file decoding goes through decodeFile, which both the bounds read
 * and the upload compression use, so the stream is opened and closed in one place. Failures are
 * logged and become empty or null results, except in jsonArrayToList, which lets JSONException
 * out.
 */
package com.talrarel.evs.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.talrarel.evs.model.CompanyInfo;
import com.talrarel.evs.model.Customer;
import com.talrarel.evs.model.ProductObject;
import com.talrarel.evs.model.PropertyObject;
import com.talrarel.evs.model.ServerProductCatalog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class DataUtil {

	private static final String LOG_TAG = "DataUtil";
	/** 上传图片的最长边 */
	private static final int MAX_IMAGE_SIDE = 1600;
	/**
	 * JPEG quality for compressImageFile, on the 0 to 100 scale.
	 */
	private static final int JPEG_QUALITY = 80;
	/**
	 * Side in pixels of the square the QR writer is asked for.
	 */
	private static final int QR_SIZE = 400;

	/** Blank or bad text gives 0. */
	public static int parseInt(String text) {
		try {
			// trim lets " 42 " give 42. Null text throws inside the try and gives 0, as do "4.2"
			// and an overflowing "99999999999".
			return Integer.parseInt(text.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * True when time a is time b or later. Times are compared digit by digit, the shorter padded
	 * with zeros; a blank time is the oldest.
	 */
	public static boolean isDateNotBefore(String a, String b) {
		// Only digits count, so "12:05" becomes "1205" and separators never affect the order.
		String digitsA = (a == null) ? "" : a.replaceAll("\\D", "");
		String digitsB = (b == null) ? "" : b.replaceAll("\\D", "");
		if (digitsA.length() == 0 || digitsB.length() == 0) {
			// If b has no digits the result is true, even when a is blank too; if only a is blank
			// it is false.
			return digitsB.length() == 0;
		}
		while (digitsA.length() < digitsB.length()) digitsA += "0";
		while (digitsB.length() < digitsA.length()) digitsB += "0";
		// At equal lengths, text order of digits matches number order.
		return digitsA.compareTo(digitsB) >= 0;
	}

	/**
	 * A company's properties text is a JSON object whose "customerid" names the customer the
	 * company belongs to. Companies without one give no link.
	 */
	public static Customer.CompanyCustomerLink[] parseCompanyProperties(CompanyInfo[] companies) {
		List<Customer.CompanyCustomerLink> links = new ArrayList<Customer.CompanyCustomerLink>();
		if (companies != null) {
			for (CompanyInfo company : companies) {
				// Null companies and blank properties are skipped before any parsing.
				if (company == null || StringUtils.isBlank(company.properties)) {
					continue;
				}
				try {
					JSONObject json = new JSONObject(company.properties);
					if (json.has("customerid")) {
						// The link is built from the whole object, and companyId is then set from
						// the company, not from the JSON.
						Customer.CompanyCustomerLink link = new Customer.CompanyCustomerLink(json);
						link.companyId = company.companyId;
						links.add(link);
					}
				} catch (JSONException e) {
					// A bad JSON text is logged and skipped, so one broken company does not drop
					// the others.
					Logger.logError(LOG_TAG, "parseCompanyProperties " + e.toString());
				}
			}
		}
		// Always an array, empty when nothing matched or companies is null.
		return links.toArray(new Customer.CompanyCustomerLink[0]);
	}

	/**
	 * The one product field the product table does not keep, the serial number, becomes a text
	 * property of the product, under the product's type. Deleted products give none.
	 */
	public static ArrayList<PropertyObject> parseProductProperties(ProductObject[] products) {
		ArrayList<PropertyObject> properties = new ArrayList<PropertyObject>();
		if (products != null) {
			for (ProductObject product : products) {
				// Skips null products, status 1 and blank serial numbers.
				if (product == null || product.status == 1 || StringUtils.isBlank(product.serialNumber)) {
					continue;
				}
				PropertyObject property = new PropertyObject();
				property.key = "serialnumber";
				property.value = product.serialNumber;
				property.parentId = product.id;
				property.setType(product.getTypeValue());
				property.setCategory(null);
				properties.add(property);
			}
		}
		// Never null; empty when no product qualifies.
		return properties;
	}

	/** Drops spaces, dashes and the country prefix; null gives "". */
	public static String normalizePhoneNumber(String number) {
		if (number == null) {
			return "";
		}
		// Whitespace and dashes go first, so "+86 12-34" becomes "+861234" and then "1234".
		String phone = number.replaceAll("[\\s-]", "");
		if (phone.startsWith("+86")) {
			phone = phone.substring(3);
		} else if (phone.startsWith("0086")) {
			phone = phone.substring(4);
		} else if (phone.startsWith("86") && phone.length() == 13) {
			phone = phone.substring(2);
		}
		return phone;
	}

	public static String filterNullString(String text) {
		// The literal text "null" is treated like null.
		return (text == null || "null".equals(text)) ? "" : text;
	}

	/** Sorts as text in time order. */
	public static String getCurrentTime() {
		// A new formatter on each call means none is shared between threads, since
		// SimpleDateFormat is not thread safe. The local time zone is used.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** 12.0 gives "12", 12.50 gives "12.5". */
	public static String formatDecimal(double value) {
		// valueOf goes through Double.toString, so 0.1 stays "0.1". toPlainString gives "100", not
		// "1E+2".
		return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
	}

	public static BitmapFactory.Options getImageBounds(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Bounds only: the decode returns no bitmap but fills outWidth and outHeight. An
		// unreadable file leaves them unset.
		opts.inJustDecodeBounds = true;
		decodeFile(path, opts);
		return opts;
	}

	/** Decodes the file with opts; null when it can't be read. */
	public static Bitmap decodeFile(String path, BitmapFactory.Options opts) {
		Bitmap bitmap = null;
		FileInputStream fis = null;
		try {
			// The stream is closed in finally whether decoding worked or not.
			fis = new FileInputStream(path);
			bitmap = BitmapFactory.decodeStream(fis, null, opts);
		} catch (IOException e) {
			Logger.logError(LOG_TAG, "decodeFile " + e.toString());
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}

	/** file:// gives its path, content:// the MediaStore file path; else null. */
	public static String getFilePathFromUri(Context context, Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		if ("content".equals(uri.getScheme())) {
			// Only the DATA column is asked for; a null cursor or a cursor with no row gives null.
			Cursor cursor = context.getContentResolver().query(uri,
					new String[]{MediaStore.Images.Media.DATA}, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					path = cursor.getString(0);
				}
				cursor.close();
			}
		}
		return path;
	}

	/**
	 * The image as JPEG, at most MAX_IMAGE_SIDE on its longer side, in Base64 text; "" when the
	 * file can't be read.
	 */
	public static AtomicReference<String> compressImageFile(String path) {
		String data = "";
		BitmapFactory.Options opts = getImageBounds(path);
		// Example: for 4000x3000, 4000/2 is 2000 and 4000/4 is 1000, which is 1600 or less, so
		// inSampleSize is 4 and the decode is about 1000x750. An unreadable file gives width 0, so
		// the loop stops at 1 and the decode below returns null.
		opts.inSampleSize = 1;
		while (Math.max(opts.outWidth, opts.outHeight) / opts.inSampleSize > MAX_IMAGE_SIDE) {
			opts.inSampleSize *= 2;
		}
		// Bounds mode must be turned off, or the second decode would again return no bitmap.
		opts.inJustDecodeBounds = false;
		Bitmap bitmap = decodeFile(path, opts);
		if (bitmap != null) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			if (bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out)) {
				// NO_WRAP keeps the Base64 text on a single line.
				data = Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
			}
			// The pixels are freed as soon as the JPEG bytes are written.
			bitmap.recycle();
		}
		return new AtomicReference<String>(data);
	}

	public static Bitmap createQrCode(String text) {
		try {
			// QR_SIZE is the size asked for; the loops below use the matrix's own width and
			// height.
			BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE);
			int width = matrix.getWidth();
			int height = matrix.getHeight();
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					// Set modules become black pixels and the rest white, stored row by row at
					// y*width+x.
					pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
		} catch (WriterException e) {
			Logger.logError(LOG_TAG, "createQrCode " + e.toString());
			// An encoding failure is logged and gives null, so callers must check the result.
			return null;
		}
	}

	/** A catalog becomes a product row with has_child set; a root catalog has no parent. */
	public static ProductObject[] convertProducts(ServerProductCatalog[] catalogs) {
		ProductObject[] products = new ProductObject[catalogs.length];
		for (int i = 0; i < catalogs.length; i++) {
			ServerProductCatalog catalog = catalogs[i];
			ProductObject product = new ProductObject();
			product.id = catalog.id;
			product.name = catalog.name;
			product.description = catalog.description;
			product.setType(catalog.type);
			// The catalog's parent becomes catalogId, which keeps the tree through that field.
			product.catalogId = catalog.parentId;
			product.lastUpdateTime = catalog.lastUpdateTime;
			product.status = catalog.status;
			product.inSecBox = catalog.inSecBox;
			product.rank = catalog.rank;
			product.logoImageKey = catalog.logoImageKey;
			// Every converted row is marked selected.
			product.selected = true;
			products[i] = product;
		}
		return products;
	}

	public static List<String> jsonArrayToList(JSONArray array) throws JSONException {
		List<String> list = new ArrayList<String>();
		// A null array gives an empty list, because the null test sits in the loop condition.
		for (int i = 0; array != null && i < array.length(); i++) {
			list.add(array.getString(i));
		}
		return list;
	}
}
