/*
 * Builds a media entry from a JSON object and derives the media type, the thumbnail and small file
 * names, and an icon name from the fields it finds. The numeric mediatype code is read against
 * TYPE_OFFSET. setTypeFromCode maps the code to the MediaType enum through setMediaType, and the
 * constructor uses the same code to choose iconName. Other code can also set the type directly
 * with setMediaType.
 */
package com.talrarel.evs.model;

import android.text.TextUtils;

import com.talrarel.evs.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaObject {
	public static final String DOT = ".";
	public static final String THUMBNAIL_SUFFIX = "_t.";
	public static final String SMALL_SUFFIX = "_s.";

	private static int TYPE_OFFSET = 10;

	public static int TYPE_INVALID = -1;
	public static int TYPE_AUDIO = 0;
	public static int TYPE_IMAGE = 1;
	public static int TYPE_VIDEO = 2;
	public static enum MediaType {
		MediaTypeInvalid(-1), MediaTypeAudio(0), MediaTypeImage(
				1), MediaTypeVideo(2);

		private int Value;

		MediaType(int nValue) {
			Value = nValue;
		}

		public int getValue() {
			return Value;
		}
	}

	public int id;
	public int rank;
	public int status;
	public int productId;
	public MediaType mediaType;
	// full media
	public String mediaName = "";
	// thumbnail media, e.g. xxx_t.jpg
	public String thumbnailName = "";
	public String smallName = "";
	public String label = "";
	public String iconName = "";

	public String lastUpdateTime;

	public MediaObject() {
	}

	public MediaObject(JSONObject media) throws JSONException {
		int code = -1;
		if (media.has("id")) {
			id = media.getInt("id");
		}
		if (media.has("productid")) {
			productId = media.getInt("productid");
		}
		if (media.has("mediatype")) {
			code = media.getInt("mediatype");
			setTypeFromCode(code);
		}
		if (media.has("medianame")) {
			mediaName = media.getString("medianame");
			if (TextUtils.isEmpty(mediaName)) {
				thumbnailName = "";
				smallName = "";
			} else {
				// String.replace swaps every dot, so a.jpg gives a_t.jpg and a_s.jpg, while
				// a.b.jpg gives a_t.b_t.jpg.
				thumbnailName = mediaName.replace(DOT, THUMBNAIL_SUFFIX);
				smallName = mediaName.replace(DOT, SMALL_SUFFIX);
			}
		}
		if (media.has("lastupdatetime")) {
			lastUpdateTime = media.getString("lastupdatetime");
		}

		if (media.has("rank")) {
			rank = media.getInt("rank");
		}

		if (media.has("status")) {
			status = media.getInt("status");
		}

		// code is -1 when mediatype is absent, which also gives icon_company. Codes from 10 to 19
		// give the product icon. From 20 up iconName stays "".
		if (code < TYPE_OFFSET) {
			iconName = "icon_company";
		} else if (TYPE_OFFSET <= code && code < (TYPE_OFFSET * 2)) {
			iconName = "icon_product_schema";
		}
	}

	public long getTypeValue() {
		// Needs mediaType set; after the no-arg constructor, or after a JSON object without
		// mediatype, it is null and this throws NullPointerException.
		return mediaType.getValue();
	}

	public void setMediaType(int newType) {
		if (newType == 0)
			mediaType = MediaType.MediaTypeAudio;
		else if (1 == newType)
			mediaType = MediaType.MediaTypeImage;
		else if (2 == newType)
			mediaType = MediaType.MediaTypeVideo;
		else {
			Logger.logDebug("MediaObject", "getType: MediaType is invalid, type = "
					+ newType);
			mediaType = MediaType.MediaTypeInvalid;

		}
	}

	/**
	 * Codes below 10 pass through, codes 10 to 19 lose the offset, and the rest become invalid: 12
	 * gives 2 (video), while 3 or -1 reach setMediaType and come out invalid.
	 */
	public void setTypeFromCode(int code) {
		if (code < TYPE_OFFSET) {
			setMediaType(code);
		} else if (TYPE_OFFSET <= code && code < TYPE_OFFSET * 2) {
			setMediaType(code - TYPE_OFFSET);
		} else {
			setMediaType(TYPE_INVALID);
		}
	}
}
