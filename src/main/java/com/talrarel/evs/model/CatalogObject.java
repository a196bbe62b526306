/*
 * Holds one catalog entry read from a JSON object. The JSON constructor copies each known key into
 * the matching public field and leaves a field at its default when its key is missing. getLogoPath
 * joins the logo key onto the image directory from LocalDataManager.
 */
package com.talrarel.evs.model;

import com.talrarel.evs.database.LocalDataManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * CatalogObject describes the detailed info for specified category, such as
 * id/layout/logo/style/category/displayname/description.
 */
public class CatalogObject {

	
	public int id;
	public String layout;
	public String logoImageKey;
	public String style;
	public String category;
	public String displayName;
	public String description;
	public int status;
	private String extraInfo;
	public String name;
	public int rank;
	public int position;
	public String lastUpdateTime; 

	public CatalogObject() {

	}

	public String getLogoPath() {
		// Joins by plain concatenation and adds no separator; when logoImageKey is null the result
		// ends in the text null.
		return LocalDataManager.getImageDirectory() + logoImageKey;
	}

	public CatalogObject(JSONObject obj) throws JSONException {

		// A null object leaves every field at its Java default, 0 or null.
		if (obj == null)
			return;
		
		if (obj.has("id")) {
			id = obj.getInt("id");
		}
		if (obj.has("catogery")) {
			category = obj.getString("catogery");
		}
		if (obj.has("desc")) {
			description = obj.getString("desc");
		}
		if (obj.has("displayname")) {
			displayName = obj.getString("displayname");
		}
		if (obj.has("style")) {
			style = obj.getString("style");
		}
		if (obj.has("layout")) {
			layout = obj.getString("layout");
		}
		if (obj.has("logoimagekey")) {
			logoImageKey = obj.getString("logoimagekey");
		}
		if (obj.has("name")) {
			name = obj.getString("name");
		}
		
		if (obj.has("status")) {
			status = obj.getInt("status");
		}
		
		if (obj.has("rank")) {
			rank = obj.getInt("rank");
		}
		
		if (obj.has("lastupdatedatetime")) {
			lastUpdateTime = obj.getString("lastupdatedatetime");
			// The literal text null becomes an empty string; when the key is absent the field
			// stays null.
			if ("null".equals(lastUpdateTime))
				lastUpdateTime = "";
		}
	}
}
