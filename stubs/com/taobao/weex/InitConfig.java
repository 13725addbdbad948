// Stand-in for the Weex SDK's engine configuration (not served by any registry).
package com.taobao.weex;

import com.taobao.weex.adapter.IWXImgLoaderAdapter;

public class InitConfig {

  IWXImgLoaderAdapter imgAdapter;

  public static class Builder {

    private final InitConfig config = new InitConfig();

    /** Sets the image loader adapter. */
    public Builder setImgAdapter(IWXImgLoaderAdapter adapter) {
      config.imgAdapter = adapter;
      return this;
    }

    /** Builds the configuration. */
    public InitConfig build() {
      return config;
    }
  }
}
