/*
 * Models a key/value property whose category and type are stored as enums and set from text or
 * numbers. setCategory and setType convert input into the enums, and the get*Value methods turn
 * them back into numbers. toString relies on both getters.
 */
package com.talrarel.evs.model;

import com.talrarel.evs.util.Logger;

/**
 * Describes a key/value property with its parent id, category and type.
 */
public class PropertyObject {

	public static enum PropertyType {
		PropertyTypeProduct(0), PropertyTypeSuccessfulCase(1), PropertyTypeNewProduct(
				2), PropertyTypeCompany(3), PropertyTypeInvalid(-1);
		private int Value;

		PropertyType(int nValue) {
			Value = nValue;
		}

		public int getValue() {
			return Value;
		}
	}

	public static enum PropertyCategory {
		PropertyCategoryText(0), PropertyCategoryLink(1), PropertyCategoryInvalid(
				-1);
		private int value;

		PropertyCategory(int value) {
			this.value = value;

		}

		public int getValue() {
			return value;

		}
	}

	public int id;
	public String key;
	public String value;
	public int parentId;
	public PropertyCategory category;
	public PropertyType type;

	/**
	 * Matches the names ignoring case; anything else, null included, falls back to text, so this
	 * setter never yields PropertyCategoryInvalid.
	 */
	public void setCategory(String newCategory) {

		if ("PropertyCategoryText".equalsIgnoreCase(newCategory)) {
			category = PropertyCategory.PropertyCategoryText;
		} else if ("PropertyCategoryLink".equalsIgnoreCase(newCategory)) {
			category = PropertyCategory.PropertyCategoryLink;
		} else {
			category = PropertyCategory.PropertyCategoryText;
		}
	}

	/**
	 * Throws IllegalArgumentException when category is null or invalid, for example if setCategory
	 * was never called.
	 */
	public int getCategoryValue() {
		if (category == PropertyCategory.PropertyCategoryText) {
			return 0;
		}

		else if (category == PropertyCategory.PropertyCategoryLink) {
			return 1;
		}

		else {
			throw new IllegalArgumentException(
					"getCategory: Invalid PropertyCategory " + category);
		}
	}

	/**
	 * Accepts 0 to 3; any other number is logged and stored as PropertyTypeInvalid.
	 */
	public void setType(int newType) {
		if (newType == 0)
			type = PropertyType.PropertyTypeProduct;
		else if (1 == newType)
			type = PropertyType.PropertyTypeSuccessfulCase;
		else if (2 == newType)
			type = PropertyType.PropertyTypeNewProduct;
		else if (3 == newType)
			type = PropertyType.PropertyTypeCompany;
		else {
			Logger.logDebug("setType", "setType: Invalid PropertyType " + newType);
			type = PropertyType.PropertyTypeInvalid;
		}
	}

	public int getTypeValue() {
		// Throws NullPointerException while type is still null.
		return type.getValue();
	}

	@Override
	public String toString() {
		String result = " key = " + key;
		result += " value = " + value;
		result += " parent_id = " + parentId;
		// Because of the two getters, toString throws unless category and type are both set to
		// valid values.
		result += " category = " + getCategoryValue();
		result += " type = " + getTypeValue();

		return "PropertyObject: " + result;
	}

}
