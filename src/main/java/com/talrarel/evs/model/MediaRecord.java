/*
 * Mutable media record that copy duplicates field by field and toJson writes out as JSON.
 */
package com.talrarel.evs.model;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaRecord {

	public int id;
	public int rank;
	public int productId;

	public int mediaType;
	public String localPath;
	public boolean selected;
	public boolean deleted;

	/**
	 * Writes only id, rank, productid and mediatype; localPath and the selected and deleted flags
	 * are left out. On a JSONException the trace is printed and the partly filled object is
	 * returned.
	 */
	public JSONObject toJson() {
		JSONObject media = new JSONObject();

		try {
			media.put("id", id);
			media.put("rank", rank);
			media.put("productid", productId);
			media.put("mediatype", mediaType);
		} catch (JSONException e) {

			e.printStackTrace();
		}

		return media;

	}

	public MediaRecord copy() {
		MediaRecord record = new MediaRecord();
		record.localPath = localPath;
		record.selected = selected;
		record.deleted = deleted;
		record.id = id;
		record.rank = rank;
		record.productId = productId;
		record.mediaType = mediaType;

		return record;
	}
}
