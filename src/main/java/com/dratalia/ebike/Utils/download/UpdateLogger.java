/*
 * Writes debug lines under the AppUpdater tag through one shared instance whose switch, on by
 * default, can silence them.
 */
package com.dratalia.ebike.Utils.download;

import android.util.Log;

/**
 * 更新日志，可关闭
 */
class UpdateLogger {

  private static final UpdateLogger instance = new UpdateLogger();
  private boolean enabled = true;

  static UpdateLogger getInstance() {
    return instance;
  }

  void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  void log(String message) {
    if (enabled) {
      Log.d("AppUpdater", message);
    }
  }
}
