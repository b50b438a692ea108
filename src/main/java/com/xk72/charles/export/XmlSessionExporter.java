/*
 * Fills each transaction element through the writeDetail hook of the summary export, which runs
 * after that element's attributes are written. Each transaction gets a request element and then a
 * response element. Each of these holds a headers element and, when there is a body, a body
 * element. isText picks the content types worth decoding, and isXmlChar checks that every code
 * point of the decoded text can be written into XML.
 */
package com.xk72.charles.export;

import com.xk72.charles.lib.ContentHeaders;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.Fields;
import com.xk72.proxy.http.HttpFields;

import java.util.Base64;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * The whole session: the summary of each transaction and its request and response, headers and
 * decoded bodies. A body is text when its content type is textual and XML can hold it, else Base64.
 */
public class XmlSessionExporter extends XmlSummaryExporter {
  @Override
  void writeDetail(XMLStreamWriter xml, Transaction transaction) throws XMLStreamException {
    write(xml, "request", transaction.getRequestHeader(), body(transaction, true));
    write(xml, "response", transaction.getResponseHeader(), body(transaction, false));
  }

  private static void write(XMLStreamWriter xml, String name, Fields header, byte[] body) throws XMLStreamException {
    xml.writeStartElement(name);
    if (header != null) {
      xml.writeStartElement("headers");
      // The first line goes in only for HTTP fields that have one, and it comes before the header
      // elements.
      if (header instanceof HttpFields && ((HttpFields) header).getFirstLine() != null) {
        xml.writeStartElement("first-line");
        xml.writeCharacters(((HttpFields) header).getFirstLine());
        xml.writeEndElement();
      }
      // Each entry from the inherited fields helper holds the name at index 0 and the value at
      // index 1; the name becomes an attribute and the value the element text.
      for (String[] field : fields(header)) {
        xml.writeStartElement("header");
        attribute(xml, "name", field[0]);
        xml.writeCharacters(field[1]);
        xml.writeEndElement();
      }
      xml.writeEndElement();
    }
    if (body != null && body.length > 0) {
      // The body is decoded only for textual types; for any other type text stays null and the
      // body falls through to Base64 below.
      String text = isText(ContentHeaders.getContentType(header)) ? ContentHeaders.decodeText(header, body, 0, body.length) : null;
      xml.writeStartElement("body");
      // If even one code point fails isXmlChar, for example a NUL (0x0) or a 0x1B control
      // character, the whole body goes in as Base64. The Base64 is made from the raw bytes, not
      // from the decoded text.
      if (text != null && text.codePoints().allMatch(XmlSessionExporter::isXmlChar)) {
        xml.writeCharacters(text);
      } else {
        xml.writeAttribute("encoding", "base64");
        xml.writeCharacters(Base64.getEncoder().encodeToString(body));
      }
      xml.writeEndElement();
    }
    xml.writeEndElement();
  }

  /**
   * A type is textual if it is any text/ type, contains json, xml or javascript (for example
   * application/ld+json or image/svg+xml), or is exactly application/x-www-form-urlencoded. A null
   * content type is not text.
   */
  static boolean isText(String contentType) {
    return contentType != null && (contentType.startsWith("text/") || contentType.contains("json") || contentType.contains("xml")
        || contentType.contains("javascript") || contentType.equals("application/x-www-form-urlencoded"));
  }

  /**
   * These are the characters XML 1.0 allows: tab, line feed, carriage return, 0x20 to 0xD7FF,
   * 0xE000 to 0xFFFD, and every code point from 0x10000. Surrogates and 0xFFFE/0xFFFF are left
   * out.
   */
  private static boolean isXmlChar(int c) {
    return c == 0x9 || c == 0xA || c == 0xD || (c >= 0x20 && c <= 0xD7FF) || (c >= 0xE000 && c <= 0xFFFD) || c >= 0x10000;
  }
}
