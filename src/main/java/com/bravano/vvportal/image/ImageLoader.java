/*
 * Offers two paths. The with overloads return Glide request managers tied to a context, activity,
 * fragment or view. load looks up one bitmap in the application's memory cache (imageDisplay),
 * then its disk cache (imageLoaderHelper), then fetches it with Glide on an io thread. fetch is
 * shared with ImageLoader2. Cache hits call back on the caller's thread and the network result on
 * the main thread, so the main-thread promise of Callback holds only when load is called from the
 * main thread.
 */
package com.bravano.vvportal.image;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bravano.vvportal.BaseApplication;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The app's image loading: the Glide request builders bound to a screen's life cycle
 * ({@code with(...)}), and a cached bitmap load for views that draw the bitmap themselves.
 */
public class ImageLoader {

    /** The bitmap cache behind the app's Volley image loader (BaseApplication.imageLoader). */
    public interface ImageCache extends com.android.volley.toolbox.ImageLoader.ImageCache {
    }

    /** Told about one bitmap load, on the main thread. */
    public interface Callback {
        void onStart();

        /** A copy kept from an earlier run, shown while the fresh one loads. */
        void onPreview(Bitmap bitmap);

        void onFailed();

        void onSuccess(Bitmap bitmap);
    }

    public static RequestManager with(Context context) {
        return Glide.with(context);
    }

    public static RequestManager with(Activity activity) {
        return Glide.with(activity);
    }

    public static RequestManager with(FragmentActivity activity) {
        return Glide.with(activity);
    }

    public static RequestManager with(Fragment fragment) {
        return Glide.with(fragment);
    }

    public static RequestManager with(View view) {
        return Glide.with(view);
    }

    /** The bitmap at url (or a local path), sized to about width x height; blocks, so call off the main thread. */
    static Bitmap fetch(String url, int width, int height) throws Exception {
        // get() waits for Glide's result and throws if the load fails or the thread is
        // interrupted; width and height are the requested target size.
        return Glide.with(BaseApplication.instance).asBitmap().load(url).submit(width, height).get();
    }

    /**
     * Loads the bitmap of url: from memory at once when present, else the disk copy as a
     * preview and then the network copy, which both caches keep under key.
     */
    public static void load(String url, String key, int width, int height, Callback callback) {
        // onStart always comes first, even on a memory hit.
        callback.onStart();
        BaseApplication app = BaseApplication.instance;
        Bitmap cached = app.imageDisplay.getBitmap(key);
        if (cached != null) {
            // A memory hit ends the call here, with no preview and no fetch.
            callback.onSuccess(cached);
            return;
        }
        Bitmap disk = app.imageLoaderHelper.getBitmap(key);
        if (disk != null) {
            // The disk copy is promoted to memory before it is shown as a preview.
            app.imageDisplay.putBitmap(key, disk);
            callback.onPreview(disk);
        }
        // The fetch runs even after a preview, so the calls can be onStart, onPreview and
        // onSuccess. The returned Disposable is not kept, so the fetch runs to its end and holds
        // the callback until then.
        Single.fromCallable(() -> fetch(url, width, height))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bitmap -> {
                    app.imageDisplay.putBitmap(key, bitmap);
                    // The fresh bitmap replaces the entry under key in both caches.
                    app.imageLoaderHelper.putBitmap(key, bitmap);
                    callback.onSuccess(bitmap);
                }, error -> {
                    // After a preview, a failed fetch is silent and the disk copy stays shown;
                    // onFailed comes only when nothing was shown.
                    if (disk == null) {
                        callback.onFailed();
                    }
                });
    }
}
