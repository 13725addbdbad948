// Stand-in for the Weex SDK's utilities (not served by any registry).
package com.taobao.weex.utils;

import android.app.ActivityManager;
import android.content.Context;

public class WXUtils {

  /** The system's available memory, in MB. */
  public static long getAvailMemory(Context context) {
    ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
    ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
    return info.availMem / 1024 / 1024;
  }
}
