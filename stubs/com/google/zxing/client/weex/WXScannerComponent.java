// Stand-in for the weex scanner plugin's component (not served by any registry).
package com.google.zxing.client.weex;

import com.taobao.weex.ui.component.WXComponent;

public class WXScannerComponent extends WXComponent {
}
