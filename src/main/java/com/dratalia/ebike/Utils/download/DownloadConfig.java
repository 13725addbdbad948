/*
 * Holds one download's settings, which are fixed once built. The Builder takes the context in its
 * constructor and the URL, title and media-scan flag through chained setters, and build() copies
 * them into final fields. Description, network types, roaming and visibility are constant answers
 * rather than settings.
 */
package com.dratalia.ebike.Utils.download;

import android.content.Context;

/**
 * 下载配置
 */
public class DownloadConfig {

  private final Context context;
  private final String  url;
  private final String  title;
  private final boolean scanByMediaScanner;

  private DownloadConfig(Builder builder) {
    context = builder.context;
    url = builder.url;
    title = builder.title;
    scanByMediaScanner = builder.scanByMediaScanner;
  }

  public Context getContext() {
    return context;
  }

  public String getUrl() {
    return url;
  }

  public String getTitle() {
    return title;
  }

  public String getDescription() {
    return null;
  }

  /** Every network type. */
  public int getAllowedNetworkTypes() {
    // ~0 has every bit set, so any network-type flag tested against it counts as allowed.
    return ~0;
  }

  public boolean isAllowedOverRoaming() {
    return true;
  }

  public boolean isScanByMediaScanner() {
    return scanByMediaScanner;
  }

  public boolean isVisibleInDownloadsUi() {
    return true;
  }

  public static class Builder {

    private final Context context;
    private String  url;
    private String  title;
    private boolean scanByMediaScanner;

    public Builder(Context context) {
      this.context = context;
    }

    public Builder setUrl(String url) {
      this.url = url;
      return this;
    }

    public Builder setTitle(String title) {
      this.title = title;
      return this;
    }

    public Builder setScanByMediaScanner(boolean scanByMediaScanner) {
      this.scanByMediaScanner = scanByMediaScanner;
      return this;
    }

    /**
     * Nothing is checked here, so an unset URL or title stays null and the scan flag stays false.
     */
    public DownloadConfig build() {
      return new DownloadConfig(this);
    }
  }
}
