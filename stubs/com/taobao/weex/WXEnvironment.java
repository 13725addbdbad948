// Stand-in for the Weex SDK's environment (not served by any registry): custom options.
package com.taobao.weex;

import java.util.HashMap;
import java.util.Map;

public class WXEnvironment {

  static final Map<String, String> options = new HashMap<>();

  /** Adds a custom option that pages can read. */
  public static void addCustomOptions(String key, String value) {
    options.put(key, value);
  }
}
