/*
 * Downloads a URL to a file on disk with one shared OkHttp client and reports progress, success or
 * failure through OnDownloadListener. download adds the current user's cookie when one is signed
 * in and queues the request asynchronously. The response is streamed to the file on OkHttp's
 * worker thread, so every listener callback runs off the main thread. Each request carries the tag
 * "download", which is how cancelDownload finds queued and running downloads to cancel.
 */
package com.belrazo.binder.ui.util;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.Me;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.flaggr.Flaggr;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpsDownloadUtil {

    /**
     * Callbacks from one download: zero or more onDownloading calls, then exactly one of
     * onDownloadSuccess or onDownloadFailed.
     */
    public interface OnDownloadListener {
        void onDownloadSuccess(File file);
        void onDownloading(int progress);
        void onDownloadFailed(Exception e);
    }

    private static HttpsDownloadUtil instance;
    /**
     * Built during construction; at that point the field is still null, so getOkHttpClient builds
     * a new client instead of returning the field.
     */
    private OkHttpClient okHttpClient = getOkHttpClient();

    /**
     * Lazily creates the single shared instance on the first call.
     */
    public static HttpsDownloadUtil get() {
        if (instance == null) {
            instance = new HttpsDownloadUtil();
        }
        return instance;
    }

    /**
     * With the enable_ignore_https_in_download flag on, a hostname is accepted only if it equals
     * the host of the app's domain URL and the platform default verifier also accepts it. A
     * malformed domain URL makes every hostname fail. With the flag off, OkHttp's default
     * verification is used.
     */
    public OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            try {
                final OkHttpClient.Builder builder = new OkHttpClient.Builder();
                if (Flaggr.getInstance().isEnabled(R.bool.enable_ignore_https_in_download)) {
                    builder.hostnameVerifier(new HostnameVerifier() {
                        @Override
                        public boolean verify(String hostname, SSLSession session) {
                            try {
                                // only accept the host of our own server
                                final String domainUrl = ApplicationDelegate.getInstance().getDomainUrl();
                                return StringUtils.equals(hostname, (new URL(domainUrl)).getHost())
                                        && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                            } catch (MalformedURLException e) {
                                e.printStackTrace();
                            }
                            return false;
                        }
                    });
                }
                return builder.build();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return okHttpClient;
    }

    public void download(final String url,
                      final String fileDir,
                      final String fileName,
                      final OnDownloadListener downloadListener) {

        // Sends the cookie only when a user is signed in; for example user id 42 with token t
        // gives "c_user=42; token=t".
        final Me me = MyProfileInteractorImpl.getInstance().getCurrentUser();
        String cookie = null;
        if(me != null) {
             cookie = String.format("c_user=%s; token=%s", me.getUserId(),me.getUserToken());
        }

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.tag("download");
        requestBuilder.url(url);
        if(cookie != null) {
            requestBuilder.addHeader("Cookie", cookie);
        }

        Request request = requestBuilder.build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (downloadListener != null) {
                    downloadListener.onDownloadFailed(e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;
                // The target directory is created before the status check, so a failed request can
                // still leave an empty directory behind.
                File file = new File(fileDir);
                if (!file.exists()) file.mkdirs();
                file = new File(file, fileName);

                try {
                    // The body is closed before throwing, and the catch below turns the
                    // IOException into onDownloadFailed with a message such as "HTTP 404".
                    if (!response.isSuccessful()) {
                        response.close();
                        throw new IOException("HTTP " + response.code());
                    }
                    is = response.body().byteStream();
                    long total = response.body().contentLength();
                    long current = 0;
                    fos = new FileOutputStream(file);
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        current += len;
                        // Progress is an integer percent; with total 4096 and 2048 bytes read it
                        // is 50. When the server sends no length, contentLength is -1 and progress
                        // stays 0.
                        int progress = total > 0 ? (int) (current * 1.0f / total * 100) : 0;
                        if (downloadListener != null) {
                            downloadListener.onDownloading(progress);
                        }
                    }
                    fos.flush();
                    if (downloadListener != null) {
                        downloadListener.onDownloadSuccess(file);
                    }
                } catch (Exception e) {
                    if (downloadListener != null) {
                        downloadListener.onDownloadFailed(e);
                    }
                } finally {
                    // Close errors are swallowed, because the listener has already been told the
                    // outcome.
                    try {
                        if (is != null) {
                            is.close();
                        }
                        if (fos != null) {
                            fos.close();
                        }
                    } catch (IOException e) {
                    }
                }
            }
        });
    }

    /**
     * Cancels both queued and running calls tagged "download". A cancelled call reaches the
     * listener's onDownloadFailed, either through onFailure or through an exception in the read
     * loop.
     */
    public void cancelDownload() {
        for (Call call : okHttpClient.dispatcher().queuedCalls()) {
            if (call.request().tag().equals("download")) {
                call.cancel();
            }
        }
        for (Call call : okHttpClient.dispatcher().runningCalls()) {
            if (call.request().tag().equals("download")) {
                call.cancel();
            }
        }
    }
}
