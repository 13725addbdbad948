// Stand-in for the Weex SDK's module base type (not served by any registry).
package com.taobao.weex.common;

public abstract class WXModule {
}
