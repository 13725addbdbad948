/*
 * Wraps the system DownloadManager for the updater. startDownload enqueues an APK download into
 * the public Downloads folder under a fixed file name and saves its id through DownloadUtils.
 * queryStatus and getDownloadedUri look that id up later, so AppUpdater can resume or install. The
 * DownloadManager service is fetched once and cached.
 */
package com.dratalia.ebike.Utils.download;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

class DownloadManagerWrapper {

  private static DownloadManagerWrapper instance;
  private DownloadManager         downloadManager;

  private DownloadManagerWrapper() {

  }

  static DownloadManagerWrapper getInstance() {
    if (instance == null) {
      instance = new DownloadManagerWrapper();
    }
    return instance;
  }

  long startDownload(DownloadConfig config) {
    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(config.getUrl()));
    request.setAllowedNetworkTypes(config.getAllowedNetworkTypes());
    request.setAllowedOverRoaming(config.isAllowedOverRoaming());
    if (config.isScanByMediaScanner()) {
      request.allowScanningByMediaScanner();
    }
    // The notification stays visible while downloading and after completion.
    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
    request.setVisibleInDownloadsUi(config.isVisibleInDownloadsUi());
    // Every download asks for the same file name in the public Downloads directory.
    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
        "acme-release.apk");
    request.setTitle(config.getTitle());
    request.setDescription(config.getDescription());
    long downloadId = getDownloadManager(config.getContext()).enqueue(request);
    DownloadUtils.saveDownloadId(config.getContext(), downloadId);
    return downloadId;
  }

  public DownloadManager getDownloadManager(Context context) {
    if (downloadManager == null) {
      // Fetching through the application context keeps the cached service from being tied to the
      // Activity passed in.
      downloadManager =
          (DownloadManager) context.getApplicationContext()
              .getSystemService(Context.DOWNLOAD_SERVICE);
    }
    return downloadManager;
  }


  public Uri getDownloadedUri(Context context, long downloadId) {
    return getDownloadManager(context).getUriForDownloadedFile(downloadId);
  }

  /**
   * Returns the DownloadManager STATUS_* value for the id, or -1 when no row matches. The cursor
   * is closed in finally on every path.
   */
  public int queryStatus(Context context, long downloadId) {
    DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
    Cursor cur = getDownloadManager(context).query(query);
    try {
      if (cur != null && cur.moveToFirst()) {
        return cur.getInt(cur.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
      }
    } finally {
      if (cur != null) {
        cur.close();
      }
    }
    return -1;
  }

}
