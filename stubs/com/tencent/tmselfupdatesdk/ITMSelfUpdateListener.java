// Stand-in for the Tencent self-update SDK's listener (an app-store service, not served by any
// registry).
package com.tencent.tmselfupdatesdk;

import com.tencent.tmselfupdatesdk.model.TMSelfUpdateUpdateInfo;

public interface ITMSelfUpdateListener {

  void onUpdateInfoReceived(TMSelfUpdateUpdateInfo info);

  void onDownloadAppStateChanged(int downloadTaskState, int errorCode, String errorMsg);

  void onDownloadAppProgressChanged(long receiveDataLen, long totalDataLen);
}
