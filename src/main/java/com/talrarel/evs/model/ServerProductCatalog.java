/*
 * Holds one catalog record parsed from a server JSON object: each present key is copied into its
 * field, and an absent key leaves the declared default in place.
 */
package com.talrarel.evs.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Store catalog model from server response.
 * 
 */
public class ServerProductCatalog {

	public int id;
	public String name;
	/**
	 * Defaults used when a key is missing: type -1, parentId 0, totalProducts 0, inSecBox 0 and
	 * rank 999, while id and status stay 0.
	 */
	public int type = -1;
	public int parentId = 0;
	public String description;
	public int totalProducts = 0;
	public String lastUpdateTime;
	public int status;
	public int inSecBox = 0;
	public int rank = 999;
	public String logoImageKey;
	
	public ServerProductCatalog(){}

	/**
	 * Keys are matched exactly, so parentid and isInSecBox must arrive in that spelling and case.
	 */
	public ServerProductCatalog(JSONObject catalogObj) throws JSONException {
		if (catalogObj.has("id")) {
			id = catalogObj.getInt("id");
		}
		if (catalogObj.has("name")) {
			name = catalogObj.getString("name");
		}
		if (catalogObj.has("type")) {
			type = catalogObj.getInt("type");
		}
		if (catalogObj.has("parentid")) {
			parentId = catalogObj.getInt("parentid");
		}
		if (catalogObj.has("description")) {
			description = catalogObj.getString("description");
		}
		if (catalogObj.has("totalproducts")) {
			totalProducts = catalogObj.getInt("totalproducts");
		}
		if (catalogObj.has("lastupdatedatetime")){
			lastUpdateTime = catalogObj.getString("lastupdatedatetime");
		}
		if (catalogObj.has("status")) {
			status = catalogObj.getInt("status");
		}
		
		if (catalogObj.has("isInSecBox")) {
			inSecBox = catalogObj.getInt("isInSecBox");
		}
		
		if (catalogObj.has("rank")) {
			rank = catalogObj.getInt("rank");
		}
		
		if (catalogObj.has("logoimgkey")) {
			logoImageKey = catalogObj.getString("logoimgkey");
		}
	}

	@Override
	public String toString() {
		// Prints only id, name, type, parentid and description; status, rank, inSecBox and the
		// other fields are left out.
		String result = " id = " + id;
		result += " name = " + name;
		result += " type = " + type;
		result += " parentid = " + parentId;
		result += " description = " + description;
		return "ServerProductCatalogObject:" + result;
	}
}
