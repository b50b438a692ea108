/*
 * Value types for parsed Authorization and WWW-Authenticate or Proxy-Authenticate headers.
 * SchemeValue holds the scheme, the raw text after it, any parameters parsed from that text and
 * the parse error if parsing failed. Authorization and Challenge separate the two header kinds,
 * and each has a generic and an unsupported form. BasicAuthorization adds a user id and password.
 * The private constructor keeps the outer class from being instantiated.
 */
package com.xk72.charles.lib;

import java.util.ArrayList;
import java.util.List;

/**
 * The parsed forms of Authorization and WWW-Authenticate/Proxy-Authenticate headers.
 */
public final class AuthorizationUtils {

  private AuthorizationUtils() {
  }

  public static class NameValue {
    private final String name;
    private final String value;

    public NameValue(String name, String value) {
      this.name = name;
      this.value = value;
    }

    public String getName() {
      return name;
    }

    public String getValue() {
      return value;
    }
  }

  /**
   * A scheme, the raw text after it and, for the generic forms, the parameters parsed from that text:
   * null until the first is added.
   */
  abstract static class SchemeValue {
    private final String scheme;
    private final String value;
    private List<NameValue> parameters;
    /**
     * Set when the parameter text could not be parsed; null otherwise.
     */
    private BNFParser.BNFParseException parseException;

    SchemeValue(String scheme, String value) {
      this.scheme = scheme;
      this.value = value;
    }

    public String getScheme() {
      return scheme;
    }

    public String getValue() {
      return value;
    }

    public void addParameter(String name, String value) {
      if (parameters == null) {
        parameters = new ArrayList<>();
      }
      // Duplicates are kept in the order added, so a parameter given twice appears twice.
      parameters.add(new NameValue(name, value));
    }

    public List<NameValue> getParameters() {
      return parameters;
    }

    public BNFParser.BNFParseException getParseException() {
      return parseException;
    }

    public void setParseException(BNFParser.BNFParseException parseException) {
      this.parseException = parseException;
    }
  }

  public abstract static class Authorization extends SchemeValue {
    protected Authorization(String scheme, String value) {
      super(scheme, value);
    }
  }

  public static class BasicAuthorization extends Authorization {
    private final String userId;
    private final String password;

    public BasicAuthorization(String value, String userId, String password) {
      // The scheme is always Basic here; value keeps the raw text after it.
      super("Basic", value);
      this.userId = userId;
      this.password = password;
    }

    public String getUserId() {
      return userId;
    }

    public String getPassword() {
      return password;
    }
  }

  public static class GenericAuthorization extends Authorization {
    /**
     * Takes any scheme name as given, with parameters added afterwards through addParameter.
     */
    public GenericAuthorization(String scheme, String value) {
      super(scheme, value);
    }
  }

  public static class UnsupportedAuthorization extends Authorization {
    /**
     * Adds no fields of its own; only its type sets it apart from the generic form.
     */
    public UnsupportedAuthorization(String scheme, String value) {
      super(scheme, value);
    }
  }

  public abstract static class Challenge extends SchemeValue {
    protected Challenge(String scheme, String value) {
      super(scheme, value);
    }
  }

  public static class GenericChallenge extends Challenge {
    /**
     * The challenge counterpart of GenericAuthorization, taking any scheme name.
     */
    public GenericChallenge(String scheme, String value) {
      super(scheme, value);
    }
  }

  public static class UnsupportedChallenge extends Challenge {
    public UnsupportedChallenge(String scheme, String value) {
      super(scheme, value);
    }
  }
}
