// Stand-in for the weex AMap plugin's component (not served by any registry).
package com.alibaba.weex.amap.component;

import com.taobao.weex.ui.component.WXComponent;

public class WXMapInfoWindowComponent extends WXComponent {
}
