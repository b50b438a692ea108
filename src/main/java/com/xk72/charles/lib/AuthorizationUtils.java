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
   * A scheme and the raw text after it.
   */
  public abstract static class Authorization {
    private final String scheme;
    private final String value;

    protected Authorization(String scheme, String value) {
      this.scheme = scheme;
      this.value = value;
    }

    public String getScheme() {
      return scheme;
    }

    public String getValue() {
      return value;
    }
  }

  public static class BasicAuthorization extends Authorization {
    private final String userId;
    private final String password;

    public BasicAuthorization(String value, String userId, String password) {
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

  /**
   * Parameters of a parsed header; null until the first is added.
   */
  private static class Parameters {
    List<NameValue> list;
    BNFParser.BNFParseException parseException;

    void add(String name, String value) {
      if (list == null) {
        list = new ArrayList<>();
      }
      list.add(new NameValue(name, value));
    }
  }

  public static class GenericAuthorization extends Authorization {
    private final Parameters parameters = new Parameters();

    public GenericAuthorization(String scheme, String value) {
      super(scheme, value);
    }

    public void addParameter(String name, String value) {
      parameters.add(name, value);
    }

    public List<NameValue> getParameters() {
      return parameters.list;
    }

    public BNFParser.BNFParseException getParseException() {
      return parameters.parseException;
    }

    public void setParseException(BNFParser.BNFParseException parseException) {
      parameters.parseException = parseException;
    }
  }

  public static class UnsupportedAuthorization extends Authorization {
    public UnsupportedAuthorization(String scheme, String value) {
      super(scheme, value);
    }
  }

  public abstract static class Challenge {
    private final String scheme;
    private final String value;

    protected Challenge(String scheme, String value) {
      this.scheme = scheme;
      this.value = value;
    }

    public String getScheme() {
      return scheme;
    }

    public String getValue() {
      return value;
    }
  }

  public static class GenericChallenge extends Challenge {
    private final Parameters parameters = new Parameters();

    public GenericChallenge(String scheme, String value) {
      super(scheme, value);
    }

    public void addParameter(String name, String value) {
      parameters.add(name, value);
    }

    public List<NameValue> getParameters() {
      return parameters.list;
    }

    public BNFParser.BNFParseException getParseException() {
      return parameters.parseException;
    }

    public void setParseException(BNFParser.BNFParseException parseException) {
      parameters.parseException = parseException;
    }
  }

  public static class UnsupportedChallenge extends Challenge {
    public UnsupportedChallenge(String scheme, String value) {
      super(scheme, value);
    }
  }
}
