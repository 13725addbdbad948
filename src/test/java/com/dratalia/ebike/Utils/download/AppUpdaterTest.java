/*
 * Checks the app-update flow end to end under Robolectric, with a local HTTP server playing the
 * version endpoint and the APK host. setUp reroutes HttpUtils' shared client to that server and
 * runs its calls on the calling thread; dialogs and broadcasts still need the main looper idled
 * before the test looks at them. One test feeds update answers that must not prompt the user. The
 * other follows an accepted update through a single DownloadManager request, a completion
 * broadcast answered by DownloadsProvider, and the install intent that results.
 */
package com.dratalia.ebike.Utils.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.dratalia.ebike.MainActivity;
import com.dratalia.ebike.Utils.HttpUtils;
import com.google.common.util.concurrent.MoreExecutors;
import com.karumi.dexter.Dexter;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowDownloadManager.ShadowRequest;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AppUpdaterTest {

  private final Application app = RuntimeEnvironment.getApplication();
  /**
   * Started fresh in setUp and shut down in tearDown. Each enqueued response answers exactly one
   * request, in order, so a response is enqueued before every check.
   */
  private final MockWebServer server = new MockWebServer();

  /** The system's download provider, as far as the updater asks it: the file behind a download. */
  public static class DownloadsProvider extends ContentProvider {
    /**
     * Static so the test can set it before Robolectric creates the provider.
     */
    static String path;

    @Override
    public boolean onCreate() {
      return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
      // Ignores the URI, projection and selection: every query gives one row holding path in the
      // _data column, or null if path is unset.
      MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.MediaColumns.DATA});
      cursor.addRow(new Object[] {path});
      return cursor;
    }

    @Override
    public String getType(Uri uri) {
      return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
      return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
      return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
      return 0;
    }
  }

  /** HttpUtils' client runs each call at once and sends it to the local server, path kept. */
  @Before
  public void setUp() throws Exception {
    // Port 0 picks a free port; server.url later builds URLs that carry it.
    server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
    // The direct executor runs even enqueued calls inside the call that starts them. The
    // interceptor sends every request to the local server, keeping only the encoded path, so the
    // query string is dropped.
    ReflectionHelpers.setStaticField(HttpUtils.class, "client", new OkHttpClient.Builder()
        .dispatcher(new Dispatcher(MoreExecutors.newDirectExecutorService()))
        .addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
            .url(server.url(chain.request().url().encodedPath())).build()))
        .build());
    // Clears Dexter's static instance so no permission state carries over from an earlier test.
    ReflectionHelpers.setStaticField(Dexter.class, "instance", null);
    // Granted up front so storage permission checks pass without a prompt.
    shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE);
    PackageInfo downloadProvider = new PackageInfo();
    downloadProvider.packageName = "com.android.providers.downloads";
    // Makes the package manager report a package under the download provider's name as installed.
    shadowOf(app.getPackageManager()).installPackage(downloadProvider);
    // As on a device, the public Download folder lies on the external storage.
    Path storage = Files.createTempDirectory("sdcard");
    ShadowEnvironment.setExternalStorageDirectory(storage);
    ShadowEnvironment.setExternalStoragePublicDirectory(storage);
  }

  @After
  public void tearDown() throws Exception {
    // The updater is reached through getInstance in every test, so its download receiver is
    // removed after each one.
    AppUpdater.getInstance().unregisterDownloadReceiver();
    server.shutdown();
  }

  /**
   * Builds the version JSON; for example, version("p", 30) gives versionCode 30, apkPkg "p" and an
   * apkUrl of /app.apk on this server.
   */
  private MockResponse version(String pkg, int versionCode) {
    return new MockResponse().setBody("{\"versionCode\":" + versionCode
        + ",\"versionName\":\"2.0\",\"apkPkg\":\"" + pkg + "\",\"apkUrl\":\""
        + server.url("/app.apk") + "\"}");
  }

  private static AlertDialog latestDialog() {
    // Dialogs are shown through the main looper, so it is idled first; the result is null when no
    // dialog has been shown.
    ShadowLooper.idleMainLooper();
    return (AlertDialog) ShadowDialog.getLatestDialog();
  }

  @Test
  public void updatesThatDoNotApplyShowNoDialog() {
    server.enqueue(version("com.other.app", 30));
    Robolectric.buildActivity(MainActivity.class).create();
    assertNull(latestDialog());
    server.enqueue(version("com.feichi.ebike", 19));
    AppUpdater.getInstance().checkUpdate();
    assertNull(latestDialog());
    server.enqueue(new MockResponse().setBody("<html>not json</html>"));
    AppUpdater.getInstance().checkUpdate();
    assertNull(latestDialog());
    server.enqueue(version("com.feichi.ebike", 30).setResponseCode(500));
    AppUpdater.getInstance().checkUpdate();
    assertNull(latestDialog());
    // Four requests show that every case reached the server, including the check made by creating
    // the activity.
    assertEquals(4, server.getRequestCount());
  }

  @Test
  public void newVersionIsDownloadedOnceAndInstalledWhenComplete() throws Exception {
    server.enqueue(version("com.feichi.ebike", 30));
    Robolectric.buildActivity(MainActivity.class).create();
    // Accepting the dialog is what queues the download.
    latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    ShadowLooper.idleMainLooper();

    DownloadManager manager = (DownloadManager) app.getSystemService(app.DOWNLOAD_SERVICE);
    ShadowDownloadManager downloads = shadowOf(manager);
    assertEquals(1, downloads.getRequestCount());
    // The queued request is looked up by the id the updater stored, and it must point at the
    // apkUrl.
    long id = DownloadUtils.getLocalDownloadId(app);
    ShadowRequest request = shadowOf(downloads.getRequest(id));
    assertEquals(server.url("/app.apk").toString(), request.getUri().toString());

    // A second update while the download is pending starts none.
    server.enqueue(version("com.feichi.ebike", 30));
    AppUpdater.getInstance().checkUpdate();
    latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    ShadowLooper.idleMainLooper();
    assertEquals(1, downloads.getRequestCount());

    // The system downloads the APK, then broadcasts its completion.
    byte[] apk = Files.readAllBytes(Paths.get("target/resources.ap_"));
    server.enqueue(new MockResponse().setBody(new Buffer().write(apk)));
    File file = new File(request.getDestination().getPath());
    file.getParentFile().mkdirs();
    // With the direct executor, the file is complete and the callback has run before this returns.
    HttpUtils.downloadFile(request.getUri().toString(), file.getPath(), (ok, e) -> assertTrue(ok));
    request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
    DownloadsProvider.path = file.getPath();
    Robolectric.setupContentProvider(DownloadsProvider.class, "downloads");
    // Clears earlier starts so the next started activity is the install intent.
    shadowOf(app).clearNextStartedActivities();
    app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
        .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
    ShadowLooper.idleMainLooper();

    // getNextStartedActivity gives null if the broadcast starts nothing, so the assertion below
    // would fail with a NullPointerException.
    Intent install = shadowOf(app).getNextStartedActivity();
    assertEquals("application/vnd.android.package-archive", install.getType());
    assertEquals("content://com.dratalia.ebike.fileprovider/download/acme-release.apk",
        install.getDataString());
    assertFalse(file.length() == 0);
  }
}
