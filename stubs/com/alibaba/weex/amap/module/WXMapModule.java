// Stand-in for the weex AMap plugin's module (not served by any registry).
package com.alibaba.weex.amap.module;

import com.taobao.weex.common.WXModule;

public class WXMapModule extends WXModule {
}
