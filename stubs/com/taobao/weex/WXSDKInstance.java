// Stand-in for the Weex SDK's page instance (not served by any registry). It is no renderer and
// runs no JS: a non-empty bundle gives an empty root view, an empty one the create-instance error.
// Fired events and the activity's pause, resume, stop and destroy are logged under the tag
// WXSDKInstance.
package com.taobao.weex;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.FrameLayout;

import com.taobao.weex.common.WXRenderStrategy;

import java.util.Map;

public class WXSDKInstance {

  private static final String TAG = "WXSDKInstance";
  private final Context context;
  private IWXRenderListener renderListener;

  public WXSDKInstance(Context context) {
    this.context = context;
  }

  /** Registers the render listener. */
  public void registerRenderListener(IWXRenderListener listener) {
    renderListener = listener;
  }

  /** Renders a JS bundle, on the main thread. */
  public void render(final String pageName, final String template, Map<String, Object> options,
      String jsonInitData, WXRenderStrategy strategy) {
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        if (renderListener == null) {
          return;
        }
        if (TextUtils.isEmpty(template)) {
          renderListener.onException(WXSDKInstance.this, "wx_create_instance_error",
              "degradeToH5|createInstance fail|wx_create_instance_error");
          return;
        }
        Log.d(TAG, "render " + pageName);
        FrameLayout root = new FrameLayout(context);
        renderListener.onViewCreated(WXSDKInstance.this, root);
        renderListener.onRenderSuccess(WXSDKInstance.this, root.getWidth(), root.getHeight());
      }
    });
  }

  /** Fires an event on the element with the given ref. */
  public void fireEvent(String ref, String type) {
    Log.d(TAG, "fireEvent " + ref + " " + type);
  }

  /** Fires a global event. */
  public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
    Log.d(TAG, "fireGlobalEvent " + eventName + " " + params);
  }

  /** The activity paused. */
  public void onActivityPause() {
    Log.d(TAG, "onActivityPause");
  }

  /** The activity resumed. */
  public void onActivityResume() {
    Log.d(TAG, "onActivityResume");
  }

  /** The activity stopped. */
  public void onActivityStop() {
    Log.d(TAG, "onActivityStop");
  }

  /** The activity is destroyed. */
  public void onActivityDestroy() {
    Log.d(TAG, "onActivityDestroy");
  }

  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    Log.d(TAG, "onActivityResult " + requestCode + " " + resultCode);
  }
}
