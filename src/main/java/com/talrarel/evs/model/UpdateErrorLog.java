/*
 * Collects error text for each update area and lets toString report all of it, or the word success
 * when nothing was recorded. Each append method starts its field with the first message and joins
 * later ones with a separator. toString reads every field in a fixed order. The message field, the
 * three flags and the three message constants are plain public state that no method in this class
 * reads or sets.
 */
package com.talrarel.evs.model;

public class UpdateErrorLog {
  
  public static final String REQUEST_ERROR = "request error";
  public static final String NULL_DATA_ERROR = "request data is null";
  public static final String DATABASE_ERROR = "update local database error";
  public String message;
  
  public boolean requestFailed = false;
  public boolean dataMissing = false;
  public boolean databaseFailed = false;
  
  /**
   * Each field is null until its first append, and toString uses null to decide whether a section
   * appears.
   */
  private String companyError, catalogError, productError, mediaError, groupError;
  private String secondCompanyError, departmentError, partnerError, staffError, customerError;
  private String cgroupError, cooperationError, group2customerError;
  
  /**
   * Only these four areas have getters; the other nine can be seen only through toString.
   */
  public String getCompanyError() { return companyError; }
  public String getCatalogError() {return catalogError;}
  public String getProductError() {return productError;}
  public String getMediaError() {return mediaError;}
  
  /**
   * Company and catalog join with a semicolon plus space, so appending a then b gives a; b, while
   * the other areas use a bare semicolon.
   */
  public void appendCompanyError(String errMsg) {
    // A null first message leaves the field null, so the area still counts as error-free; a null
    // later message is appended as the text null.
    if (companyError == null) {
      companyError = errMsg;
    } else {
      companyError = companyError + "; " + errMsg;
    }
  }
  
  public void appendCatalogError(String errMsg) {
    if (catalogError == null) {
      catalogError = errMsg;
    } else {
      catalogError = catalogError + "; " + errMsg;
    }
  }
  
  /**
   * Appending x then y here gives x;y, with no space.
   */
  public void appendProductError(String errMsg) {
    if (productError == null) {
      productError = errMsg;
    } else {
      productError = productError + ";" + errMsg;
    }
  }
  
  public void appendMediaError(String errMsg) {
    if (mediaError == null) {
      mediaError = errMsg;
    } else {
      mediaError = mediaError + ";" + errMsg;
    }
  }
  
  public void appendGroupError(String errMsg) {
    if (groupError == null) {
      groupError = errMsg;
    } else {
      groupError = groupError + ";" + errMsg;
    }
  }
  
  public void appendSecondCompanyError(String errMsg) {
    if (secondCompanyError == null) {
      secondCompanyError = errMsg;
    } else {
      secondCompanyError = secondCompanyError + ";" + errMsg;
    }
  }
  
  public void appendDepartmentError(String errMsg) {
    if (departmentError == null) {
      departmentError = errMsg;
    } else {
      departmentError = departmentError + ";" + errMsg;
    }
  }
  
  public void appendPartnerError(String errMsg) {
    if (partnerError == null) {
      partnerError = errMsg;
    } else {
      partnerError = partnerError + ";" + errMsg;
    }
  }
  
  public void appendStaffError(String errMsg) {
    if (staffError == null) {
      staffError = errMsg;
    } else {
      staffError = staffError + ";" + errMsg;
    }
  }
  
  public void appendCustomerError(String errMsg) {
    if (customerError == null) {
      customerError = errMsg;
    } else {
      customerError = customerError + ";" + errMsg;
    }
  }
  
  public void appendCgroupError(String errMsg) {
    if (cgroupError == null) {
      cgroupError = errMsg;
    } else {
      cgroupError = cgroupError + ";" + errMsg;
    }
  }
  
  public void appendCooperationError(String errMsg) {
    if (cooperationError == null) {
      cooperationError = errMsg;
    } else {
      cooperationError = cooperationError + ";" + errMsg;
    }
  }
  
  public void appendGroup2customerError(String errMsg) {
    if (group2customerError == null) {
      group2customerError = errMsg;
    } else {
      group2customerError = group2customerError + ";" + errMsg;
    }
  }
  
  @Override
  public String toString() {
    // Sections are appended back to back with no separator, so company error a and media error m
    // give updateCompanyError: aupdateMediaError: m.
    StringBuilder sb = new StringBuilder();
    if (companyError != null) {
      sb.append("updateCompanyError: " + companyError);
    }
    if (catalogError != null) {
      sb.append("updateCatalogError: " + catalogError);
    }
    if (productError != null) {
      sb.append("updateProductError: " + productError);
    }
    if (mediaError != null) {
      sb.append("updateMediaError: " + mediaError);
    }
    if (groupError != null) {
      sb.append("updateGroupError: " + groupError);
    }
    if (secondCompanyError != null) {
      sb.append("updateComanyError: " + secondCompanyError);
    }
    if (departmentError != null) {
      sb.append("updateDepartmentError: " + departmentError);
    }
    if (partnerError != null) {
      sb.append("updatePartner: " + partnerError);
    }
    if (staffError != null) {
      sb.append("udpateStaffError: " + staffError);
    }
    if (customerError != null) {
      sb.append("updateCustomerError: " + customerError);
    }
    if (cgroupError != null) {
      sb.append("updateCgroupError: " + cgroupError);
    }
    if (cooperationError != null) {
      sb.append("updateCooperationError: " + cooperationError);
    }
    if (group2customerError != null) {
      sb.append("updateGroup2customerError: " + group2customerError);
    }
    
    // An empty first message still makes its field non-null, so its label prints with no text
    // after it and success is not reported.
    if (sb.length() == 0) {
      sb.append("success");
    }
    return sb.toString();
  }
}
