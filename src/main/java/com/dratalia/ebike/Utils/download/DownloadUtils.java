/*
 * Helpers for an app update download. They keep the latest download id in private preferences,
 * check that a downloaded file is an APK of this app, and pass it to the system installer. They
 * also check whether the system downloads provider is enabled and open its settings.
 * saveDownloadId overwrites the single stored id, and getLocalDownloadId reads it back.
 */
package com.dratalia.ebike.Utils.download;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.content.FileProvider;

import java.io.File;

class DownloadUtils {

  private static final String PREFS_NAME = "app_updater";
  private static final String KEY_DOWNLOAD_ID = "download_id";
  private static final String DOWNLOADS_PACKAGE = "com.android.providers.downloads";

  static void saveDownloadId(Context context, long downloadId) {
    prefs(context).edit().putLong(KEY_DOWNLOAD_ID, downloadId).apply();
  }

  /** @return the saved download id, or -1 when there is none */
  static long getLocalDownloadId(Context context) {
    return prefs(context).getLong(KEY_DOWNLOAD_ID, -1);
  }

  private static SharedPreferences prefs(Context context) {
    return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
  }

  /** Whether the file is an APK of this app's package. */
  static boolean isApkValid(Context context, String path) {
    if (path == null) {
      return false;
    }
    PackageInfo info = context.getPackageManager().getPackageArchiveInfo(path, 0);
    // A file that cannot be parsed as a package gives null info and counts as invalid, and so does
    // an archive of another package.
    return info != null && context.getPackageName().equals(info.packageName);
  }

  /** Hands the APK to the system installer through this app's file provider. */
  static void installApk(Context context, String path) {
    // The authority is the package name plus .fileprovider, so the manifest must declare a
    // provider with that authority whose paths cover the file.
    Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider",
        new File(path));
    Intent intent = new Intent(Intent.ACTION_VIEW)
        .setDataAndType(uri, "application/vnd.android.package-archive")
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
    context.startActivity(intent);
  }

  static boolean isDownloadManagerEnabled(Context context) {
    int state = context.getPackageManager().getApplicationEnabledSetting(DOWNLOADS_PACKAGE);
    // The default and enabled states both pass; only the three disabled states make this false.
    return state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED
        && state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
        && state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED;
  }

  static void openDownloadManagerSettings(Context context) {
    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
        Uri.fromParts("package", DOWNLOADS_PACKAGE, null));
    context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
  }
}
