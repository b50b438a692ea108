package com.xk72.charles.lib;

/**
 * Base for small hand-written parsers of header grammars: a position in the input and the common
 * steps of consuming literals and whitespace.
 */
public class BNFParser {
  /**
   * Kept non-null, so the other methods never check it.
   */
  protected final String input;
  /**
   * Index of the next unread char. It may equal input.length(), which means the input is used up.
   */
  protected int position;

  public BNFParser(String input) {
    this.input = input != null ? input : "";
  }

  public boolean atEnd() {
    return position >= input.length();
  }

  /**
   * The caller must check atEnd() first, or charAt throws.
   */
  protected char peek() {
    return input.charAt(position);
  }

  /**
   * Only spaces and tabs count as whitespace here; line breaks do not.
   */
  public void skipWhitespace() {
    while (!atEnd() && (peek() == ' ' || peek() == '\t')) {
      position++;
    }
  }

  /**
   * Skips whitespace, then consumes the literal if it comes next.
   */
  public boolean consume(String literal) {
    // The whitespace stays consumed even when the literal does not match.
    skipWhitespace();
    if (input.startsWith(literal, position)) {
      position += literal.length();
      return true;
    }
    return false;
  }

  /**
   * Returns the exception rather than throwing it, so callers write "throw error(...)".
   */
  protected BNFParseException error(String expected) {
    return new BNFParseException("Expected " + expected + " at " + position + " in: " + input, position);
  }

  public static class BNFParseException extends Exception {
    private final int position;

    public BNFParseException(String message, int position) {
      super(message);
      this.position = position;
    }

    public int getPosition() {
      return position;
    }
  }
}
