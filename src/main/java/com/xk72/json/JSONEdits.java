package com.xk72.json;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Edits made to parsed JSON by the JSON editors.
 */
public final class JSONEdits {
  
  private JSONEdits() {
  }
  
  /** Moves the value of the old key to the new key; nothing happens when the old key is absent. */
  public static void renameKey(JSONObject object, String oldKey, String newKey) {
    if (object.has(oldKey)) {
      object.put(newKey, object.remove(oldKey));
    }
  }
  
  public static void remove(JSONArray array, int index) {
    array.remove(index);
  }
}
