package com.xk72.charles.lib.multipart;

/**
 * A file sent in a multipart/form-data body: the file name the client gave, its content type (null
 * when the part has none) and its bytes.
 */
public class MultipartAttachment {
  
  private final String clientPath;
  private final String contentType;
  private final byte[] bytes;
  
  /**
   * The array is stored as given and returned by getBytes without copying.
   */
  public MultipartAttachment(String clientPath, String contentType, byte[] bytes) {
    this.clientPath = clientPath;
    this.contentType = contentType;
    this.bytes = bytes;
  }
  
  /**
   * This is the filename parameter exactly as sent; it may be "" or hold directory parts.
   */
  public String getClientPath() {
    return clientPath;
  }
  
  public String getContentType() {
    return contentType;
  }
  
  public byte[] getBytes() {
    return bytes;
  }
}
