/*
 * Checks HttpUtils against a local MockWebServer. A GET must deliver the body to its callback and
 * send a no-cache header. downloadFile must write the response bytes to a path and report true,
 * and report false on an error status or when the server is gone. Callbacks run off the test
 * thread, so each result passes through a CompletableFuture that is awaited for at most ten
 * seconds.
 */
package com.dratalia.ebike.Utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HttpUtilsTest {

  @Rule
  public final MockWebServer server = new MockWebServer();
  @Rule
  public final TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void getCallsBackWithTheFreshResponse() throws Exception {
    server.enqueue(new MockResponse().setBody("{\"versionCode\":30}"));
    final CompletableFuture<String> body = new CompletableFuture<>();
    HttpUtils.get(server.url("/version.json").toString(), new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        body.completeExceptionally(e);
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        body.complete(response.body().string());
      }
    });
    assertEquals("{\"versionCode\":30}", body.get(10, TimeUnit.SECONDS));
    // The request must carry Cache-Control: no-cache, so the version reply is fetched fresh rather
    // than taken from a cache.
    assertEquals("no-cache", server.takeRequest().getHeader("Cache-Control"));
  }

  @Test
  public void downloadFileWritesTheBytesAndReportsTrue() throws Exception {
    byte[] bytes = new byte[5000];
    // The cast (byte) i wraps every 256 values, giving a repeating pattern that shows any bytes
    // lost or reordered in the copy.
    for (int i = 0; i < bytes.length; i++) {
      bytes[i] = (byte) i;
    }
    server.enqueue(new MockResponse().setBody(new Buffer().write(bytes)));
    File target = new File(folder.getRoot(), "app.apk");
    final CompletableFuture<Boolean> result = new CompletableFuture<>();
    HttpUtils.downloadFile(server.url("/app.apk").toString(), target.getPath(),
        (ok, e) -> result.complete(ok));
    assertTrue(result.get(10, TimeUnit.SECONDS));
    assertArrayEquals(bytes, Files.readAllBytes(target.toPath()));
  }

  @Test
  public void downloadFileReportsFalseOnAnErrorStatusAndOnANetworkFailure() throws Exception {
    server.enqueue(new MockResponse().setResponseCode(404).setBody("not found"));
    File target = new File(folder.getRoot(), "app.apk");
    final CompletableFuture<Boolean> notFound = new CompletableFuture<>();
    HttpUtils.downloadFile(server.url("/app.apk").toString(), target.getPath(),
        (ok, e) -> notFound.complete(ok));
    assertFalse(notFound.get(10, TimeUnit.SECONDS));
    // On a 404 no file may be left at the target path.
    assertFalse(target.exists());

    String url = server.url("/app.apk").toString();
    // Shutting the server down after taking its URL makes that address unreachable, which is the
    // network-failure case.
    server.shutdown();
    final CompletableFuture<Boolean> unreachable = new CompletableFuture<>();
    HttpUtils.downloadFile(url, target.getPath(), (ok, e) -> unreachable.complete(ok));
    assertFalse(unreachable.get(10, TimeUnit.SECONDS));
  }
}
