/*
 * Holds one shared, lazily created OkHttpClient and two asynchronous helpers. downloadFile streams
 * a response body to a file path and reports success, or the IOException, through
 * DownloadCallback. get sends a request that bypasses the cache. Both methods return at once, and
 * their callbacks run on OkHttp's worker threads.
 */
package com.dratalia.ebike.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpUtils {

  private static OkHttpClient client;

  private HttpUtils() {
  }

  public static OkHttpClient getClient() {
    // Double-checked locking creates the client on first use; reusing one client shares its
    // connection and thread pools across all calls.
    if (client == null) {
      synchronized (HttpUtils.class) {
        if (client == null) {
          client = new OkHttpClient();
        }
      }
    }
    return client;
  }

  public static void downloadFile(String url, final String targetPath,
      final DownloadCallback callback) {
    Request request = new Request.Builder().url(url).build();
    getClient().newCall(request).enqueue(new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        e.printStackTrace();
        callback.onResult(false, e);
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        InputStream is = null;
        byte[] buf = new byte[2048];
        OutputStream os = null;
        try {
          is = response.body().byteStream();
          // A non-2xx status becomes an IOException, so the failure is reported through the same
          // catch path and no error body is written to the file.
          if (!response.isSuccessful()) {
            throw new IOException("download failed with HTTP " + response.code());
          }
          File file = new File(targetPath);
          os = new FileOutputStream(file);
          // Copies in 2048-byte chunks until read returns -1 at the end of the stream.
          for (; ; ) {
            int len = is.read(buf);
            if (len == -1) {
              break;
            }
            os.write(buf, 0, len);
          }
          os.flush();
          callback.onResult(true, null);
        } catch (IOException e) {
          e.printStackTrace();
          callback.onResult(false, e);
        } finally {
          if (is != null) {
            is.close();
          }
          if (os != null) {
            os.close();
          }

        }
      }
    });
  }

  public interface DownloadCallback {
    void onResult(Boolean result, IOException e);
  }

  public static void get(String url, Callback callback) {
    Request request = new Request.Builder()
        .url(url).cacheControl(CacheControl.FORCE_NETWORK)
        .build();
    getClient().newCall(request).enqueue(callback);
  }


}
