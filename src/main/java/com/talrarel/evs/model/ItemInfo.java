/*
 * Plain holder for one item: an int kind plus title, text, url and extra strings.
 */
package com.talrarel.evs.model;

public class ItemInfo {
  
  public static final int STATE_ONE = 1;
  public static final int STATE_TWO = 2;
  
  public int kind;
  public String title;
  public String text;
  public String url;
  public String extra;
}
