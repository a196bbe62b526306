/*
 * Pairs a product id with a rank and writes both into a new JSONObject under the keys id and rank.
 */
package com.talrarel.evs.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductRank {

  public int id;
  public int rank;

  public JSONObject toJson() {
    JSONObject product = new JSONObject();
    try {
      product.put("id", id);
      product.put("rank", rank);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return product;
  }
}
