package com.dratalia.ebike.weex.Utils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

import okio.Okio;

/**
 * 加载页面的 JS bundle
 */
public class WeexTemplateLoader {

  /** Bundles that ship with the app lie in its assets, under URLs with this prefix. */
  public static final String ASSET_URL_PREFIX = "file:///android_asset/";

  private static final WeexTemplateLoader instance = new WeexTemplateLoader();
  private Context context;

  private WeexTemplateLoader() {
  }

  public static WeexTemplateLoader getInstance() {
    return instance;
  }

  public void init(Context context) {
    this.context = context.getApplicationContext();
  }

  /**
   * @return the bundle's text, or "" when there is none at that URL
   */
  public String loadTemplate(String url) {
    if (context == null || url == null || !url.startsWith(ASSET_URL_PREFIX)) {
      return "";
    }
    try (InputStream in = context.getAssets().open(url.substring(ASSET_URL_PREFIX.length()))) {
      return Okio.buffer(Okio.source(in)).readUtf8();
    } catch (IOException e) {
      return "";
    }
  }
}
