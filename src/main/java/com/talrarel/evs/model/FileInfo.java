package com.talrarel.evs.model;

/**
 * Describes one message. isRead stays 0 until it is set.
 */
public class FileInfo {
  public String msgId;
  public String title;
  public String text;
  public String time;
  public int isRead = 0;

}
