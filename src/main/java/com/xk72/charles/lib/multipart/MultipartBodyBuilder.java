/*
 * Builds a multipart/form-data body from the name/value parameters held by AbstractBodyBuilder,
 * with one part per non-null value in parameter order. MultipartAttachment values become file
 * parts with a filename and an optional Content-Type. Other values are written as text in the
 * inherited charset. The boundary is created lazily and then reused, so getContentType and getBody
 * agree unless setBoundary is called between them.
 */
package com.xk72.charles.lib.multipart;

import com.xk72.charles.lib.AbstractBodyBuilder;
import com.xk72.charles.lib.AbstractBodyBuilder.NameValue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;

public final class MultipartBodyBuilder extends AbstractBodyBuilder {
  private String boundary;

  public MultipartBodyBuilder() {
  }

  /**
   * Copies each name and value from the source, in the source's order.
   */
  public MultipartBodyBuilder(MultipartSource source) {
    for (MultipartNameValue nameValue : source.getNameValues()) {
      this.add(nameValue.getName(), nameValue.getValue());
    }
  }

  private String getBoundary() {
    if (boundary == null) {
      // The boundary is "charles-multipart", the current time in milliseconds, "-", and a random
      // whole number from 0 to 1000000.
      boundary = "charles-multipart" + System.currentTimeMillis() + "-" + Math.round(Math.random() * 1000000);
    }
    return boundary;
  }

  public final void setBoundary(String boundary) {
    this.boundary = boundary;
  }

  @Override
  public final String getContentType() {
    return "multipart/form-data; boundary=" + getBoundary();
  }

  @Override
  public final byte[] getBody() throws IOException {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    PrintStream ps = new PrintStream(baos);

    for (NameValue nv : params) {
      Object value;
      // A null value produces no part at all, not even an empty one.
      if ((value = nv.getValue()) != null) {
        ps.print("--");
        ps.print(getBoundary());
        ps.print("\r\n");
        if (value instanceof MultipartAttachment) {
          MultipartAttachment attachment = (MultipartAttachment) value;
          ps.print("Content-Disposition: form-data; name=\"");
          ps.print(nv.getName());
          ps.print("\"; filename=\"");
          ps.print(attachment.getClientPath());
          ps.print("\"\r\n");
          if (attachment.getContentType() != null) {
            ps.print("Content-Type: ");
            ps.print(attachment.getContentType());
            ps.print("\r\n");
          }
          // The blank line ends the part headers; the raw attachment bytes follow unchanged.
          ps.print("\r\n");
          ps.write(attachment.getBytes());
        } else {
          ps.print("Content-Disposition: form-data; name=\"");
          ps.print(nv.getName());
          ps.print("\"\r\n");
          ps.print("\r\n");
          ps.write(nv.getValue().toString().getBytes(charset));
        }
        ps.print("\r\n");
      }
    }
    // The closing delimiter is the boundary with a trailing "--"; with no non-null values the body
    // holds only this line.
    ps.print("--");
    ps.print(getBoundary());
    ps.print("--\r\n");
    ps.close();
    return baos.toByteArray();
  }
}
