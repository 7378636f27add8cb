/*
 * All public entries go through one worker, run. run reports the start, then on an io thread takes
 * the picture from memory, the disk cache, a file at diskPath or the network, caches it, and blurs
 * it when asked. Back on the main thread it fires the picture hooks and then the result hooks.
 * Hooks are reached only through the final dispatchers started, picture, result and failed, each
 * calling every alias in a fixed order. The memory and disk caches are the application's
 * imageDisplay and imageLoaderHelper, shared with ImageLoader. Only the overloads taking a
 * CompositeDisposable let the caller cancel a load.
 */
package com.bravano.vvportal.image;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.logs.LogFiles;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Loads a picture and, on request, a blurred copy of it (for backgrounds behind covers). Both
 * are cached in memory and on disk under the caller's key (the blurred one under key + ".blur").
 * <p>
 * The listener hears: start; the picture; the result (the blurred copy when blur was asked
 * for, else the picture); and failures. Its hooks go by several names, as the screens name
 * them; a screen overrides the ones it needs.
 */
public class ImageLoader2 {

    /** Holds the blurred picture for someone who draws it later (the media player's surface). */
    public interface BitmapHolder {
        Bitmap getBitmap();

        void setBitmap(Bitmap bitmap);
    }

    /** The load's outcome; every hook is optional. */
    public abstract static class ImageLoadListener {
        // start
        public void onStart() { }

        public void onLoadStart() { }

        // the picture itself
        public void onCoverLoaded(Bitmap bitmap) { }

        public void onLoaded(Bitmap bitmap) { }

        public void onSuccess(Bitmap bitmap) { }

        public void onCached(Bitmap bitmap) { }

        public void onBitmapReady(Bitmap bitmap) { }

        public void onUncompressedLoaded(Bitmap bitmap) { }

        public void onLoadComplete(Bitmap bitmap) { }

        // the result: blurred copy, or the picture when no blur was asked for
        public void onBlurLoaded(Bitmap bitmap) { }

        public void onBlurred(Bitmap bitmap) { }

        public void onBackgroundLoaded(Bitmap bitmap) { }

        public void onOriginalLoaded(Bitmap bitmap) { }

        public void onLoadSuccess(Bitmap bitmap) { }

        // the picture could not be had
        public void onFailed() { }

        public void onFailure() { }

        public void onLoadFailed() { }

        public void onLoadFail() { }

        public void onLoadError() { }

        public void onCoverFailed() { }

        public void onLoadCancelled() { }

        // the blurred copy could not be made
        public void onBlurFailed() { }

        /**
         * Called once per load before anything else, even when the url is empty.
         */
        final void started() {
            onStart();
            onLoadStart();
        }

        /**
         * Every alias gets the same bitmap, so a screen overriding two of them handles it twice.
         */
        final void picture(Bitmap b) {
            onCoverLoaded(b);
            onLoaded(b);
            onSuccess(b);
            onCached(b);
            onBitmapReady(b);
            onUncompressedLoaded(b);
            onLoadComplete(b);
        }

        /**
         * Always runs after picture; the bitmap is the blurred copy or, without blur, the picture
         * itself.
         */
        final void result(Bitmap b) {
            onBlurLoaded(b);
            onBlurred(b);
            onBackgroundLoaded(b);
            onOriginalLoaded(b);
            onLoadSuccess(b);
        }

        /**
         * A single failure calls every failure alias, onBlurFailed included, whether fetching,
         * writing or blurring went wrong.
         */
        final void failed() {
            onFailed();
            onFailure();
            onLoadFailed();
            onLoadFail();
            onLoadError();
            onCoverFailed();
            onLoadCancelled();
            onBlurFailed();
        }
    }

    /** Picture and optional blurred copy, made off the main thread. */
    private static final class Result {
        final Bitmap picture;
        /**
         * Null when no blur was asked for.
         */
        final Bitmap blurred;

        Result(Bitmap picture, Bitmap blurred) {
            this.picture = picture;
            this.blurred = blurred;
        }
    }

    private static final String BLUR_SUFFIX = ".blur";
    /** Size asked for when the caller gives none. */
    private static final int FULL = com.bumptech.glide.request.target.Target.SIZE_ORIGINAL;

    /**
     * Checks memory first, then disk; a disk hit is copied into memory so the next lookup skips
     * the file decode.
     */
    private static Bitmap cached(String key) {
        BaseApplication app = BaseApplication.instance;
        Bitmap b = app.imageDisplay.getBitmap(key);
        if (b == null) {
            b = app.imageLoaderHelper.getBitmap(key);
            if (b != null) {
                app.imageDisplay.putBitmap(key, b);
            }
        }
        return b;
    }

