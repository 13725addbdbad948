// Stand-in for the Tencent self-update SDK (an app-store service, not served by any registry):
// its update check always answers "no update".
package com.tencent.tmselfupdatesdk;

import android.content.Context;
import android.os.Bundle;

import com.tencent.tmselfupdatesdk.model.TMSelfUpdateUpdateInfo;

public class TMSelfUpdateManager {

  private static final TMSelfUpdateManager instance = new TMSelfUpdateManager();
  private ITMSelfUpdateListener listener;

  public static TMSelfUpdateManager getInstance() {
    return instance;
  }

  public void init(Context context, String appId, ITMSelfUpdateListener listener, Object yybListener,
      Bundle extra) {
    this.listener = listener;
  }

  public void switchLog(boolean enabled) {
  }

  public void checkSelfUpdate() {
    if (listener != null) {
      listener.onUpdateInfoReceived(new TMSelfUpdateUpdateInfo(TMSelfUpdateUpdateInfo.STATUS_NO_UPDATE,
          0, 0, 0, null, null, 0, null, 0));
    }
  }
}
