/*
 * An empty Weex component that inherits all of WXComponent and adds nothing.
 */
package com.dratalia.ebike.weex.Component;

import com.taobao.weex.ui.component.WXComponent;

public class WXCInput extends WXComponent {
}
