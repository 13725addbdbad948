package com.dratalia.ebike.Application;

import android.content.Context;
import android.support.multidex.MultiDexApplication;

import com.alibaba.weex.amap.component.WXMapCircleComponent;
import com.alibaba.weex.amap.component.WXMapInfoWindowComponent;
import com.alibaba.weex.amap.component.WXMapMarkerComponent;
import com.alibaba.weex.amap.component.WXMapPolyLineComponent;
import com.alibaba.weex.amap.component.WXMapPolygonComponent;
import com.alibaba.weex.amap.component.WXMapViewComponent;
import com.alibaba.weex.amap.module.WXMapModule;
import com.google.zxing.client.android.WXScannerModule;
import com.google.zxing.client.weex.WXScannerComponent;
import com.taobao.weex.InitConfig;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.common.WXException;
import com.taobao.weex.g;
import com.umeng.commonsdk.UMConfigure;
import com.dratalia.aliyun_oss.WXAliyunOSSModule;
import com.dratalia.ebike.Utils.DeviceUtils;
import com.dratalia.ebike.weex.Component.WXCImage;
import com.dratalia.ebike.weex.Component.WXCInput;
import com.dratalia.ebike.weex.Module.Communication;
import com.dratalia.ebike.weex.Module.ImagePickerModule;
import com.dratalia.ebike.weex.Module.WXAliPayModule;
import com.dratalia.ebike.weex.Module.WXAnalysisModule;
import com.dratalia.ebike.weex.Module.WXBluetoothToolModule;
import com.dratalia.ebike.weex.Module.WXEventModule;
import com.dratalia.ebike.weex.Module.WXHttpModule;
import com.dratalia.ebike.weex.Module.WXModalUIModule;
import com.dratalia.ebike.weex.Module.WXToastModule;
import com.dratalia.ebike.weex.Module.bluetoothgatt.WXBluetoothModule;
import com.dratalia.ebike.weex.Module.pay.WXWechatPayModule;
import com.dratalia.ebike.weex.Module.share.WxShareSdkModule;
import com.dratalia.ebike.weex.Utils.WeexTemplateLoader;
import com.dratalia.ebike.weex.adapter.ImageAdapter;

public class App extends MultiDexApplication {

  private static Context appContext;


  public static Context getAppContext() {
    return appContext;
  }

  private void initWeex() {
    InitConfig config = new InitConfig.Builder()
        .a(new ImageAdapter())
        .a();
    WXSDKEngine.initialize(this, config);
    try {
      WXSDKEngine.a("HTTPModule", WXHttpModule.class);
      WXSDKEngine.a("xcToast", WXToastModule.class);
      WXSDKEngine.a("event", WXEventModule.class);
      WXSDKEngine.a("Bluetooth", WXBluetoothModule.class);
      WXSDKEngine.a("amap", WXMapModule.class);
      WXSDKEngine.a("weChatPay", WXWechatPayModule.class);
      WXSDKEngine.a("weex-xc-scanner", WXScannerModule.class);
      WXSDKEngine.a("nat/media/image", ImagePickerModule.class);
      WXSDKEngine.a("nat/communication", Communication.class);
      WXSDKEngine.a("aliyunOss", WXAliyunOSSModule.class);
      WXSDKEngine.a("weexShareSdk", WxShareSdkModule.class);
      WXSDKEngine.a("aliPay", WXAliPayModule.class);
      WXSDKEngine.c("weex-amap", WXMapViewComponent.class);
      WXSDKEngine.c("weex-amap-marker", WXMapMarkerComponent.class);
      WXSDKEngine.c("weex-amap-info-window", WXMapInfoWindowComponent.class);
      WXSDKEngine.c("weex-amap-polyline", WXMapPolyLineComponent.class);
      WXSDKEngine.c("weex-amap-circle", WXMapCircleComponent.class);
      WXSDKEngine.c("weex-amap-polygon", WXMapPolygonComponent.class);
      WXSDKEngine.c("weex-scanner", WXScannerComponent.class);
      WXSDKEngine.c("image", WXCImage.class);
      WXSDKEngine.c("input", WXCInput.class);
      WXSDKEngine.a("bleTool", WXBluetoothToolModule.class);
      WXSDKEngine.a("xcAnalysis", WXAnalysisModule.class);
      WXSDKEngine.a("modal", WXModalUIModule.class);

    } catch (WXException e) {
      e.printStackTrace();
    }
    g.a("devId", DeviceUtils.getDeviceId(this));
  }


  public void initUmeng() {
    UMConfigure.init(this, "", "acme", UMConfigure.DEVICE_TYPE_PHONE, null);
    UMConfigure.setLogEnabled(false);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    appContext = getApplicationContext();
    WeexTemplateLoader.getInstance().init((Context) this);
    initWeex();
    initUmeng();
  }

}
