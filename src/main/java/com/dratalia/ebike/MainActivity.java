/*
 * Hosts a Weex page as the app's launch screen. On creation it posts a render task to the main
 * looper, which resolves the launch page, loads its template and hands it to a fresh
 * WXSDKInstance, while the activity, registered as render listener, receives that instance's
 * callbacks. Render failures with a matching message are retried with a growing delay until five
 * retries have been scheduled, after which an error layout is shown; a tap can schedule another
 * render. Lifecycle events and activity results are forwarded to the current instance.
 * Fine-location permission is requested after each resume and each successful render, and a gate
 * flag keeps the permanent-denial dialog from stacking.
 */
package com.dratalia.ebike;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.taobao.weex.IWXRenderListener;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.common.WXRenderStrategy;
import com.taobao.weex.utils.WXUtils;
import com.umeng.analytics.MobclickAgent;
import com.dratalia.ebike.Utils.ActivityStack;
import com.dratalia.ebike.Utils.PackageNameUtils;
import com.dratalia.ebike.Utils.PermissionUtils;
import com.dratalia.ebike.Utils.download.AppUpdater;
import com.dratalia.ebike.weex.Module.WXAnalysisModule;
import com.dratalia.ebike.weex.Module.WXEventModule;
import com.dratalia.ebike.weex.Utils.UpdateDataEvent;
import com.dratalia.ebike.weex.Utils.WeexTemplateLoader;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends AppCompatActivity implements IWXRenderListener {

    /**
     * Key handed to WXEventModule.getUrlWithPageName in renderRunnable, built from a formatted
     * package name plus a fixed suffix.
     */
    public static final String LAUNCH_URL = PackageNameUtils.format("com.feichi.ebike", ".") + "'&~launch" + "'&~" + "launch";
    /**
     * Views of the error layout; they stay null until onException has shown that layout, so every
     * use checks for null.
     */
    private View hintImage;
    private View hintText;
    private Handler mainHandler;
    /**
     * Current Weex instance, null until the first render runs; renderPage replaces it on every
     * render, so forwarding and events always target the latest one.
     */
    WXSDKInstance weexInstance;
    /**
     * Count of automatic retries scheduled by onException; it is never reset, so once it reaches 5
     * any later failure, including one after tapToRetry, goes straight to the error layout without
     * another automatic retry.
     */
    private int retryCount = 0;
    /**
     * Gate for requestLocationPermission: cleared while the permanent-denial dialog is up so
     * repeated resume and render callbacks don't open a second dialog, and set again when that
     * dialog is dismissed or its settings button is tapped.
     */
    private volatile boolean canRequestPermission = true;
    /**
     * One shared task serves the first render, automatic retries and tapToRetry; being a single
     * object lets removeCallbacks drop a pending run before a new one is posted.
     */
    Runnable renderRunnable = new Runnable() {
        @Override
        public void run() {
            String pageName = WXEventModule.getUrlWithPageName(MainActivity.this, LAUNCH_URL);

            String weexPageJsBundle = WeexTemplateLoader.getInstance().loadTemplate(pageName);
            renderPage(weexPageJsBundle);
            // Each run, retries included, calls pushActivity again with the same page name.
            ActivityStack.getInstance().pushActivity(pageName, MainActivity.this);
        }
    };

    private void requestLocationPermission() {
        if (!this.canRequestPermission) {
            return;
        }

        // When a grant arrives, the page root gets a "granted" event; a permanent denial opens a
        // dialog; a plain denial does nothing, so the next resume or render asks again.
        Dexter.withActivity(this).withPermission("android.permission.ACCESS_FINE_LOCATION").withListener(new PermissionListener() {
            @Override
            public void onPermissionDenied(PermissionDeniedResponse permissionDeniedResponse) {
                if (permissionDeniedResponse.isPermanentlyDenied()) {
                    new AlertDialog.Builder(MainActivity.this).setMessage(R.string.loc_req_hint).setPositiveButton(R.string.ok_btn, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            PermissionUtils.openPermissionSettings(MainActivity.this, true);
                            MainActivity.this.canRequestPermission = true;
                        }
                    }).setNegativeButton(R.string.exit, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Exit finishes the activity and then ends the whole process.
                            MainActivity.this.finish();
                            try {
                                System.exit(0);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            MainActivity.this.canRequestPermission = true;
                        }
                    }).setCancelable(false).create().show();
                    // Runs right after show(), closing the gate until the dialog's dismiss
                    // listener or settings button opens it again.
                    MainActivity.this.canRequestPermission = false;
                }
            }

            @Override
            public void onPermissionGranted(PermissionGrantedResponse response) {
                if (MainActivity.this.weexInstance != null) {
                    MainActivity.this.weexInstance.fireEvent("_root", "granted");
                }
            }

            @Override
            public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                if (token != null) {
                    // No rationale is shown; the request simply continues to the system prompt.
                    token.continuePermissionRequest();
                }
            }
        }).check();
    }

    private void renderPage(String template) {
        // Each call replaces the previous instance. The activity is registered as listener before
        // rendering so that onException and onRenderSuccess reach it.
        if (this.weexInstance != null) {
            this.weexInstance.onActivityDestroy();
        }
        this.weexInstance = new WXSDKInstance(this);
        this.weexInstance.registerRenderListener(this);
        this.weexInstance.render("MainPage", template, null, null, WXRenderStrategy.APPEND_ASYNC);
    }

    private void setImmersiveStatusBar() {
        // From API 21, content is laid out behind a transparent status bar; older versions keep
        // the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * Handles UpdateDataEvent on the main thread and only logs the event's data.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void UpdateDataMessage(UpdateDataEvent event) {
        Log.e("UpdateDataMessage", event.data.toString());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (this.weexInstance != null) {
            this.weexInstance.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setImmersiveStatusBar();
        setContentView(R.layout.activity_main);
        this.mainHandler = new Handler(Looper.getMainLooper());
        // The posted task runs only after onCreate returns, so the template loader below is
        // initialised before renderRunnable uses it.
        this.mainHandler.post(this.renderRunnable);
        WeexTemplateLoader.getInstance().init(getApplication());
        AppUpdater.getInstance().init(this);
        AppUpdater.getInstance().checkUpdate();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // No page name is passed, so the activity is removed by instance; the update receiver and
        // the Weex instance are released as well.
        ActivityStack.getInstance().removeActivity(null, this);
        AppUpdater.getInstance().unregisterDownloadReceiver();
        if (this.weexInstance != null) {
            this.weexInstance.onActivityDestroy();
        }
    }

    @Override
    public void onException(WXSDKInstance instance, String errCode, String msg) {
        Log.d("fail", "errCode : " + errCode + " msg: " + msg);
        // 失败重试
        if (!(TextUtils.isEmpty(msg) || this.retryCount >= 5 || !msg.contains("degradeToH5|createInstance fail|" + "wx_create_instance_error"))) {
            this.mainHandler.removeCallbacks(this.renderRunnable);
            this.mainHandler.postDelayed(this.renderRunnable, this.retryCount * 200);
            this.retryCount++;
        }
        // Also true right after the fifth retry is scheduled: with retryCount at 4 on entry, the
        // 800 ms retry is posted, the count becomes 5 and the error layout replaces the content in
        // the same call.
        if (this.retryCount >= 5) {
            setContentView(R.layout.err_page);
            this.hintImage = findViewById(R.id.hint_img);
            this.hintText = findViewById(R.id.hint_txt);
        }

        // 上报异常信息
        WXAnalysisModule.fireAnalysis("render_exception", "{" + "url: " + "launchPage" + "retry:" + this.retryCount + "insNull:" + (instance == null) + "errCode:" + errCode + "errMsg:" + msg + "avlMem:" + WXUtils.getAvailMemory(this) + "model" + Build.MODEL + "appVer" + "1.0.20" + "sysVer" + Build.VERSION.RELEASE + "}");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        if (this.weexInstance != null) {
            this.weexInstance.onActivityPause();
            // Besides pausing the instance, the page gets a global viewWillDisappear event on each
            // pause.
            this.weexInstance.fireGlobalEventCallback("viewWillDisappear", null);
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Runs after every resume, so returning from the settings screen triggers the check again.
        requestLocationPermission();
    }

    @Override
    public void onRefreshSuccess(WXSDKInstance instance, int width, int height) {

    }

    @Override
    public void onRenderSuccess(WXSDKInstance instance, int width, int height) {
        Log.d("suc", "on render success");
        // The hint views exist only after the error page has been set.
        if (this.hintImage != null && this.hintImage.getVisibility() == View.VISIBLE) {
            this.hintImage.setVisibility(View.GONE);
        }
        if (this.hintText != null && this.hintText.getVisibility() == View.VISIBLE) {
            this.hintText.setVisibility(View.GONE);
        }
        // A successful render also triggers the location check, so a grant reaches the newly
        // created instance as a "granted" event.
        requestLocationPermission();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        if (this.weexInstance != null) {
            this.weexInstance.onActivityResume();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (this.weexInstance != null) {
            this.weexInstance.onActivityStop();
        }
    }

    @Override
    public void onViewCreated(WXSDKInstance instance, View view) {
        // The Weex root view replaces whatever layout is current, including the error layout after
        // failed retries.
        setContentView(view);
        if (this.hintImage != null && this.hintImage.getVisibility() == View.VISIBLE) {
            this.hintImage.setVisibility(View.GONE);
        }
        if (this.hintText != null && this.hintText.getVisibility() == View.VISIBLE) {
            this.hintText.setVisibility(View.GONE);
        }
    }

    /**
     * Drops any pending render and schedules a new one 50 ms later, leaving retryCount unchanged;
     * mainHandler is null before onCreate, and the check keeps an early call from failing.
     */
    public void tapToRetry(View view) {
        if (this.mainHandler != null) {
            this.mainHandler.removeCallbacks(this.renderRunnable);
            this.mainHandler.postDelayed(this.renderRunnable, 50);
        }
    }
}
