/*
 * Holds a contact's name, phone and company plus a status that starts at STATUS_NONE (0); toString
 * prints each of the four as key = value followed by a semicolon.
 */
package com.talrarel.evs.model;

public class ContactInfo {

  public static final int STATUS_NONE = 0;
  public static final int STATUS_ADDED = 1;
  public static final int STATUS_UPDATED = 2;
  public static final int STATUS_DELETED = 3;

  public String name;
  public String phone;
  public String company;
  public int status = STATUS_NONE;

  @Override
  public String toString() {
    String value = "name = " + name + "; ";
    value += "phone = " + phone + "; ";
    value += "company = " + company + "; ";
    value += "status = " + status + "; ";
    return value;
  }

}
