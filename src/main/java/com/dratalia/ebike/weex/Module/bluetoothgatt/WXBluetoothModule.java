/*
 * Declares an empty Weex module class that extends WXModule and has no members.
 */
package com.dratalia.ebike.weex.Module.bluetoothgatt;

import com.taobao.weex.common.WXModule;

public class WXBluetoothModule extends WXModule {
}
