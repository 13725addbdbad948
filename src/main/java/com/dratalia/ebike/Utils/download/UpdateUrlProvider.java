package com.dratalia.ebike.Utils.download;

/**
 * 应用商店更新方式下，提供安装包的下载地址
 */
class UpdateUrlProvider {

  /**
   * @return the APK's download URL, or null when the app has none of its own, so that the
   * store's update is not replaced
   */
  String getDownloadUrl() {
    return null;
  }
}
