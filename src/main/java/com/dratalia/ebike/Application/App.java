/*
 * Bootstraps the app process: onCreate stores the application context for static access and
 * initializes the Weex template loader. It then starts the Weex SDK with a custom image adapter
 * and registers the native modules and components that Weex pages call by name. Finally it
 * initializes Umeng analytics. Weex must be initialized before the registrations run.
 */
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
import com.taobao.weex.WXEnvironment;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.common.WXException;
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

  /**
   * Set once in onCreate; getAppContext returns null if it is called before the Application has
   * been created.
   */
  private static Context appContext;


  public static Context getAppContext() {
    return appContext;
  }

  /**
   * Each registration name is the identifier a Weex page uses to require a module or to write a
   * component tag. Renaming one breaks every page that uses the old name.
   */
  private void initWeex() {
    InitConfig config = new InitConfig.Builder()
        .setImgAdapter(new ImageAdapter())
        .build();
    WXSDKEngine.initialize(this, config);
    // All registrations share this single try, so a WXException from one of them skips every
    // registration after it. The exception is only printed.
    try {
      WXSDKEngine.registerModule("HTTPModule", WXHttpModule.class);
      WXSDKEngine.registerModule("xcToast", WXToastModule.class);
      WXSDKEngine.registerModule("event", WXEventModule.class);
      WXSDKEngine.registerModule("Bluetooth", WXBluetoothModule.class);
      WXSDKEngine.registerModule("amap", WXMapModule.class);
      WXSDKEngine.registerModule("weChatPay", WXWechatPayModule.class);
      WXSDKEngine.registerModule("weex-xc-scanner", WXScannerModule.class);
      WXSDKEngine.registerModule("nat/media/image", ImagePickerModule.class);
      WXSDKEngine.registerModule("nat/communication", Communication.class);
      WXSDKEngine.registerModule("aliyunOss", WXAliyunOSSModule.class);
      WXSDKEngine.registerModule("weexShareSdk", WxShareSdkModule.class);
      WXSDKEngine.registerModule("aliPay", WXAliPayModule.class);
      WXSDKEngine.registerComponent("weex-amap", WXMapViewComponent.class);
      WXSDKEngine.registerComponent("weex-amap-marker", WXMapMarkerComponent.class);
      WXSDKEngine.registerComponent("weex-amap-info-window", WXMapInfoWindowComponent.class);
      WXSDKEngine.registerComponent("weex-amap-polyline", WXMapPolyLineComponent.class);
      WXSDKEngine.registerComponent("weex-amap-circle", WXMapCircleComponent.class);
      WXSDKEngine.registerComponent("weex-amap-polygon", WXMapPolygonComponent.class);
      WXSDKEngine.registerComponent("weex-scanner", WXScannerComponent.class);
      // Pages' image and input tags resolve to these classes through these names.
      WXSDKEngine.registerComponent("image", WXCImage.class);
      WXSDKEngine.registerComponent("input", WXCInput.class);
      WXSDKEngine.registerModule("bleTool", WXBluetoothToolModule.class);
      WXSDKEngine.registerModule("xcAnalysis", WXAnalysisModule.class);
      WXSDKEngine.registerModule("modal", WXModalUIModule.class);

    } catch (WXException e) {
      e.printStackTrace();
    }
    // Adds the device id as a custom environment option, so pages can read it from the Weex
    // environment.
    WXEnvironment.addCustomOptions("devId", DeviceUtils.getDeviceId(this));
  }


  public void initUmeng() {
    // Initializes Umeng with the phone device type; logging is switched off right after.
    UMConfigure.init(this, "", "acme", UMConfigure.DEVICE_TYPE_PHONE, null);
    UMConfigure.setLogEnabled(false);
  }

  @Override
  public void onCreate() {
    // The static context is set before Weex and Umeng setup, so code run during that setup can
    // already read getAppContext.
    super.onCreate();
    appContext = getApplicationContext();
    WeexTemplateLoader.getInstance().init(this);
    initWeex();
    initUmeng();
  }

}
