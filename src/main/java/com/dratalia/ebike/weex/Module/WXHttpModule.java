/*
 * An empty WXModule subclass that adds nothing to the Weex module base.
 */
package com.dratalia.ebike.weex.Module;

import com.taobao.weex.common.WXModule;

public class WXHttpModule extends WXModule {
}
