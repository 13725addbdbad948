/*
 * Wraps one intent in a mutable public field so it can be posted as an EventBus event.
 */
package com.dratalia.ebike.weex.Utils;

import android.content.Intent;

/**
 * 通知栈中已存在的页面更新数据
 */
public class UpdateDataEvent {

  public Intent data;

  public UpdateDataEvent(Intent data) {
    this.data = data;
  }
}
