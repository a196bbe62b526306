/*
 * Models a product read from a JSON object, with its type kept as a ProductType enum and a sortKey
 * used for ordering. The JSON constructor fills only the fields whose keys are present, converting
 * the numeric type through setType and the price text through the StringUtils checks. toJson and
 * toJsonWithoutId write a smaller subset back out. compareTo orders products by sortKey with
 * larger keys first, and clone gives a shallow field copy.
 */
package com.talrarel.evs.model;

import com.talrarel.evs.util.Logger;
import com.talrarel.evs.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductObject implements Cloneable, Comparable{

	public static enum ProductType {
		ProductTypeProduct(0), ProductTypeSuccessfulCase(1), ProductTypeNewProduct(
				2), ProductTypeInvalid(-1);
		private int Value;
		ProductType(int nValue) {
			Value = nValue;
		}
		public int getValue() {
			return Value;
		}
	}

	/**
	 * Read by compareSortKey; neither constructor sets it, so it stays 0 unless callers assign it.
	 */
	public double sortKey = 0;
	public int id;
	public String name;
	/**
	 * Stays ProductTypeInvalid (-1) when the JSON has no type key.
	 */
	public ProductType type = ProductType.ProductTypeInvalid;
	public int catalogId;
	public double price;
	public double discount;
	public double vipPrice;
	public String serialNumber;
	public String description;
	public String imageName;
	public int totalMedias = 0;
	public String lastUpdateTime;
	public boolean selected;
	public int status;
	public int inSecBox;
	public int rank;
	public String logoImageKey;
	
	public ProductObject() {
	}

	public ProductObject(JSONObject productObj) throws JSONException, NumberFormatException {
		if (productObj.has("id")) {
			id = productObj.getInt("id");
		}
		if (productObj.has("name")) {
			name = productObj.getString("name");
		}
		if (productObj.has("description")) {
			description = productObj.getString("description");
		}
		if (productObj.has("price")) {
         // The text is parsed only when it is not blank and StringUtils.isEmptyOrDigits accepts
         // it; otherwise price becomes 0. A parse failure propagates as the declared
         // NumberFormatException.
         if (!StringUtils.isBlank(productObj.getString("price"))
               && StringUtils.isEmptyOrDigits(productObj.getString("price"))) {
            price = Double.parseDouble(productObj.getString("price"));
         } else {
            price = 0;
         }
		}
		if (productObj.has("discount")) {
			// getDouble throws JSONException when the value cannot be read as a number, which ends
			// construction.
			discount = productObj.getDouble("discount");
		}
		if (productObj.has("vipprice")) {
			vipPrice = productObj.getDouble("vipprice");
		}
		if (productObj.has("serialnumber")) {
			serialNumber = productObj.getString("serialnumber");
		}
		if (productObj.has("productcatalogid")) {
			catalogId = productObj.getInt("productcatalogid");
		}
		if (productObj.has("imagename")) {
			imageName = productObj.getString("imagename");
		}
		if (productObj.has("type")) {
			setType(productObj.getInt("type"));
		}
		if (productObj.has("lastupdatedatetime")) {
			lastUpdateTime = productObj.getString("lastupdatedatetime");
		}
		if (productObj.has("totalmedias")) {
			totalMedias = productObj.getInt("totalmedias");
		}

		if (productObj.has("status")) {
			status = productObj.getInt("status");
		}

		if (productObj.has("isInSecBox")) {
			inSecBox = productObj.getInt("isInSecBox");
		}

		if (productObj.has("rank")) {
			rank = productObj.getInt("rank");
		}

		if (productObj.has("logoimgkey")) {
			logoImageKey = productObj.getString("logoimgkey");
		}
	}

	/**
	 * Writes only five fields; with org.json, a null name or description removes that key instead
	 * of writing it.
	 */
	public JSONObject toJson() {
		JSONObject product = new JSONObject();
		try {
			product.put("id", id);
			product.put("name", name);
			product.put("price", price);
			product.put("description", description);
			product.put("productcatalogid", catalogId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return product;
	}

	/**
	 * Writes the same keys as toJson minus id.
	 */
	public JSONObject toJsonWithoutId() {
		JSONObject product = new JSONObject();
		try {
			product.put("name", name);
			product.put("price", price);
			product.put("description", description);
			product.put("productcatalogid", catalogId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return product;
	}

	/**
	 * Maps 0, 1 and 2 to the three real types; any other value is logged and stored as
	 * ProductTypeInvalid.
	 */
	public void setType(int productType) {
		if (productType == 0)
			type = ProductType.ProductTypeProduct;
		else if (1 == productType)
			type = ProductType.ProductTypeSuccessfulCase;
		else if (2 == productType)
			type = ProductType.ProductTypeNewProduct;
		else {
			Logger.logDebug("ProductObject", "getType: ProductType is invalid, type = "
					+ productType);
			type = ProductType.ProductTypeInvalid;
		}
	}

	public int getTypeValue() {
		// type is a public field and can be set to null from outside; null reports -1.
		return (type == null) ? ProductType.ProductTypeInvalid.getValue() : type
				.getValue();
	}

	@Override
	public int compareTo(Object another) {
		// Casts the argument, so passing anything other than a ProductObject throws
		// ClassCastException.
		return compareSortKey((ProductObject)another);
	}

	public int compareSortKey(ProductObject another) {
		// Returns -1 when this key is larger, so sorting puts the higher sortKey first: 5.0
		// against 3.0 gives -1, and equal keys give 0.
		return (sortKey - another.sortKey) > 0 ? -1
				: ((sortKey - another.sortKey) == 0 ? 0 : 1);
	}

	@Override
	public Object clone(){
		ProductObject o = null;
		try {
			// Object.clone copies every field as is, so the Strings and the enum value are shared,
			// not copied; the catch branch is not reached because the class implements Cloneable.
			o = (ProductObject) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return o;
	}
}
