/*
 * Declares a Weex module class that adds no members to WXModule.
 */
package com.dratalia.aliyun_oss;

import com.taobao.weex.common.WXModule;

public class WXAliyunOSSModule extends WXModule {
}
