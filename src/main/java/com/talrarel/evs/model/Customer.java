/*
 * Holds a customer record with its contact, groups and users, plus small link and record types for
 * the tables that join them. The JSON constructors fill only the keys that are present, and toJson
 * writes back a narrower set of keys. copy duplicates the contact and users, while groups are
 * shared with the source. isSameAs compares scalar fields, the contact, and the groups and users
 * as unordered collections, so two customers with the same groups in a different order still
 * match.
 */
package com.talrarel.evs.model;

import android.util.Log;

import com.talrarel.evs.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Customer {
	public int customerId;
	public String name;
	public String logoImage;
	public String position;
	public int cooperationId;
	public int status;
	public int active;
	public String lastUpdateTime;
	/**
	 * users, members and groups start out null; the JSON constructor does not fill them, so they
	 * are set separately.
	 */
	public List<CustomerUser> users;
	public CompanyInfo members[];
	public CustomerContact contact;
	public CustomerGroup groups[];
	public int serialNumber;

	/**
	 * Starts with an empty contact. The JSON constructor leaves contact null, so code that reads
	 * contact must handle both cases.
	 */
	public Customer(){
		this.contact = new CustomerContact();
	}

	/**
	 * customerObject must not be null. Keys whose values are the wrong type throw JSONException.
	 */
	public Customer(JSONObject customerObject)throws JSONException{
		if(customerObject.has("id")){
			this.customerId = customerObject.getInt("id");
		}
		if(customerObject.has("name")){
			this.name = customerObject.getString("name");
		}
		if(customerObject.has("position")){
			this.position = customerObject.getString("position");
		}
		if(customerObject.has("logoimage")){
			this.logoImage = customerObject.getString("logoimage");
		}
		if(customerObject.has("cooperationid")){
			this.cooperationId = customerObject.getInt("cooperationid");
		}
		if(customerObject.has("lastupdatetime")){
			this.lastUpdateTime = customerObject.getString("lastupdatetime");
		}
		if(customerObject.has("status")){
			this.status = customerObject.getInt("status");
		}
		if(customerObject.has("active")){
			this.active = customerObject.getInt("active");
		}
	}

	/**
	 * Writes only id, name and position.
	 */
	public JSONObject toJson() throws JSONException{
		JSONObject customerObject = new JSONObject();
		customerObject.put("id",this.customerId);
		customerObject.put("name",this.name);
		customerObject.put("position",this.position);

		return customerObject;
	}

	/**
	 * Carries over id, name, logoImage, position, cooperationId, contact, users and groups.
	 * status, active, lastUpdateTime, members and serialNumber stay at their defaults on the copy.
	 */
	public Customer copy(){
		Customer customer = new Customer();
		customer.customerId = this.customerId;
		customer.name = this.name;
		customer.logoImage = this.logoImage;
		customer.position = this.position;
		customer.cooperationId = this.cooperationId;
		// The copy always has a contact, even when this customer's contact is null.
		if(this.contact != null){ customer.contact = this.contact.copy(); }else{ customer.contact = new CustomerContact();}
		if(this.users != null){
			customer.users = new ArrayList<CustomerUser>();
			for(CustomerUser user:this.users){
				// Null users are dropped, so the copied list can be shorter than the source.
				if(user != null) customer.users.add(user.copy());
			}
		}
		// The array is new, but it holds the same CustomerGroup objects, so a change to a group
		// shows in both customers.
		if(this.groups != null){
			customer.groups = new CustomerGroup[this.groups.length];
			int i = 0;
			for(CustomerGroup group:this.groups){
				customer.groups[i++] = group;
			}
		}
		return customer;
	}

	/**
	 * to must not be null. cooperationId, status, lastUpdateTime, members and serialNumber are not
	 * compared.
	 */
	public boolean isSameAs(Customer to){
		if(this.customerId != to.customerId){ return false;}
		if(!AppUtils.isSameText(this.name, to.name)){ return false;}
		if(!AppUtils.isSameText(this.position, to.position)){ return false;}
		if(!AppUtils.isSameText(this.logoImage, to.logoImage)){ return false;}
		if(this.active != to.active){ return false;}
		// If both contacts are null, this check passes. If only this customer's contact is set,
		// matchesContact returns false on the null.
		if(this.contact != null && !this.contact.matchesContact(to.contact)) return false;
		if(this.contact == null && to.contact != null) return false;

		// The lengths must be equal, and each of this customer's groups needs a group in to with
		// the same id and name, in any position. For example, [A, B] against [B, A] passes.
		if(this.groups != null){
			if(to.groups == null) return false;

			if(this.groups.length != to.groups.length) return false;
			boolean isContain = false;
			for(CustomerGroup group1:this.groups){
				isContain = false;
				for(CustomerGroup group2:to.groups){
					if(group1.matchesGroup(group2)){
						isContain = true;
						break;
					}
				}
				if(!isContain) return false;
			}
		}
		if(this.groups == null && to.groups != null) return false;

		// Users are compared the same way as groups, by size and an unordered search with
		// CustomerUser.isSameAs, which treats a null entry in to as no match.
		if(this.users != null){
			if(to.users == null) return false;
			if(to.users.size() != this.users.size()) return false;
			boolean isContain = false;
			for(CustomerUser user1:this.users){
				isContain = false;
				for(CustomerUser user2:to.users){
					if(user1.isSameAs(user2)){
						isContain = true;
						break;
					}
				}
				if(!isContain) return false;
			}
		}
		if(this.users == null && to.users != null) return false;
		Log.d("Customer","these two customer is same");
		return true;
	}

	/**
	 * One user of a customer. The three reference fields at the end link it to other records, and
	 * they are not read from JSON, copied or compared.
	 */
	public static class CustomerUser{

		public int userId;
		public String name;
		public int sex;
		public String mobile;
		public String memo;
		public String password;
		public int rank;
		public String lastUpdateDate;
		public String mail;
		public String nickname;
		public int visibility = 0;
		public String role;
		public int groupId = -1;
		public int state = 0;

		public Customer customer;
		public CompanyInfo company;
		public List<Customer> linkedCustomers;

		/**
		 * groupId, state, customer, company and linkedCustomers are not copied, so they keep their
		 * defaults of -1, 0 and null.
		 */
		public CustomerUser copy(){
			CustomerUser user = new CustomerUser();
			user.userId = this.userId;
			user.name = this.name;
			user.sex = this.sex;
			user.mobile = this.mobile;
			user.memo = this.memo;
			user.password = this.password;
			user.rank = this.rank;
			user.lastUpdateDate = this.lastUpdateDate;
			user.mail = this.mail;
			user.nickname = this.nickname;
			user.visibility = this.visibility;
			user.role = this.role;

			return user;
		}

		/**
		 * Compares the scalar and text fields, with text compared through AppUtils.isSameText.
		 * groupId and state are left out.
		 */
		public boolean isSameAs(CustomerUser testUser){
			if(testUser == null) return false;
			if(this.userId != testUser.userId) return false;
			if(!AppUtils.isSameText(this.name, testUser.name)) return false;
			if(this.sex != testUser.sex) return false;
			if(this.rank != testUser.rank) return false;
			if(this.visibility != testUser.visibility) return false;
			if(!AppUtils.isSameText(this.mobile, testUser.mobile)) return false;
			if(!AppUtils.isSameText(this.memo, testUser.memo)) return false;
			if(!AppUtils.isSameText(this.password, testUser.password)) return false;
			if(!AppUtils.isSameText(this.lastUpdateDate, testUser.lastUpdateDate)) return false;
			if(!AppUtils.isSameText(this.mail, testUser.mail)) return false;
			if(!AppUtils.isSameText(this.nickname, testUser.nickname)) return false;
			if(!AppUtils.isSameText(this.role, testUser.role)) return false;

			return true;
		}

		public CustomerUser(){};

		public CustomerUser(JSONObject userObject) throws JSONException {
			if(userObject.has("id")){
				this.userId = userObject.getInt("id");
			}
			if(userObject.has("name")){
				this.name =userObject.getString("name");
			}
			if(userObject.has("sex")){
				this.sex = userObject.getInt("sex");
			}
			if(userObject.has("mobile")){
				this.mobile = userObject.getString("mobile");
			}
			if(userObject.has("memo")){
				this.memo = userObject.getString("memo");
			}
			if(userObject.has("password")){
				this.password = userObject.getString("password");
			}
			if(userObject.has("rank")){
				this.rank = userObject.getInt("rank");
			}
			if(userObject.has("lastupdatedate")){
				this.lastUpdateDate = userObject.getString("lastupdatedate");
			}
			if(userObject.has("mail")){
				this.mail = userObject.getString("mail");
			}
			if(userObject.has("nickname")){
				this.nickname = userObject.getString("nickname");
			}
			if(userObject.has("role")){
				this.role = userObject.getString("role");
			}
		}

		public JSONObject toJson() throws JSONException{

			JSONObject userObject = new JSONObject();
			userObject.put("id", this.userId);
			userObject.put("nickname",this.nickname);
			userObject.put("name",this.name);
			userObject.put("password",this.password);
			userObject.put("sex", this.sex);
			userObject.put("rank", this.rank);

			return userObject;
		}
	}

	/**
	 * Joins one customer to one user by their ids. The JSON keys are customerid and userid.
	 */
	public static class CustomerUserLink{
		public int customerId;
		public int userId;

		public CustomerUserLink(){}

		public CustomerUserLink(int customerId, int userId){
			this.customerId = customerId;
			this.userId = userId;
		}

		public CustomerUserLink(JSONObject linkObject) throws JSONException{
			if(linkObject.has("customerid")){
				this.customerId = linkObject.getInt("customerid");
			}
			if(linkObject.has("userid")){
				this.userId = linkObject.getInt("userid");
			}
		}

		public JSONObject toJson() throws JSONException{
			JSONObject linkObject = new JSONObject();
			linkObject.put("userid",this.userId);
			linkObject.put("customerid",this.customerId);
			return linkObject;
		}

	}

	/**
	 * Contact details for a customer. JSON id maps to contactId.
	 */
	public static class CustomerContact{
		public int contactId;
		public String name;
		public String address;
		public String tel;
		public String lastUpdateTime;
		public int status;

		public CustomerContact(){}

		public CustomerContact(JSONObject contactObject) throws JSONException{
			if(contactObject.has("id")){
				this.contactId = contactObject.getInt("id");
			}
			if(contactObject.has("name")){
				this.name = contactObject.getString("name");
			}
			if(contactObject.has("address")){
				this.address = contactObject.getString("address");
			}
			if(contactObject.has("tel")){
				this.tel = contactObject.getString("tel");
			}
			if(contactObject.has("lastupdatetime")){
				this.lastUpdateTime = contactObject.getString("lastupdatetime");
			}
			if(contactObject.has("status")){
				this.status = contactObject.getInt("status");
			}
		}

		/**
		 * Writes id, name, address and tel. lastUpdateTime and status are left out.
		 */
		public JSONObject toJson() throws JSONException{
			JSONObject contactObject = new JSONObject();
			contactObject.put("id",this.contactId);
			contactObject.put("name",this.name);
			contactObject.put("address",this.address);
			contactObject.put("tel",this.tel);
			return contactObject;
		}

		/**
		 * lastUpdateTime is not copied.
		 */
		public CustomerContact copy(){
			CustomerContact contactObject = new CustomerContact();
			contactObject.contactId = this.contactId;
			contactObject.name = this.name;
			contactObject.address = this.address;
			contactObject.tel = this.tel;
			contactObject.status = this.status;
			return contactObject;
		}

		/**
		 * Compares the id and the three text fields. status and lastUpdateTime do not affect the
		 * result.
		 */
		public boolean matchesContact(CustomerContact to){
			if(to == null) return false;

			if(this.contactId != to.contactId) return false;
			if(!AppUtils.isSameText(this.name, to.name)) return false;
			if(!AppUtils.isSameText(this.address, to.address)) return false;
			if(!AppUtils.isSameText(this.tel, to.tel)) return false;

			return true;
		}
	}

	public static class CustomerStats{
		public String label;
		public int countA;
		public int countB;
		public int countC;
		public int countD;
		public int countE;
		public int countF;
		public int countG;
		public int countH;
		public int countI;
	}

	/**
	 * A null key prints as "null", because String.valueOf turns null into that text.
	 */
	public static class KeyValue{
		public String key;
		public String value;
		public String toString(){ return new StringBuilder(String.valueOf(this.key)).append(" = ").append(this.value).toString();}
	}

	/**
	 * A named group that customers can belong to, keyed by groupId.
	 */
	public static class CustomerGroup{
		public int groupId;
		public String name;
		public String lastUpdateTime;
		public int status;

		public CustomerGroup(){}

		public CustomerGroup(JSONObject groupObject) throws  JSONException{
			if(groupObject.has("id")){
				this.groupId = groupObject.getInt("id");
			}
			if(groupObject.has("name")){
				this.name = groupObject.getString("name");
			}
			if(groupObject.has("lastupdatetime")){
				this.lastUpdateTime = groupObject.getString("lastupdatetime");
			}
			if(groupObject.has("status")){
				this.status = groupObject.getInt("status");
			}
		}

		/**
		 * lastUpdateTime is not copied.
		 */
		public CustomerGroup copy(){
			CustomerGroup group = new CustomerGroup();
			group.groupId = this.groupId;
			group.name = this.name;
			group.status = this.status;
			return group;
		}

		/**
		 * Two groups match when the id and name are equal. testGroup must not be null.
		 */
		public boolean matchesGroup(CustomerGroup testGroup){
			if(testGroup.groupId == this.groupId && AppUtils.isSameText(this.name, testGroup.name)) return true;
			return false;
		}
	}

	/**
	 * Joins a group to a customer. The JSON keys are groupid and customerid.
	 */
	public static class GroupCustomerLink{
		public int groupId;
		public int customerId;

		public GroupCustomerLink(){}

		public GroupCustomerLink(JSONObject linkObject) throws JSONException{
			if(linkObject.has("groupid")){
				this.groupId = linkObject.getInt("groupid");
			}
			if(linkObject.has("customerid")){
				this.customerId = linkObject.getInt("customerid");
			}
		}

		public JSONObject toJson() throws JSONException{
			JSONObject json = new JSONObject();
			json.put("groupid",this.groupId);
			json.put("customerid",this.customerId);

			return json;
		}
	}

	/**
	 * Joins a company to a customer. It can be read from JSON, but it has no toJson.
	 */
	public static class CompanyCustomerLink{
		public int companyId;
		public int customerId;

		public CompanyCustomerLink(){}

		public CompanyCustomerLink(JSONObject linkObject) throws JSONException{
			if(linkObject.has("companyid")){
				this.companyId = linkObject.getInt("companyid");
			}
			if(linkObject.has("customerid")){
				this.customerId = linkObject.getInt("customerid");
			}
		}
	}
}
