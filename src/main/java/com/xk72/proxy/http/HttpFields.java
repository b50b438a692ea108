/*
 * Represents an HTTP header block as a separate start line on top of the name and value lists
 * inherited from Fields. read skips blank lines and takes the start line, handing the remaining
 * lines to Fields only when that line contains "HTTP/". write emits the start line followed by the
 * fields. Helper methods pull the status code, the status text and the version number out of the
 * start line. Custom serialization and clone both carry the start line together with the two field
 * lists.
 */
package com.xk72.proxy.http;

import com.xk72.proxy.Fields;
import com.xk72.proxy.Fields.ParseException;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.io.LineInputStream;
import com.xk72.proxy.io.LineReader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

public class HttpFields extends Fields implements Serializable, Cloneable {
  
  private static final Logger LOG = Logger.getLogger(HttpFields.class.getName());
  
  private static final long serialVersionUID = 801536825957185047L;
  
  private String firstLine;
  
  /**
   * Reads the three objects in the same order writeObject writes them, so the two methods must
   * change together.
   */
  private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
    fieldNames = (List) s.readObject();
    fieldValues = (List) s.readObject();
    
    firstLine = (String) s.readObject();
  }
  
  private void writeObject(ObjectOutputStream s) throws IOException {
    s.writeObject(fieldNames);
    s.writeObject(fieldValues);
    s.writeObject(firstLine);
  }
  
  @Override
  public void read(LineReader lr) throws IOException {
    firstLine = lr.readLine();
    if (firstLine == null) {
      throw new EOFException("EOF reading HTTP headers");
    }
    
    // Skip any leading empty lines.
    while (LineInputStream.trimLine(firstLine).length() == 0) {
      firstLine = lr.readLine();
      if (firstLine == null) {
        throw new EOFException("EOF reading HTTP headers");
      }
    }
    
    // A line with no "HTTP/" is pushed back and super.read is not called, so the field lists stay
    // as they were and the caller can read that line again.
    if (firstLine.indexOf("HTTP/") == -1) {
      // Not an HTTP header: push the line back so it is read again, and leave the first line unset
      lr.unreadLine(firstLine);
      firstLine = null;
      return;
    }
    
    firstLine = LineInputStream.trimLine(firstLine);
    super.read(lr);
  }
  
  @Override
  protected void write(ByteArrayOutputStream baos) throws IOException {
    // With no start line the whole block is skipped, including the fields.
    if (firstLine == null) {
      return;
    }
    
    baos.write(LineInputStream.toBytes(firstLine));
    baos.write(LINE_END);
    
    super.write(baos);
  }
  
  public RequestFirstLine parseRequestFirstLine() throws ProxyException {
    return new RequestFirstLine(this, getFirstLine());
  }
  
  public void setFirstLine(RequestFirstLine rfl) {
    setFirstLine(rfl.toString());
  }
  
  public ResponseFirstLine parseResponseFirstLine() throws ProxyException {
    return new ResponseFirstLine(this, getFirstLine());
  }
  
  public void setFirstLine(ResponseFirstLine rfl) {
    setFirstLine(rfl.toString());
  }
  
  public String getFirstLine() {
    return firstLine;
  }
  
  public void setFirstLine(String firstLine) {
    this.firstLine = firstLine;
  }
  
  public int getResponseStatus() {
    // Only response lines qualify, so a request line such as "CONNECT host:443 HTTP/1.1" yields
    // -1.
    if (firstLine == null || !firstLine.startsWith("HTTP/")) {
      return -1;
    }
    
    StringTokenizer st = new StringTokenizer(firstLine, " ");
    try {
      // Skip the first token to expose the response status
      st.nextToken();
      // "HTTP/1.1 407 Proxy Authentication Required" gives 407. "HTTP/1.1 OK" fails to parse and
      // falls to -1.
      return Integer.parseInt(st.nextToken());
    } catch (NoSuchElementException nse) {
      return -1;
    } catch (NumberFormatException nfe) {
      return -1;
    }
  }
  
  public String getResponseStatusString() {
    if (getResponseStatus() == -1) {
      return null;
    }
    
    int index = firstLine.indexOf(' ');
    if (index == -1) {
      return null;
    }
    
    // Returns everything after the first space, such as "407 Proxy Authentication Required".
    return firstLine.substring(index + 1);
  }
  
  public double getHttpVersion() {
    if (firstLine == null) {
      return -1;
    }
    
    // lastIndexOf finds the version in both kinds of line: "GET / HTTP/1.1" gives 1.1 and
    // "HTTP/1.0 200 OK" gives 1.0.
    int startIndex = firstLine.lastIndexOf("HTTP/");
    if (startIndex == -1) {
      return -1;
    }
    
    int endIndex = firstLine.indexOf(' ', startIndex);
    try {
      if (endIndex != -1) {
        return Double.parseDouble(firstLine.substring(startIndex + 5, endIndex));
      } else {
        return Double.parseDouble(firstLine.substring(startIndex + 5));
      }
    } catch (NumberFormatException nfe) {
      LOG.log(Level.WARNING, nfe.toString(), nfe);
    }
    
    return -1;
  }
  
  @Override
  public Object clone() {
    // The lists are copied into new ArrayLists, so adding or removing fields on the copy leaves
    // the original untouched, though the element objects are shared.
    HttpFields copy = new HttpFields();
    copy.firstLine = firstLine;
    copy.fieldNames = new ArrayList<>(fieldNames);
    copy.fieldValues = new ArrayList<>(fieldValues);
    return copy;
  }
  
  public static HttpFields parse(String headerText) throws ParseException {
    // Two newlines guarantee an empty line that ends the block. A blank text reaches end of input
    // while skipping empty lines, and the resulting EOFException comes back as a ParseException.
    headerText += "\n\n";
    HttpFields headerFields = new HttpFields();
    ByteArrayInputStream bais = new ByteArrayInputStream(headerText.getBytes());
    LineInputStream lis = new LineInputStream(bais);
    try {
      headerFields.read(lis);
    } catch (IOException e) {
      throw new ParseException(e.getMessage(), e);
    }
    return headerFields;
  }
}
