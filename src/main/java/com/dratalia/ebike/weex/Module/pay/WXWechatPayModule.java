/*
 * A Weex module whose class body is empty, so WXModule supplies everything.
 */
package com.dratalia.ebike.weex.Module.pay;

import com.taobao.weex.common.WXModule;

public class WXWechatPayModule extends WXModule {
}
