/*
 * Wraps one Volley GET in an RxJava Single. Subscribing adds the request to the application's
 * request queue, so each subscription queues a new request. Volley holds the whole response body
 * in memory as one byte array, and parseNetworkResponse writes it to the target path; only then
 * does the request succeed with "OK". Any failure, whether from the network, from creating folders
 * or from writing, comes out of the Single as a VolleyError.
 */
package com.bravano.vvportal.net.download;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.config.LogConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import io.reactivex.Single;

/**
 * Downloads one file to a path with a Volley GET. The Single gives "OK" once the file is
 * written (on the request's worker thread), or fails with the transport error. An address
 * without scheme is taken relative to the server host.
 */
public final class FileDownloader {

    private FileDownloader() {
    }

    public static Single<String> download(String url, String path) {
        String address = url.startsWith("http") ? url : "http://" + LogConfig.host + url;
        return Single.create(emitter -> BaseApplication.instance.requestQueue.add(new Download(address, path, emitter)));
    }

    /** A GET whose body is written to the target file instead of being kept. */
    private static final class Download extends Request<String> {
        private final String path;
        private final io.reactivex.SingleEmitter<String> emitter;

        Download(String url, String path, io.reactivex.SingleEmitter<String> emitter) {
            super(Method.GET, url, null);
            this.path = path;
            this.emitter = emitter;
            // Caching is off, so the file's bytes are not also kept in Volley's cache.
            setShouldCache(false);
            // Sets a 30 s timeout and one retry. With a backoff multiplier of 1.0, Volley adds 30
            // s to the timeout, so the retry waits up to 60 s.
            setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        }

        @Override
        protected Response<String> parseNetworkResponse(NetworkResponse response) {
            File file = new File(path);
            File parent = file.getParentFile();
            // Missing folders are created first. If mkdirs fails, the request fails with a
            // VolleyError that names the folder.
            if (parent != null && !parent.exists() && !parent.mkdirs()) {
                return Response.error(new VolleyError("cannot create " + parent));
            }
            // FileOutputStream replaces any existing file, and a failed write becomes an error
            // response.
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(response.data);
            } catch (IOException e) {
                return Response.error(new VolleyError(e));
            }
            // The null cache entry matches setShouldCache(false): nothing of the response is
            // cached.
            return Response.success("OK", null);
        }

        @Override
        protected void deliverResponse(String result) {
            emitter.onSuccess(result);
        }

        @Override
        public void deliverError(VolleyError error) {
            // tryOnError does not throw when the subscriber has already gone, whereas onError
            // would pass the error to RxJava's global handler.
            emitter.tryOnError(error);
        }
    }
}
