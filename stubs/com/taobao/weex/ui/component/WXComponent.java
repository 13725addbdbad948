// Stand-in for the Weex SDK's component base type (not served by any registry).
package com.taobao.weex.ui.component;

public abstract class WXComponent {
}
