/*
 * Declares a WXModule subclass with nothing in its body.
 */
package com.dratalia.ebike.weex.Module.share;

import com.taobao.weex.common.WXModule;

public class WxShareSdkModule extends WXModule {
}
