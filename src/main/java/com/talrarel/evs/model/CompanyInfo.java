/*
 * Holds one company record, read from a JSON object whose keys are mostly lowercase. Any key that
 * is absent leaves the field at its default. toJson writes back only a subset of the fields under
 * the same key names, so a round trip drops shortname, imagename, fax, type, parentid, cityid,
 * lastupdatedatetime, status, activity, wxID and coverImageKey. copy gives a field-by-field
 * duplicate, and toString prints only the identity and contact fields.
 */
package com.talrarel.evs.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CompanyInfo {

    public int companyId;
    public String name;
    public String shortName;
    public String imageName;
    public String address;
    public String tel;
    public String fax;
    public String mail;
    public String postcode;
    public String description;
    /**
     * type, parentId and cityId stay at -1 when the JSON has no matching key, so -1 means the
     * value was not given.
     */
    public int type = -1;
    public int parentId = -1;
    public int cityId = -1;
    public String lastUpdateDateTime;
    public int status;
    public String properties;
    public double longitude;
    public double latitude;
    public MediaObject[] members;
    public int activity;
    public String wechatId;
    public String enterPassword;
    public String secBoxPassword;
    public String authorizationCode;
    public String coverImageKey;
    public String phone;
    public String qq;
    public String weixin;
    /**
     * appFlag is neither read by the JSON constructor nor written by toJson. Only copy carries it,
     * so it must be set directly on the object.
     */
    public int appFlag;

    public CompanyInfo(){}

    /**
     * A null json gives an object with every field at its default. For a non-null one, any present
     * key whose value has the wrong type throws JSONException out of the constructor.
     */
    public CompanyInfo(JSONObject json) throws JSONException{

        if(json != null){
            if(json.has("id")){
                this.companyId = json.getInt("id");
            }
            if(json.has("name")){
                this.name = json.getString("name");
            }
            if(json.has("shortname")){
                this.shortName = json.getString("shortname");
            }
            if(json.has("imagename")){
                this.imageName = json.getString("imagename");
            }
            if(json.has("address")){
                this.address = json.getString("address");
            }
            if(json.has("tel")){
                this.tel = json.getString("tel");
            }
            if(json.has("fax")){
                this.fax = json.getString("fax");
            }
            if(json.has("mail")){
                this.mail = json.getString("mail");
            }
            if(json.has("postcode")){
                this.postcode = json.getString("postcode");
            }
            if(json.has("description")){
                this.description = json.getString("description");
                // The literal text "null" for description is stored as an empty string, so screens
                // never show it. Other string fields keep that text as it is.
                if("null".equals(this.description)) {
                    this.description = "";
                }
            }
            // getInt throws JSONException when the value cannot be read as an int. When it can,
            // the emptiness test on its text passes, and the value is read a second time.
            if (json.has("type")&&!TextUtils.isEmpty(String.valueOf(json.getInt("type")))) {
                this.type = json.getInt("type");
            }
            if (json.has("parentid")&&!TextUtils.isEmpty(String.valueOf(json.getInt("parentid")))) {
                this.parentId = json.getInt("parentid");
            }
            if (json.has("cityid")&&!TextUtils.isEmpty(String.valueOf(json.getInt("cityid")))) {
                this.cityId = json.getInt("cityid");
            }
            if(json.has("lastupdatedatetime")){
                this.lastUpdateDateTime = json.getString("lastupdatedatetime");
            }
            if(json.has("status")){
                this.status = json.getInt("status");
            }
            if(json.has("properties")){
                this.properties = json.getString("properties");
            }

            // When the key is missing, longitude and latitude stay 0.0.
            if(json.has("longitude")){
                this.longitude = json.getDouble("longitude");
            }

            if(json.has("latitude")){
                this.latitude = json.getDouble("latitude");
            }

            if(json.has("activity")){
                this.activity = json.getInt("activity");
            }
            if(json.has("wxID")){
                this.wechatId = json.getString("wxID");
            }
            if(json.has("enterpassword")){
                this.enterPassword = json.getString("enterpassword");
            }
            if(json.has("secBoxPasswd")){
                this.secBoxPassword = json.getString("secBoxPasswd");
            }
            if(json.has("phone")){
                this.phone = json.getString("phone");
            }
            if(json.has("qq")){
                this.qq = json.getString("qq");
            }
            if(json.has("weixin")){
                this.weixin = json.getString("weixin");
            }
            if(json.has("authorizationCode")){
                this.authorizationCode = json.getString("authorizationCode");
            }
            if(json.has("coverImageKey")){
                this.coverImageKey = json.getString("coverImageKey");
            }
        }
    }

    /**
     * Writes id, name, address, tel, mail, postcode, description, properties, enterpassword,
     * longitude, latitude, secBoxPasswd, phone, qq, weixin and authorizationCode. With Android's
     * JSONObject, putting a null value removes the key, so null fields are left out of the output.
     */
    public JSONObject toJson() {

        JSONObject json = new JSONObject();
        try {
            json.put("id",this.companyId);
            json.put("name",this.name);
            json.put("address",this.address);
            json.put("tel",this.tel);
            json.put("mail",this.mail);
            json.put("postcode",this.postcode);
            json.put("description",this.description);
            json.put("properties",this.properties);
            json.put("enterpassword",this.enterPassword);
            // put with a double throws for NaN or infinite values. The catch below then returns
            // the keys written up to that point, without latitude or anything after it.
            json.put("longitude", this.longitude);
            json.put("latitude",this.latitude);
            json.put("secBoxPasswd",this.secBoxPassword);
            json.put("phone",this.phone);
            json.put("qq",this.qq);
            json.put("weixin",this.weixin);
            json.put("authorizationCode",this.authorizationCode);
        } catch (JSONException je) {
            je.printStackTrace();
        }
        return json;
    }

    /**
     * Copies every field except members. Strings are shared by reference, which is harmless
     * because they are immutable.
     */
    public CompanyInfo copy(){
        CompanyInfo member = new CompanyInfo();
        member.companyId = this.companyId;
        member.name = this.name;
        member.shortName = this.shortName;
        member.imageName = this.imageName;
        member.address = this.address;
        member.tel = this.tel;
        member.fax = this.fax;
        member.mail = this.mail;
        member.postcode = this.postcode;
        member.description = this.description;
        member.type = this.type;
        member.parentId = this.parentId;
        member.cityId = this.cityId;
        member.lastUpdateDateTime = this.lastUpdateDateTime;
        member.status = this.status;
        member.properties = this.properties;
        member.enterPassword = this.enterPassword;
        member.longitude = this.longitude;
        member.latitude = this.latitude;
        member.activity = this.activity;
        member.secBoxPassword = this.secBoxPassword;
        member.authorizationCode = this.authorizationCode;
        member.wechatId = this.wechatId;
        member.phone = this.phone;
        member.qq = this.qq;
        member.weixin = this.weixin;
        member.coverImageKey = this.coverImageKey;
        member.appFlag = this.appFlag;
        return member;
    }

    /**
     * Shows only id, name, shortName, imageName, the contact fields, description, type, parentId
     * and cityId, so passwords and codes stay out of logs.
     */
    public String toString() {
        String idString=" id = " +this.companyId;
        String nameString=" name = " +this.name;
        String shortNameString=" short_name = " +this.shortName;
        String imageNameString=" imagename = " +this.imageName;
        String addressString=" address = " +this.address;
        String telString=" tel = " +this.tel;
        String faxString=" fax = " +this.fax;
        String mailString=" mail = " +this.mail;
        String postCodeString=" postcode = " +this.postcode;
        String descriptionString=" description = " +this.description;
        String typeString=" type = " +this.type;
        String parentIdString=" parent_id = " +this.parentId;
        String cityIdString=" city_id = " +this.cityId;
        return new StringBuilder("ServerCompanyObject:")
                .append(idString)
                .append(nameString)
                .append(shortNameString)
                .append(imageNameString)
                .append(addressString)
                .append(telString)
                .append(faxString)
                .append(mailString)
                .append(postCodeString)
                .append(descriptionString)
                .append(typeString)
                .append(parentIdString)
                .append(cityIdString)
                .toString();
    }
}
