/*
 * Drives MainActivity under Robolectric and checks its behavior through the messages logged under
 * the WXSDKInstance tag, the views on screen, the activity stack, and the activities and dialogs
 * it starts. Each test begins with a cleared Dexter instance and an empty activity stack. It then
 * runs the main looper for a set time so that posted work such as rendering and retries happens.
 * The tests cover launch rendering, lifecycle forwarding, retries of a missing bundle, other
 * errors and the location permission flow.
 */
package com.dratalia.ebike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;

import com.dratalia.ebike.Utils.ActivityStack;
import com.dratalia.ebike.weex.Module.WXEventModule;
import com.dratalia.ebike.weex.Utils.WeexTemplateLoader;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.DexterActivity;

import java.time.Duration;
import java.util.Stack;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

  private final Application app = RuntimeEnvironment.getApplication();

  @Before
  public void startAsANewProcess() {
    // Dexter's instance and ActivityStack are held in static state, so anything an earlier test
    // left there would carry into the next one; resetting both makes each test act like a fresh
    // process.
    ReflectionHelpers.setStaticField(Dexter.class, "instance", null);
    ((Stack<?>) ReflectionHelpers.getField(ActivityStack.getInstance(), "activityStack")).clear();
  }

  /**
   * The first child of the content frame is whatever view the activity currently shows, so tests
   * can compare it before and after a render.
   */
  private static View screen(MainActivity activity) {
    return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
  }

  /**
   * Counts exact matches rather than returning a flag, so tests can check that an event happened
   * once or twice.
   */
  private static int weexLogs(String message) {
    int count = 0;
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WXSDKInstance")) {
      count += item.msg.equals(message) ? 1 : 0;
    }
    return count;
  }

  /**
   * Advances the paused main looper's clock by this many milliseconds and runs the tasks that fall
   * due, so idle(0) runs only those already due.
   */
  private static void idle(long millis) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
  }

  @Test
  public void launchShowsTheRenderedBundleAndPushesThePage() {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
    View layout = screen(activity);
    // The initial layout is captured before the looper runs, so the check below sees it replaced
    // by the rendered view.
    idle(0);
    assertEquals(1, weexLogs("render MainPage"));
    assertNotSame(layout, screen(activity));
    // The page is kept in the stack under its bundle URL built from LAUNCH_URL, not under the page
    // name itself.
    assertTrue(ActivityStack.getInstance().hasActivity(
        WXEventModule.getUrlWithPageName(activity, MainActivity.LAUNCH_URL)));
  }

  @Test
  public void lifecycleReachesTheInstanceAndDestroyLeavesTheStack() {
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    idle(0);
    // The counts below follow the explicit controller calls: two pauses, one resume, one stop and
    // one destroy, with a viewWillDisappear event on each pause.
    controller.pause().resume();
    assertEquals(1, weexLogs("onActivityResume"));
    controller.pause().stop().destroy();
    assertEquals(2, weexLogs("onActivityPause"));
    assertEquals(2, weexLogs("fireGlobalEvent viewWillDisappear null"));
    assertEquals(1, weexLogs("onActivityStop"));
    assertEquals(1, weexLogs("onActivityDestroy"));
    // getUrlWithPageName does not use its context, so the application context serves once the
    // activity is destroyed.
    assertFalse(ActivityStack.getInstance().hasActivity(
        WXEventModule.getUrlWithPageName(app, MainActivity.LAUNCH_URL)));
  }

  @Test
  public void missingBundleRetriesFiveTimesThenATapOnTheErrorPageRendersAgain() {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
    // With no context, loadTemplate returns an empty string for every URL, so each render attempt
    // finds no bundle.
    ReflectionHelpers.setField(WeexTemplateLoader.getInstance(), "context", null);
    // The test allows 5000 ms for all five retries to run out, after which the hint image and text
    // must be visible and no render logged.
    idle(5000);
    View image = activity.findViewById(R.id.hint_img);
    View text = activity.findViewById(R.id.hint_txt);
    assertEquals(View.VISIBLE, image.getVisibility());
    assertEquals(View.VISIBLE, text.getVisibility());
    assertEquals(0, weexLogs("render MainPage"));

    // Restoring the context lets the next attempt find the bundle, so a tap on the error screen
    // renders again and hides both hints.
    WeexTemplateLoader.getInstance().init(app);
    screen(activity).performClick();
    idle(100);
    assertEquals(1, weexLogs("render MainPage"));
    assertEquals(View.GONE, image.getVisibility());
    assertEquals(View.GONE, text.getVisibility());
  }

  @Test
  public void otherFailuresAreNotRetried() {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
    idle(0);
    for (int i = 0; i < 5; i++) {
      // Five errors with code -1 are sent by hand; unlike a missing bundle they bring no retry, so
      // only the first render stays logged and no hint view is added.
      activity.onException(activity.weexInstance, "-1", "network error");
    }
    idle(5000);
    assertEquals(1, weexLogs("render MainPage"));
    assertNull(activity.findViewById(R.id.hint_txt));
  }

  @Test
  public void grantedLocationReachesThePageRoot() {
    // The grant is made before setup so that the activity already holds the permission, and the
    // page root then receives a granted event.
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    Robolectric.buildActivity(MainActivity.class).setup();
    idle(0);
    assertTrue(weexLogs("fireEvent _root granted") > 0);
  }

  /**
   * Answers Dexter's permission request with a denial. It first checks that Dexter's own activity
   * was started, then builds that activity from the recorded intent and answers its request code.
   * askAgain is what shouldShowRequestPermissionRationale reports, and false stands for a
   * permanent denial. Clearing the started activities afterwards means callers see only what
   * starts later.
   */
  private DexterActivity denyLocation(boolean askAgain) {
    Intent request = shadowOf(app).getNextStartedActivity();
    assertEquals(DexterActivity.class.getName(), request.getComponent().getClassName());
    DexterActivity dexter = Robolectric.buildActivity(DexterActivity.class, request).setup().get();
    // The rationale flag is set before the result is delivered, so it is already in place when the
    // result is handled.
    shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(
        Manifest.permission.ACCESS_FINE_LOCATION, askAgain);
    dexter.onRequestPermissionsResult(shadowOf(dexter).getLastRequestedPermission().requestCode,
        new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
        new int[] {PackageManager.PERMISSION_DENIED});
    idle(0);
    shadowOf(app).clearNextStartedActivities();
    return dexter;
  }

  @Test
  public void permanentDenialShowsOneDialogWhoseOkOpensTheAppSettings() {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    idle(0);
    denyLocation(false);
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    assertTrue(dialog.isShowing());

    // Calling onRenderSuccess again must not start any activity while the dialog is showing.
    activity.onRenderSuccess(activity.weexInstance, 0, 0);
    assertNull(shadowOf(app).getNextStartedActivity());

    // The positive button opens this app's details settings, with the package given as a package:
    // URI.
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idle(0);
    Intent settings = shadowOf(app).getNextStartedActivity();
    assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
    assertEquals("package:com.dratalia.ebike", settings.getDataString());
  }

  @Test
  public void plainDenialShowsNoDialog() {
    Robolectric.buildActivity(MainActivity.class).setup();
    idle(0);
    denyLocation(true);
    // When the rationale can still be shown, the denial produces no dialog at all.
    assertNull(ShadowDialog.getLatestDialog());
  }
}
