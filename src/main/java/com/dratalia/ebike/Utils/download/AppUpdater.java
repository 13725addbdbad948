/*
 * Checks for a newer APK and drives its download and install. checkUpdate picks a source: either
 * the Tencent self-update SDK, whose listener receives update info, or a version JSON fetched
 * through HttpUtils. Both paths request storage permissions through Dexter, and showUpdateDialog
 * then shows a non-cancelable dialog on the main thread. Its button calls resumeDownload, which
 * reuses an earlier DownloadManager download when possible or calls startDownload, which registers
 * a receiver that installs the APK on completion. The context must be set through init or
 * setContext first, and it must be an Activity because it is cast to one.
 */
package com.dratalia.ebike.Utils.download;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.tencent.tmassistantbase.util.TMLog;
import com.tencent.tmselfupdatesdk.ITMSelfUpdateListener;
import com.tencent.tmselfupdatesdk.TMSelfUpdateManager;
import com.tencent.tmselfupdatesdk.model.TMSelfUpdateUpdateInfo;
import com.dratalia.ebike.R;
import com.dratalia.ebike.Utils.HttpUtils;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class AppUpdater {

  /**
   * A single instance is created by the synchronized getInstance; it keeps the context and the
   * download receiver between calls.
   */
  private static AppUpdater instance;
  private        boolean    forceUpdate;
  private Context           context;

  private AppUpdater() {
    forceUpdate = false;
  }

  /**
   * Callback for the Tencent self-update SDK. Only onUpdateInfoReceived acts; the two download
   * callbacks are empty.
   */
  private ITMSelfUpdateListener selfUpdateListener = new ITMSelfUpdateListener() {
    @Override
    public void onUpdateInfoReceived(final TMSelfUpdateUpdateInfo info) {
      if (info == null || context == null) {
        return;
      }
      if (info.getStatus() == TMSelfUpdateUpdateInfo.STATUS_NO_UPDATE) {
        return;
      }
      TMSelfUpdateUpdateInfo selfUpdateInfo = null;
      // For update method 2, the info is rebuilt with the same fields but with the download URL
      // from UpdateUrlProvider, and a null URL stops here. Any other method uses the received info
      // unchanged.
      switch (info.getUpdateMethod()) {
        case 2:

          String downloadUrl = new UpdateUrlProvider().getDownloadUrl();
          if(downloadUrl == null){
            return;
          }

          selfUpdateInfo = new TMSelfUpdateUpdateInfo(info.getStatus(),
              2,
              info.getNewApkSize(),
              info.getPatchSize(), info.getNewFeature(), downloadUrl,
              info.getOverwriteChannelid(), info.versionname, info.versioncode);
          break;
        default:
          selfUpdateInfo = info;
          break;
      }

      if (selfUpdateInfo == null) {
        return;
      }

      // Without force update, the prompt goes ahead only when write-storage permission is already
      // granted.
      if (!forceUpdate) {
        if (android.support.v4.content.ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
          return;
        }
        if (android.support.v4.content.ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            != PackageManager.PERMISSION_GRANTED) {
          return;
        }
      }

      final TMSelfUpdateUpdateInfo finalUpdateInfo = selfUpdateInfo;
      // Dexter requests write and read storage. onPermissionsChecked shows the dialog whatever the
      // user chose, since the report is not inspected.
      Dexter.withActivity((Activity) context).withPermissions(
          Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
          .withListener(new MultiplePermissionsListener() {
            @Override
            public void onPermissionsChecked(MultiplePermissionsReport report) {
              UpdateInfo updateInfo =
                  new UpdateInfo(finalUpdateInfo.versioncode, finalUpdateInfo.versionname,
                      finalUpdateInfo.getUpdateDownloadUrl());
              showUpdateDialog(updateInfo);
            }

            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions,
                PermissionToken token) {
              // Explains the need in a toast, then continues the request so the system permission
              // prompt still appears.
              Toast.makeText(context, R.string.need_storage_permission, Toast.LENGTH_SHORT).show();
              if (token != null) {
                token.continuePermissionRequest();
              }
            }
          }).check();

    }

    @Override
    public void onDownloadAppStateChanged(int downloadTaskState, int errorCode, String errorMsg) {
    }

    @Override
    public void onDownloadAppProgressChanged(long receiveDataLen, long totalDataLen) {
    }

  };
  private BroadcastReceiver downloadReceiver;


  public static synchronized AppUpdater getInstance() {

    if (instance == null) {
      instance = new AppUpdater();
    }
    return instance;
  }

  private void showUpdateDialog(final UpdateInfo updateInfo) {
    // Stops on null info or a version code of 19 or lower. It also stops when there is no context
    // or its Activity is finishing, so no dialog is opened over a closing screen.
    if(updateInfo == null || updateInfo.versionCode <= 19){
      return;
    }
    if (context == null || ((Activity) context).isFinishing()){
      return;
    }
    // Posting to the main looper lets callers on OkHttp or SDK threads show the dialog, which must
    // be built on the UI thread.
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
            .setTitle("发现新版本")
            .setPositiveButton("现在更新", new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                final DownloadConfig config = new DownloadConfig.Builder(context)
                    .setTitle("新版本下载")
                    .setUrl(updateInfo.getApkUrl())
                    .setScanByMediaScanner(true).build();
                // Logging is disabled before resuming; getInstance returns this same singleton.
                getInstance().setLogEnabled(false)
                    .resumeDownload(config);
              }
            });
        // The dialog is not cancelable and has only a positive button, so the only way to leave it
        // is to start the update.
        builder.setCancelable(false);

        builder.create().show();
      }
    });
  }

  /**
   * Returns true only when DownloadManager has a file for the id and DownloadUtils accepts it as a
   * valid APK, after starting the install. Otherwise an existing file's download is removed from
   * DownloadManager.
   */
  private boolean installDownloadedApk(DownloadConfig config, long downloadId) {
    DownloadManagerWrapper downloadManagerWrapper = DownloadManagerWrapper.getInstance();
    Uri uri = downloadManagerWrapper.getDownloadedUri(config.getContext(), downloadId);
    if (uri != null) {
      String path = UriPathUtils.getPath(context, uri);
      if (DownloadUtils.isApkValid(config.getContext(), path)) {
        UpdateLogger.getInstance()
            .log("start install UI");
        DownloadUtils.installApk(config.getContext(), path);
        return true;
      } else {
        downloadManagerWrapper.getDownloadManager(config.getContext())
            .remove(downloadId);
      }
    }
    return false;
  }

  private void startDownload(final DownloadConfig config) {
    long downloadId =
        DownloadManagerWrapper.getInstance()
            .startDownload(config);
    UpdateLogger.getInstance()
        .log("apk download start, downloadId is " + downloadId);
    // The receiver is bound to this download id; the wrapper has already saved the id for a later
    // resumeDownload.
    registerDownloadReceiver(config, downloadId);
  }

  private void registerDownloadReceiver(final DownloadConfig config, final long downloadId) {
    if (config == null){
      return;
    }

    if(context == null){
      return;
    }

    // Unregistering first leaves a single receiver, for the newest download; completion broadcasts
    // for older ids are no longer handled.
    unregisterDownloadReceiver();
    IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
    downloadReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        // Broadcasts for other downloads are ignored; the matching one triggers the install.
        long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        if (id == downloadId) {
          installDownloadedApk(config, id);
        }
      }
    };
    context.registerReceiver(downloadReceiver, filter);
  }

  public AppUpdater setLogEnabled(boolean enabled) {
    UpdateLogger.getInstance().setEnabled(enabled);
    return this;
  }

  /**
   * When a Tencent app id is set, this stores the context and initializes the SDK with the
   * self-update listener and logging off. Otherwise it only stores the context through setContext.
   */
  public void init(final Context context) {
    final String tencentAppId = "";

    if (!TextUtils.isEmpty(tencentAppId)) {
      if (context == null) {
        return;
      }
      this.context = context;

      Bundle b = new Bundle();
      TMSelfUpdateManager.getInstance()
          .init(context.getApplicationContext(), "TENCENT_APP_ID",
              selfUpdateListener, null, b);
      TMSelfUpdateManager.getInstance()
          .switchLog(false);
      TMLog.setLogcatOutputLevel(1000);
    } else {
      setContext(context);
    }
  }

  public void resumeDownload(final DownloadConfig config) {
    // If the system download component is disabled, shows a toast and opens its settings instead
    // of downloading.
    if (!DownloadUtils.isDownloadManagerEnabled(config.getContext())) {
      Toast.makeText(config.getContext(), R.string.system_download_component_disable, Toast.LENGTH_SHORT)
          .show();
      DownloadUtils.openDownloadManagerSettings(config.getContext());
      return;
    }

    long localDownloadID = DownloadUtils.getLocalDownloadId(config.getContext());

    UpdateLogger.getInstance()
        .log("local download id is " + localDownloadID);

    // 如果有已下载的 downloadID，判断其状态
    if (localDownloadID != -1) {
      DownloadManagerWrapper downloader = DownloadManagerWrapper.getInstance();
      int status = downloader.queryStatus(config.getContext(), localDownloadID);

      if (status == -1) {
        UpdateLogger.getInstance()
            .log("downloadId=" + localDownloadID + " ,status = STATUS_UN_FIND");
      } else {
        switch (status) {
          case DownloadManager.STATUS_FAILED:
            UpdateLogger.getInstance()
                .log("download failed " + localDownloadID);
            break;
          case DownloadManager.STATUS_PAUSED:
            UpdateLogger.getInstance()
                .log("downloadId=" + localDownloadID + " ,status = STATUS_PAUSED");
            return;
          case DownloadManager.STATUS_PENDING:
            UpdateLogger.getInstance()
                .log("downloadId=" + localDownloadID + " ,status = STATUS_PENDING");
            return;
          case DownloadManager.STATUS_RUNNING:
            UpdateLogger.getInstance()
                .log("downloadId=" + localDownloadID + " ,status = STATUS_RUNNING");
            return;
          case DownloadManager.STATUS_SUCCESSFUL:
            UpdateLogger.getInstance()
                .log("downloadId=" + localDownloadID + " ,status = STATUS_SUCCESSFUL");
            if (installDownloadedApk(config, localDownloadID)) {
              return;
            }
            break;
          default:
            UpdateLogger.getInstance()
                .log("downloadId=" + localDownloadID + " ,status = " + status);
            return;
        }
      }
    }
    startDownload(config);

  }

  public void checkVersion() {
    String versionJsonUrl = "https://app.acme.example/app/version.json";
    if (!URLUtil.isValidUrl(versionJsonUrl)) {
      return;
    }
    HttpUtils.get(versionJsonUrl, new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        // Responses outside 200–399 are closed and ignored, and network failures are ignored in
        // onFailure, so a failed check shows nothing.
        if (response == null || response.code() >= 400 || response.code() < 200) {
          if (response != null) {
            response.close();
          }
          return;
        }
        ResponseBody responseBody = response.body();
        if (responseBody == null) {
          return;
        }
        // string() reads the whole body and closes it.
        String body = responseBody.string();
        JSONObject jsonObject = null;
        try {
          jsonObject = JSONObject.parseObject(body);
        } catch (Exception e) {
          e.printStackTrace();
        }
        if (jsonObject == null) {
          return;
        }
        // getIntValue yields 0 when versionCode is missing, so such a JSON is rejected by the
        // check below.
        int versionCode = jsonObject.getIntValue("versionCode");
        String apkUrl = jsonObject.getString("apkUrl");
        String apkPkg = jsonObject.getString("apkPkg");
        String versionName = jsonObject.getString("versionName");
        // Proceeds only when apkPkg matches the expected package name, ignoring case. A missing
        // apkPkg fails the check because the literal is the receiver of the comparison.
        if (!"com.feichi.ebike".equalsIgnoreCase(apkPkg)) {
          return;
        }
        if (versionCode <= 0 || TextUtils.isEmpty(apkUrl)) {
          return;
        }

        final UpdateInfo updateInfo = new UpdateInfo(versionCode, versionName, apkUrl);
        // This runs on an OkHttp thread; showUpdateDialog reposts the dialog to the main looper.
        Dexter.withActivity((Activity) context).withPermissions(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
        ).withListener(new MultiplePermissionsListener() {
          @Override
          public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions,
              PermissionToken token) {
            Toast.makeText(context, R.string.need_storage_permission, Toast.LENGTH_SHORT).show();
            if (token != null) {
              token.continuePermissionRequest();
            }
          }

          @Override
          public void onPermissionsChecked(MultiplePermissionsReport report) {
            showUpdateDialog(updateInfo);
          }
        }).check();
      }
    });
  }

  public void setContext(Context context) {
    if (context == null) {
      return;
    }
    this.context = context;
  }

  public void setForceUpdate(boolean forceUpdate) {
    this.forceUpdate = forceUpdate;
  }

  /**
   * Uses the SDK check when a Tencent app id is set and the version JSON check otherwise; either
   * result arrives asynchronously.
   */
  public void checkUpdate() {

    final String tencentAppId = "";
    if (!TextUtils.isEmpty(tencentAppId)) {
      TMSelfUpdateManager.getInstance()
          .checkSelfUpdate();
    } else {
      checkVersion();
    }
  }

  /**
   * Does nothing when no receiver is registered or no context is set; clearing the field keeps a
   * second call from unregistering again.
   */
  public void unregisterDownloadReceiver(){
    if(downloadReceiver != null && context != null){
      context.unregisterReceiver(downloadReceiver);
      downloadReceiver = null;
    }
  }

  /**
   * Version code, version name and APK URL of an available update, built from SDK info or from the
   * version JSON.
   */
  public final static class UpdateInfo {

    public int    versionCode;
    public String versionName;
    public String apkUrl;


    public UpdateInfo(final int versionCode, final String versionName, final String apkUrl) {
      this.versionCode = versionCode;
      this.versionName = versionName;
      this.apkUrl = apkUrl;
    }


    public String getApkUrl() {
      return apkUrl;
    }
  }
}
