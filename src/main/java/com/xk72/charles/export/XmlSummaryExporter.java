/*
 * Writes a UTF-8 XML document with a session root and one transaction element per transaction, in
 * the order the inherited transactions helper gives. Summary values go in as attributes through
 * the attribute helper. That helper skips nulls, so a value that is not known leaves its attribute
 * out instead of writing it empty. Subclasses add child content through writeDetail, which is
 * called only after all attributes are written, because a stream writer accepts attributes only
 * before child content. XMLStreamException is rethrown as IOException.
 */
package com.xk72.charles.export;

import com.xk72.charles.lib.ContentHeaders;
import com.xk72.charles.model.Session;
import com.xk72.charles.model.Transaction;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * A session element holding one transaction element per transaction, its summary in attributes.
 */
public class XmlSummaryExporter extends Exporter {
  public XmlSummaryExporter() {
    super("xml");
  }

  @Override
  public void export(Session session, File file) throws IOException {
    try (OutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
      // The writer gets the same encoding that writeStartDocument declares on the next line, so
      // the declaration matches the bytes written.
      XMLStreamWriter xml = XMLOutputFactory.newInstance().createXMLStreamWriter(out, "UTF-8");
      xml.writeStartDocument("UTF-8", "1.0");
      xml.writeStartElement("session");
      for (Transaction t : transactions(session)) {
        xml.writeStartElement("transaction");
        attribute(xml, "status", Transaction.getStatusName(t.getStatus()));
        attribute(xml, "method", t.getMethod());
        attribute(xml, "protocolVersion", t.getProtocolVersion());
        attribute(xml, "protocol", t.getProtocol());
        attribute(xml, "host", t.getHost());
        // A port of -1 means no port and becomes null, which drops the attribute; responseCode
        // below uses -1 the same way.
        attribute(xml, "port", t.getPort() != -1 ? t.getPort() : null);
        attribute(xml, "path", t.getPath());
        attribute(xml, "query", t.getQuery());
        attribute(xml, "startTime", time(t.getStartTime()));
        attribute(xml, "endTime", time(t.getEndTime()));
        // The duration is in milliseconds and is written only when both times are known. For
        // example, a start of 10:00:00.250 and an end of 10:00:01.000 give 750.
        attribute(xml, "duration", t.getStartTime() != null && t.getEndTime() != null ? t.getEndTime().getTime() - t.getStartTime().getTime() : null);
        attribute(xml, "responseCode", t.getResponseStatus() != -1 ? t.getResponseStatus() : null);
        attribute(xml, "requestSize", t.getTotalRequestSize());
        attribute(xml, "responseSize", t.getTotalResponseSize());
        attribute(xml, "requestContentType", ContentHeaders.getContentType(t.getRequestHeader()));
        attribute(xml, "responseContentType", ContentHeaders.getContentType(t.getResponseHeader()));
        writeDetail(xml, t);
        xml.writeEndElement();
      }
      xml.writeEndElement();
      xml.writeEndDocument();
      // Closing the stream writer flushes it but does not close the file stream;
      // try-with-resources closes the file stream.
      xml.close();
    } catch (XMLStreamException e) {
      // The message and the cause are both kept, so callers that handle only IOException still see
      // the XML error.
      throw new IOException(e.getMessage(), e);
    }
  }

  /**
   * What goes inside a transaction element after its attributes: nothing in the summary.
   */
  void writeDetail(XMLStreamWriter xml, Transaction transaction) throws XMLStreamException {
  }

  private static String time(Date date) {
    // A new SimpleDateFormat is made on each call and uses the JVM's default time zone. The
    // pattern gives a date and a time with milliseconds, followed by Z for UTC or by an offset
    // such as +01:00.
    return date != null ? new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX").format(date) : null;
  }

  /**
   * The value is written with toString, so Integer and Long values appear in decimal. A null value
   * writes no attribute at all.
   */
  static void attribute(XMLStreamWriter xml, String name, Object value) throws XMLStreamException {
    if (value != null) {
      xml.writeAttribute(name, value.toString());
    }
  }
}
