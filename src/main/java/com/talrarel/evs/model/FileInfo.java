package com.talrarel.evs.model;

/**
 * Describes one file. size stays 0 until it is set.
 */
public class FileInfo {
  public String localPath;
  public String remotePath;
  public String checksum;
  public String mimeType;
  public int size = 0;

}
