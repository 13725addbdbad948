package com.dratalia.ebike.weex.Module;

import com.dratalia.ebike.Application.App;
import com.taobao.weex.common.WXModule;
import com.umeng.analytics.MobclickAgent;

public class WXAnalysisModule extends WXModule {

  /** Reports an event with its data to Umeng's analytics. */
  public static void fireAnalysis(String event, String data) {
    MobclickAgent.onEvent(App.getAppContext(), event, data);
  }
}
