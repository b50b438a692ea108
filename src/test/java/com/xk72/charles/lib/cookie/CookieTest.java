/*
 * Tests parsing and rewriting of Set-Cookie headers, including quoted values, commas between
 * cookies and Expires dates, and the parsing of Cookie request headers.
 */
package com.xk72.charles.lib.cookie;

import com.xk72.proxy.Fields;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class CookieTest {

  @Test
  void setCookieIsRewrittenAsMapRemoteDoes() {
    // The quotes protect the ; inside the value, and getValue returns the value without them;
    // toHeaderString puts them back.
    List<SetCookie> cookies = SetCookie.parseHeader("id=\"a;b\"; Path=/new/x; Domain=remote.example; Secure");
    assertEquals(1, cookies.size());
    SetCookie cookie = cookies.get(0);
    assertEquals("a;b", cookie.getValue());
    assertTrue(cookie.isSecure());
    // Path and Domain are replaced in place; the header string keeps the attribute order and
    // Secure, and the domain may carry a port.
    cookie.setPath("/old/x");
    cookie.setDomain("local.example:8080");
    assertEquals("id=\"a;b\"; Path=/old/x; Domain=local.example:8080; Secure", SetCookie.toHeaderString(cookies));
    // An unterminated quote is not stripped but kept as the whole value.
    assertEquals("\"", SetCookie.parseHeader("q=\"").get(0).getValue());
  }

  @Test
  void commasSplitSetCookiesUnlessAnExpiresDateHoldsThem() {
    // A comma ends one cookie and starts the next, but not the comma inside an Expires date such
    // as Wed, 21 Oct.
    assertEquals(2, SetCookie.parseHeader("a=1; Path=/, b=2").size());
    List<SetCookie> expiring = SetCookie.parseHeader("a=1; Expires=Wed, 21 Oct 2026 07:28:00 GMT; HttpOnly");
    assertEquals(1, expiring.size());
    assertEquals("Wed, 21 Oct 2026 07:28:00 GMT", expiring.get(0).getExpires());
    // The Expires text comes back the same after a round trip through toHeaderString and
    // parseHeader.
    assertEquals(expiring.get(0).getExpires(), SetCookie.parseHeader(SetCookie.toHeaderString(expiring)).get(0).getExpires());
  }

  @Test
  void cookieHeadersGiveOneCookieEachWithDollarAttributes() {
    Fields headers = new Fields();
    headers.addField("Cookie", "a=1; b=2");
    // Two Cookie headers give three cookies. Names beginning with $ are attributes, not cookies,
    // so $Path=/p belongs to c, the cookie before it.
    headers.addField("Cookie", "$Version=1; c=3; $Path=/p");
    List<Cookie> cookies = Cookie.parseCookies(headers);
    assertEquals(3, cookies.size());
    assertEquals("b", cookies.get(1).getName());
    assertEquals("3", cookies.get(2).getValue());
    assertEquals("/p", cookies.get(2).getPath());
  }
}