    private static void cache(String key, Bitmap bitmap) {
        // Writes both caches under the same key.
        BaseApplication.instance.imageDisplay.putBitmap(key, bitmap);
        BaseApplication.instance.imageLoaderHelper.putBitmap(key, bitmap);
    }

    private static Disposable run(String url, String key, String diskPath, boolean blur, BitmapHolder holder,
                                  int radius, int sampling, int width, int height, ImageLoadListener listener) {
        // Start hooks run on the caller's thread before the url is checked.
        listener.started();
        // An empty or null url fails at once on the caller's thread and returns null, which keep
        // ignores.
        if (TextUtils.isEmpty(url)) {
            listener.failed();
            return null;
        }
        return Single.fromCallable(() -> {
            // A cached picture is used whatever width and height were asked for; the key alone
            // decides.
            Bitmap picture = cached(key);
            if (picture == null) {
                // An existing file at diskPath is loaded instead of the url, since fetch also
                // accepts a local path.
                String source = diskPath != null && new File(diskPath).exists() ? diskPath : url;
                picture = ImageLoader.fetch(source, width, height);
                cache(key, picture);
                // The file is written only when it was absent, so an existing file is never
                // rewritten. An IO error here sends the load to the failure path even though the
                // picture is already cached.
                if (diskPath != null && !new File(diskPath).exists()) {
                    try (OutputStream out = new FileOutputStream(diskPath)) {
                        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
                    }
                }
            }
            Bitmap blurred = null;
            if (blur) {
                // The blurred copy is cached under its own key, so once it exists the radius and
                // sampling of later calls with the same key have no effect.
                blurred = cached(key + BLUR_SUFFIX);
                if (blurred == null) {
                    blurred = Blur.blur(picture, radius, sampling);
                    cache(key + BLUR_SUFFIX, blurred);
                }
            }
            return new Result(picture, blurred);
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(r -> {
                    listener.picture(r.picture);
                    // Without blur, the result hooks get the picture, so they always receive a
                    // bitmap.
                    Bitmap out = r.blurred != null ? r.blurred : r.picture;
                    // The holder is updated only when a blurred copy was made.
                    if (holder != null && r.blurred != null) {
                        holder.setBitmap(r.blurred);
                    }
                    listener.result(out);
                }, error -> {
                    // The error is logged, then every failure alias runs on the main thread.
                    LogFiles.logError(error);
                    listener.failed();
                });
    }

    /**
     * Null containers and null disposables are skipped; disposing the container stops the load and
     * its callbacks.
     */
    private static void keep(CompositeDisposable disposables, Disposable d) {
        if (disposables != null && d != null) {
            disposables.add(d);
        }
    }

    public static void loadImage(String url, String key, boolean blur, BitmapHolder holder, int radius, int sampling,
                                 CompositeDisposable disposables, ImageLoadListener listener) {
        // Asks for the picture at full size.
        keep(disposables, run(url, key, null, blur, holder, radius, sampling, FULL, FULL, listener));
    }

    /** As above, keeping the downloaded picture at diskPath too. */
    public static void loadImage(String url, String key, String diskPath, boolean blur, BitmapHolder holder,
                                 int radius, int sampling, ImageLoadListener listener) {
        // This overload keeps no Disposable, so the load always runs to its end.
        run(url, key, diskPath, blur, holder, radius, sampling, FULL, FULL, listener);
    }

    public static void load(String url, String key, boolean blur, BitmapHolder holder, int radius, int sampling,
                            CompositeDisposable disposables, ImageLoadListener listener) {
        loadImage(url, key, blur, holder, radius, sampling, disposables, listener);
    }

    public static void loadBitmap(String url, String key, boolean blur, BitmapHolder holder, int radius, int sampling,
                                  CompositeDisposable disposables, ImageLoadListener listener) {
        loadImage(url, key, blur, holder, radius, sampling, disposables, listener);
    }

    /** A small picture of about width x height, without blur. */
    public static void loadBitmap(String url, String key, int width, int height, ImageLoadListener listener) {
        // Radius 0 and sampling 1 are never used because blur is false; the picture is cached
        // under key at this reduced size.
        run(url, key, null, false, null, 0, 1, width, height, listener);
    }

    /** The picture and its blurred copy; the work is dropped with the caller's disposables. */
    public static void loadBlurredWithTarget(String url, String key, boolean blur, BitmapHolder holder, int radius,
                                             int sampling, CompositeDisposable disposables, ImageLoadListener listener) {
        // Same as loadImage; the blur flag still decides whether a blurred copy is made.
        loadImage(url, key, blur, holder, radius, sampling, disposables, listener);
    }
}
