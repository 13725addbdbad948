// Stand-in for the weex scanner plugin's module (not served by any registry).
package com.google.zxing.client.android;

import com.taobao.weex.common.WXModule;

public class WXScannerModule extends WXModule {
}
