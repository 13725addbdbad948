/*
 * A WXModule subclass with no members, so it exposes only inherited behavior.
 */
package com.dratalia.ebike.weex.Module;

import com.taobao.weex.common.WXModule;

public class WXToastModule extends WXModule {
}
