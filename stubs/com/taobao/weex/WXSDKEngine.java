// Stand-in for the Weex SDK's engine (not served by any registry): keeps the registered
// modules and components by name; it runs no JS.
package com.taobao.weex;

import android.app.Application;
import android.text.TextUtils;

import com.taobao.weex.common.WXException;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.ui.component.WXComponent;

import java.util.HashMap;
import java.util.Map;

public class WXSDKEngine {

  static final Map<String, Class<?>> modules = new HashMap<>();
  static final Map<String, Class<?>> components = new HashMap<>();

  /** Nothing to start: the stand-in renders no JS and loads no images. */
  public static void initialize(Application application, InitConfig initConfig) {
  }

  /** Registers a module. */
  public static boolean registerModule(String name, Class<? extends WXModule> moduleClass) throws WXException {
    return register(modules, name, moduleClass);
  }

  /** Registers a component. */
  public static boolean registerComponent(String name, Class<? extends WXComponent> componentClass)
      throws WXException {
    return register(components, name, componentClass);
  }

  private static boolean register(Map<String, Class<?>> registry, String name, Class<?> type)
      throws WXException {
    if (TextUtils.isEmpty(name) || type == null) {
      throw new WXException("Invalid registration: name " + name + ", class " + type);
    }
    registry.put(name, type);
    return true;
  }
}
