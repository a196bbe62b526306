/*
 * Checks on strings (blank, equality, digits, regular expressions), builders for JSON fragments
 * and parenthesised number lists, array concatenation and file-name parsing.
 */
package com.talrarel.evs.util;

import android.text.TextUtils;

import org.json.JSONObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

	/**
	 * Blank means null, empty, or whitespace only after trim, which strips every character up to
	 * U+0020.
	 */
	public static boolean isBlank(String text) {
		return text == null ||
				TextUtils.isEmpty(text) ||
				TextUtils.isEmpty(text.trim());
	}

	/**
	 * Two blanks match, so "" equals "  "; otherwise the comparison is exact, so " a" and "a"
	 * differ.
	 */
	public static boolean isBothBlankOrEqual(String text1, String text2) {
		if (isBlank(text1)) {
			return isBlank(text2);
		}
		return !isBlank(text2) && text1.equals(text2);
	}

	/**
	 * Blank text fails before compiling; matches() needs the whole text to fit, not just a part.
	 */
	private static boolean matchesRegex(String regex, String text) {
		if (isBlank(text))
			return false;
		Pattern r = Pattern.compile(regex);
		Matcher m = r.matcher(text);
		return m.matches();
	}

	/**
	 * Uses find(), so a match anywhere in the text is enough; whitespace-only text still reaches
	 * the pattern.
	 */
	public static boolean isPhoneNumber(String text) {
		if (TextUtils.isEmpty(text))
			return false;
		String pattern = "";
		Pattern p = Pattern.compile(pattern);
		Matcher m = p.matcher(text);
		return m.find();
	}

	/**
	 * Builds a full object: field "ids" with {1, 2} gives {"ids":[1,2]}, and an empty array gives
	 * {"ids":[]}.
	 */
	public static String toJsonIntArray(String field, int[] ids) {
		if (ids == null ||
				isBlank(field)) {
			return null;
		}
		int numberOfIds = ids.length;
		StringBuilder arrayBuilder = new StringBuilder();
		arrayBuilder.append("{\"" + field + "\":[");
		for (int i = 0; i < numberOfIds; i++) {
			arrayBuilder.append(ids[i]);
			if (i < numberOfIds - 1)
				arrayBuilder.append(",");
		}
		arrayBuilder.append("]}");
		return arrayBuilder.toString();
	}

	/**
	 * Unlike toJsonIntArray, returns a bare member without braces, with each value quoted by
	 * JSONObject.quote: "tags" with {"a"} gives "tags":["a"].
	 */
	public static String toJsonStringArray(String field, String[] values) {
		if (values == null ||
				isBlank(field)) {
			return null;
		}
		int numberOfIds = values.length;
		StringBuilder arrayBuilder = new StringBuilder();
		arrayBuilder.append("\"" + field + "\":[");
		for (int i = 0; i < numberOfIds; i++) {
			arrayBuilder.append(JSONObject.quote(values[i]));
			if (i < numberOfIds - 1)
				arrayBuilder.append(",");
		}
		arrayBuilder.append("]");
		return arrayBuilder.toString();
	}

	/**
	 * {3, 4} gives (3,4); an empty array gives ().
	 */
	public static String toTupleString(int[] ids) {
		if (ids == null) {
			return null;
		}
		int numberOfIds = ids.length;
		StringBuilder arrayBuilder = new StringBuilder();
		arrayBuilder.append("(");
		for (int i = 0; i < numberOfIds; i++) {
			arrayBuilder.append(ids[i]);
			if (i < numberOfIds - 1)
				arrayBuilder.append(",");
		}
		arrayBuilder.append(")");
		return arrayBuilder.toString();
	}

	/**
	 * A null array counts as empty, so the result is never null.
	 */
	public static String[] concatArrays(String[] arr1, String[] arr2) {
		int len1 = arr1 == null ? 0 : arr1.length;
		int len2 = arr2 == null ? 0 : arr2.length;
		int length = len1 + len2;
		String[] result = new String[length];
		for (int i = 0; i < len1; i++) {
			result[i] = arr1[i];
		}

		for (int j = len1; j < length; j++) {
			result[j] = arr2[j - len1];
		}

		return result;
	}

	/**
	 * "/a/b.png" gives "b"; no slash, no dot, or a dot before the last slash ("a.b/c") gives null;
	 * a null fileName throws.
	 */
	public static String getFileNameWithoutExtension(String fileName) {
		int leadingAt = fileName.lastIndexOf("/");
		int trailingAt = fileName.lastIndexOf(".");
		if (leadingAt == -1 ||
				trailingAt < leadingAt) {
			return null;
		} else {
			return fileName.substring(leadingAt + 1, trailingAt);
		}
	}

	/**
	 * TextUtils.isDigitsOnly checks Character.isDigit, so digits from other scripts also pass.
	 */
	public static boolean isEmptyOrDigits(String value) {
		return isBlank(value) ||
				TextUtils.isDigitsOnly(value) ||
				matchesNumberFormat(value);
	}

	public static boolean matchesPrimaryFormat(String text) {
		return matchesRegex("", text);
	}

	public static boolean matchesSecondaryFormat(String text) {
		return matchesRegex("", text);
	}

	public static boolean matchesNumberFormat(String text) {
		return matchesRegex("", text);
	}

	/**
	 * Removes only the space character, not tabs or newlines; null becomes an empty string.
	 */
	public static String removeSpaces(String input) {
		if (input != null) {
			return input.replaceAll(" ", "");
		}
		return "";
	}
}
