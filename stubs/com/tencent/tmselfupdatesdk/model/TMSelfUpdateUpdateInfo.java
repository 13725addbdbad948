// Stand-in for the Tencent self-update SDK's update info (an app-store service, not served by any
// registry).
package com.tencent.tmselfupdatesdk.model;

/**
 * Holds the values passed to its constructor: seven final ones behind getters, plus version name
 * and code as public, writable fields.
 */
public class TMSelfUpdateUpdateInfo {

  public static final int STATUS_NO_UPDATE = 1;

  private final int status;
  private final int updateMethod;
  private final long newApkSize;
  private final long patchSize;
  private final String newFeature;
  private final String updateDownloadUrl;
  private final int overwriteChannelid;
  public String versionname;
  public int versioncode;

  public TMSelfUpdateUpdateInfo(int status, int updateMethod, long newApkSize, long patchSize,
      String newFeature, String updateDownloadUrl, int overwriteChannelid, String versionname,
      int versioncode) {
    this.status = status;
    this.updateMethod = updateMethod;
    this.newApkSize = newApkSize;
    this.patchSize = patchSize;
    this.newFeature = newFeature;
    this.updateDownloadUrl = updateDownloadUrl;
    this.overwriteChannelid = overwriteChannelid;
    this.versionname = versionname;
    this.versioncode = versioncode;
  }

  public int getStatus() {
    return status;
  }

  public int getUpdateMethod() {
    return updateMethod;
  }

  public long getNewApkSize() {
    return newApkSize;
  }

  public long getPatchSize() {
    return patchSize;
  }

  public String getNewFeature() {
    return newFeature;
  }

  public String getUpdateDownloadUrl() {
    return updateDownloadUrl;
  }

  public int getOverwriteChannelid() {
    return overwriteChannelid;
  }
}
