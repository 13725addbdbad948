/*
 * A static helper that cannot be instantiated and reads the ANDROID_ID secure setting through the
 * given context's content resolver.
 */
package com.dratalia.ebike.Utils;

import android.content.Context;
import android.provider.Settings;

public class DeviceUtils {

  private DeviceUtils() {
  }

  /** The device's Android ID. */
  public static String getDeviceId(Context context) {
    return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
  }
}
