package com.dratalia.ebike.weex.Module;

import android.content.Context;

import com.dratalia.ebike.weex.Utils.WeexTemplateLoader;
import com.taobao.weex.common.WXModule;

public class WXEventModule extends WXModule {

  /** The separator between the parts of a page name. */
  private static final String PAGE_NAME_SEPARATOR = "'&~";

  /**
   * Turns a page name into the URL of its JS bundle in the app's assets:
   * "a'&~b'&~c" lies at "a/b/c.js".
   */
  public static String getUrlWithPageName(Context context, String pageName) {
    return WeexTemplateLoader.ASSET_URL_PREFIX + pageName.replace(PAGE_NAME_SEPARATOR, "/") + ".js";
  }
}
