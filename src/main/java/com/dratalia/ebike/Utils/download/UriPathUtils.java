package com.dratalia.ebike.Utils.download;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

class UriPathUtils {

  /** The file path behind a file or content URI, or null when it has none. */
  static String getPath(Context context, Uri uri) {
    if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
      return uri.getPath();
    }
    Cursor cursor = context.getContentResolver()
        .query(uri, new String[] {MediaStore.MediaColumns.DATA}, null, null, null);
    try {
      if (cursor != null && cursor.moveToFirst()) {
        return cursor.getString(0);
      }
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return null;
  }
}
