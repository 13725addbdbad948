/*
 * Builds an app-details settings intent for this app's own package and starts it from the given
 * context.
 */
package com.dratalia.ebike.Utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class PermissionUtils {

  private PermissionUtils() {
  }

  /** Opens this app's settings screen, where its permissions are granted. */
  public static void openPermissionSettings(Context context, boolean newTask) {
    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
        Uri.fromParts("package", context.getPackageName(), null));
    // Only an activity context can start an activity without this flag, so callers holding another
    // context pass true.
    if (newTask) {
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
    context.startActivity(intent);
  }
}
