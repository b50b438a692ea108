package com.xk72.json;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONParserConfiguration;

/**
 * A JSON object parsed leniently: a key that repeats takes its last value instead of failing.
 */
public class LenientJSONObject extends JSONObject {
  
  public LenientJSONObject(String source) throws JSONException {
    // By default org.json rejects a repeated key with a JSONException; this option keeps the last
    // value instead.
    super(source, new JSONParserConfiguration().withOverwriteDuplicateKey(true));
  }
}
