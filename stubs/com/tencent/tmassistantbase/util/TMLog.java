// Stand-in for the Tencent self-update SDK's log (an app-store service, not served by any registry).
package com.tencent.tmassistantbase.util;

public class TMLog {

  public static void setLogcatOutputLevel(int level) {
  }
}
