package com.xk72.charles.gui.lib;

import com.xk72.charles.lib.BNFParser;

/**
 * Parses comma-separated name=value parameters as in Authorization and challenge headers: a name
 * is a token, a value is a token or a quoted string with backslash escapes.
 */
public class ParameterParser extends BNFParser {
  /**
   * Space and tab are separators too, so a token ends at whitespace.
   */
  private static final String SEPARATORS = "()<>@,;:\\\"/[]?={} \t";

  public ParameterParser(String input) {
    super(input);
  }

  private static boolean isTokenChar(char c) {
    // The bounds exclude control characters, space and DEL. "realm" is a whole token, while "a b"
    // stops after "a".
    return c > 32 && c < 127 && SEPARATORS.indexOf(c) == -1;
  }

  /**
   * The token at the position after whitespace, possibly empty.
   */
  public String parseToken() {
    skipWhitespace();
    int start = position;
    while (!atEnd() && isTokenChar(peek())) {
      position++;
    }
    return input.substring(start, position);
  }

  public String parseValue() throws BNFParseException {
    skipWhitespace();
    if (atEnd() || peek() != '"') {
      String token = parseToken();
      // An empty token means the value is missing, as in "a=,".
      if (token.length() == 0) {
        throw error("a value");
      }
      return token;
    }
    StringBuilder value = new StringBuilder();
    // Steps past the opening quote.
    position++;
    while (!atEnd()) {
      char c = input.charAt(position++);
      if (c == '"') {
        return value.toString();
      } else if (c == '\\' && !atEnd()) {
        c = input.charAt(position++);
      }
      value.append(c);
    }
    // Running out of input inside quotes is an error.
    throw error("a closing quote");
  }

  /**
   * True after a comma; false at the end of the input; anything else is an error.
   */
  public boolean consumeComma() throws BNFParseException {
    if (consume(",")) {
      return true;
    }
    skipWhitespace();
    if (atEnd()) {
      return false;
    }
    throw error("a comma");
  }
}
