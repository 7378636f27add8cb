/*
 * Builds static-server URLs for thumbnails, covers, logos and ad images of library resources, and
 * loads, decodes or saves the images. Most URL builders join a server URL, "/files/", a subdomain
 * or company identifier, a module folder and ids, then add a thumbnail suffix "/t1.jpg", "/t2.jpg"
 * or "/t3.jpg". The suffix level comes from the device class (DeviceUtil.isTablet, isLargeTablet),
 * from a preview or logo flag, or from the resource type. The resource type, checked through
 * BookTypes, also picks the default picture shown while an image loads or when it fails. Loading
 * goes through ImageLoader for plain ImageViews, and through Volley's NetworkImageView with the
 * application's shared image loader.
 */
package com.bravano.vvportal.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.android.volley.toolbox.NetworkImageView;
import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.device.DeviceUtil;
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.util.BookTypes;
import com.bravano.vvportal.multimedia.model.MediaItem;
import com.bravano.vvportal.profile.UserProfile;
import com.bravano.vvportal.util.BitmapLoader;
import com.bravano.vvportal.config.LogConfig;
import com.bravano.vvportal.logs.LogFiles;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;

public class ImageHelper {

    /**
     * Object arguments are joined by string concatenation, so a null id becomes the text "null" in
     * the path.
     */
    public static String getBooklistImageUrl(Object subdomain, Object bookId, Object bookListId) {
        return BaseApplication.instance.appInfo.staticServerUrl + "/files/" + subdomain + "/image/booklist/" + bookId + "/" + bookListId;
    }

    public static String getCategoryImageUrl(Object subdomain, Object bookId, Object categoryId, int size) {
        return BaseApplication.instance.appInfo.staticServerUrl + "/files/" + subdomain + "/image/category/" + bookId + "/" + categoryId + "/" + ImageHelper.getThumbFileName(size);
    }

    /**
     * A phone adds "_t1" and a tablet does not, so size 200 gives "200_t1.jpg" on a phone and
     * "200.jpg" on a tablet.
     */
    private static String getThumbFileName(int size) {
        String stringSize = String.valueOf(size);
        String suffix = DeviceUtil.isTablet() ? ".jpg" : "_t1.jpg";
        return stringSize + suffix;
    }

    public static String getChannelImageUrl(Object subdomain, Object bookId, Object resId, Object pageId) {
        return BaseApplication.instance.appInfo.staticServerUrl + "/files/" + subdomain + "/image/channel/" + bookId + "/" + resId + "/" + pageId + ImageHelper.getThumbSuffix();
    }

    /**
     * The level depends only on the device: a large tablet gets t3, any other tablet gets t2, and
     * a phone gets t1.
     */
    private static String getThumbSuffix() {
        if (DeviceUtil.isTablet()) {
            if (DeviceUtil.isLargeTablet()) {
                return "/t3.jpg";
            } else {
                return "/t2.jpg";
            }
        } else {
            return "/t1.jpg";
        }
    }

    /**
     * Any level other than 2 or 3, including 0 or a negative value, maps to the base t1 suffix.
     */
    private static String getThumbSuffixByLevel(int level) {
        String suffix;
        switch (level) {
            case 2:
                suffix = "/t2.jpg";
                break;
            case 3:
                suffix = "/t3.jpg";
                break;
            default:
                suffix = "/t1.jpg";
                break;
        }
        return suffix;
    }

    /**
     * Unlike the thumbnail builders, this uses serverUrl instead of staticServerUrl, uses
     * companyIdentifier in place of a subdomain, and adds no size suffix.
     */
    public static String getAdvertisementImageUrl(String fileName) {
        return BaseApplication.instance.appInfo.serverUrl + "/files/" + BaseApplication.instance.appInfo.companyIdentifier + "/image/advertisement/" + fileName;
    }

    public static String getWeikuChannelImageUrl(Object libId, Object subdomain, Object bookId, Object type, Object resId, boolean isSmall) {
        // Because isAD is always false here, the result always takes the sized-thumbnail path, and
        // isSmall has no effect on this call.
        return resolveWeikuChannelImageUrl(String.valueOf(libId), String.valueOf(subdomain), String.valueOf(bookId), String.valueOf(type), String.valueOf(resId), false, isSmall);
    }

    private static String buildWeikuChannelImageUrl(String libId, String subdomain, String bookId, String type, String resId, int size) {
        return BaseApplication.instance.appInfo.staticServerUrl + "/files/" + subdomain + "/microlib/" + libId + "/image/weikuchannel/" + type + "/" + resId + "/" + bookId + ImageHelper.getThumbSuffixByLevel(size);
    }

    public static String resolveWeikuChannelImageUrl(String libId, String subdomain, String bookId, String type, String resId, boolean isAD, boolean isSmall) {
        // The level is 2 on a tablet and 1 on a phone; a large tablet still gets 2 here, unlike
        // getThumbSuffix.
        int size = DeviceUtil.isTablet() ? 2 : 1;
        // Only a small ad (isAD true, isSmall true) skips both branches and falls through to the
        // logo URL below.
        if (isAD) {
            if (!isSmall) {
                return buildWeikuChannelImageUrl(libId, subdomain, bookId, type, resId, size);
            }
        } else {
            return buildWeikuChannelImageUrl(libId, subdomain, bookId, type, resId, size);
        }
        // The logo path uses the fixed segment "logo" in place of resId, puts bookId last and adds
        // no thumbnail suffix.
        return BaseApplication.instance.appInfo.staticServerUrl + "/files/" + subdomain + "/microlib/" + libId + "/image/weikuchannel/" + type + "/logo/" + bookId;
    }

    public static String getItemImageUrl(Book item) {
        return buildItemImageUrl(item, false, false);
    }

    private static String buildItemImageUrl(Book item, boolean isPreview, boolean isLogo) {
        return buildResourceUrl(item.type, item.subDomain, String.valueOf(item.bookId), item.resId, isPreview, isLogo);
    }

    /**
     * The level is set in three steps, and each later step overrides the earlier one. The device
     * gives 1 or 2, a preview sets 3 (or a logo sets 1), and multimedia or microlib types then
     * force 1. For example, a PDF preview on a tablet gets "/pdf/" and t3, while a multimedia
     * preview on the same tablet gets "/media/" and t1.
     */
    private static String buildResourceUrl(int resType, String subDomain, String bookId, String resId, boolean isPreview, boolean isLogo) {
        String module;
        int size = 1;
        if (DeviceUtil.isTablet()) {
            size = 2;
        }
        if (isPreview) {
            size = 3;
        } else if (isLogo) {
            size = 1;
        }

        if (BookTypes.isPdf(resType)) {
            module = "/pdf/";
        } else if (BookTypes.isEpub(resType)) {
            module = "/epub/";
        } else if (BookTypes.isMultimedia(resType)) {
            module = "/media/";
            // multimedia images always use the base thumbnail
            size = 1;
        } else if (BookTypes.isMicroLib(resType)) {
            module = "/weiku/";
            // microlib images always use the base thumbnail
            size = 1;
        } else if (BookTypes.isSpecialColumn(resType)) {
            module = "/column/";
        } else if (BookTypes.isCourse(resType)) {
            module = "/course/";
        } else {
            // A type that matches none of the checks gets no module folder, so bookId follows the
            // subdomain directly.
            module = "/";
        }
        return BaseApplication.instance.appInfo.staticServerUrl + "/files/" + subDomain + module + bookId + "/" + resId + getThumbSuffixByLevel(size);
    }

    public static String getItemLogoUrl(Book item) {
        return buildItemImageUrl(item, false, true);
    }

    public static String getGroupAdImageUrl(UserProfile.Attachment item) {
        // On a tablet this ratio is still computed, but it is not used.
        float logoSize = getAdLogoRatio(item);

        // Both values are rounded half-up to two decimals before comparison, so the threshold
        // becomes 1.88. A ratio of 2.0 picks the wide image, and 1.78 picks the normal one.
        BigDecimal logoHRatio = new BigDecimal(logoSize).setScale(2, BigDecimal.ROUND_HALF_UP);
        BigDecimal logoVRatio = new BigDecimal(1.8777777910232545).setScale(2, BigDecimal.ROUND_HALF_UP);

        if (DeviceUtil.isTablet()) {
            return item.imageUrls.tabletImageUrl;
        } else {
            // wider than the threshold ratio picks the wide image
            if (logoHRatio.compareTo(logoVRatio) > 0) {
                return item.imageUrls.wideImageUrl;
            } else {
                return item.imageUrls.normalImageUrl;
            }
        }
    }

    /**
     * A preview measures the ratio against the group_ad_logo_height dimension in pixels, and
     * anything else uses the screen's ratio.
     */
    private static float getAdLogoRatio(UserProfile.Attachment item) {
        if (item.isPreview()) {
            int height = BaseApplication.instance.getResources().getDimensionPixelSize(R.dimen.group_ad_logo_height);
            return DeviceUtil.getAspectRatio(height);
        } else {
            return DeviceUtil.getScreenAspectRatio();
        }
    }

    public static String getFileImageUrl(MediaItem item) {
        // imagePath is appended after a single "/", so a leading slash in it gives a double slash.
        return BaseApplication.instance.appInfo.staticServerUrl + "/" + item.imagePath;
    }

    public static String getItemCoverUrl(Book item) {
        return buildItemImageUrl(item, true, false);
    }

    /**
     * The order of the checks decides the result when a type matches more than one. Any unmatched
     * type gets the bg_channel drawable and returns early, skipping setImageResource.
     */
    public static void setDefaultImage(int resType, ImageView imageView) {
        int defaultImageId;
        if (BookTypes.isBook(resType)) {
            defaultImageId = R.mipmap.bg_def_book;
        } else if (BookTypes.isSpecialColumn(resType)) {
            defaultImageId = R.mipmap.bg_def_columns;
        } else if (BookTypes.isMultimedia(resType)) {
            defaultImageId = R.mipmap.bg_def_multimedia;
        } else if (BookTypes.isMicroLib(resType)) {
            defaultImageId = R.mipmap.bg_def_microlib;
        } else {
            imageView.setImageDrawable(BaseApplication.instance.getResources().getDrawable(R.drawable.bg_channel));
            return;
        }
        imageView.setImageResource(defaultImageId);
    }

    public static void loadImage(int placeholderResId, View container, ImageView imageView, String imageUrl) {
        // The same resource serves as the placeholder, the error image and the fallback image.
        ImageLoader.with(container)
                .load(imageUrl)
                .placeholder(placeholderResId)
                .error(placeholderResId)
                .fallback(placeholderResId)
                .into(imageView);
    }

    public static void loadFragmentImage(int placeholderResId, Fragment fragment, ImageView imageView, String imageUrl) {
        ImageLoader.with(fragment)
                .load(imageUrl)
                .placeholder(placeholderResId)
                .error(placeholderResId)
                .fallback(placeholderResId)
                .into(imageView);
    }

    /**
     * Returns null when the file does not exist, and it can also return null when BitmapFactory
     * cannot decode the file. If either requested dimension is 0, the file is decoded at full size
     * with no sampling.
     */
    public static Bitmap decodeSampledFile(String filePath, int reqWidth, int reqHeight) {
        File file = new File(filePath);

        if (!file.exists()) return null;

        if (reqWidth == 0 || reqHeight == 0) {
            return BitmapFactory.decodeFile(filePath);
        } else {
            Bitmap bitmap;
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the image dimensions into outWidth and outHeight and
            // allocates no pixels. Its return value is ignored.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);

            // This flag must be cleared, or the second decode would again return no bitmap.
            options.inJustDecodeBounds = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // The sample size is computed from the real dimensions and the requested ones, so the
            // decoded bitmap is reduced by that factor to save memory.
            options.inSampleSize = BitmapLoader.calculateInSampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);

            bitmap = BitmapFactory.decodeFile(filePath, options);

            return bitmap;
        }
    }

    public static void loadNetworkImage(NetworkImageView imageView, String imageUrl) {
        // Type -1 makes the placeholder depend on which BookTypes check, if any, accepts -1.
        loadNetworkImageByType(imageView, imageUrl, -1);
    }

    public static void loadNetworkImageWithPlaceholder(NetworkImageView imageView, String imageUrl, int placeholderResId) {
        imageView.setErrorImageResId(placeholderResId);
        imageView.setDefaultImageResId(placeholderResId);
        imageView.setImageUrl(imageUrl, BaseApplication.instance.imageLoader);
    }

    /**
     * Every branch overwrites errorId, so its initial value is never used. defaultId keeps its
     * initial colour only in the final else branch. The branch order matches getDefaultImageResId,
     * but unmatched types get colour resources instead of app_theme_pixel.
     */
    public static void loadNetworkImageByType(NetworkImageView imageView, String imageUrl, int type) {
        int errorId = R.mipmap.bg_course_def;
        int defaultId = R.color.bg_series_def;
        if (BookTypes.isBook(type)) {
            errorId = R.mipmap.bg_def_book;
            defaultId = R.mipmap.bg_def_book;
        } else if (BookTypes.isMultimedia(type)) {
            errorId = R.mipmap.bg_def_multimedia;
            defaultId = R.mipmap.bg_def_multimedia;
        } else if (BookTypes.isSpecialColumn(type)) {
            errorId = R.mipmap.bg_def_columns;
            defaultId = R.mipmap.bg_def_columns;
        } else if (BookTypes.isMicroLib(type)) {
            errorId = R.mipmap.bg_def_microlib;
            defaultId = R.mipmap.bg_def_microlib;
        } else if (BookTypes.isCourse(type)) {
            errorId = R.mipmap.bg_course_def_bs;
            defaultId = R.mipmap.bg_course_def_bs;
        } else if (BookTypes.isBookSet(type)) {
            errorId = R.mipmap.bg_course_def;
            defaultId = R.mipmap.bg_course_def;
        } else {
            errorId = R.color.bg_series_def;
        }
        imageView.setErrorImageResId(errorId);
        imageView.setDefaultImageResId(defaultId);
        // The ids are set before setImageUrl, which starts the request through the shared Volley
        // loader, so this load uses them.
        imageView.setImageUrl(imageUrl, BaseApplication.instance.imageLoader);
    }

    public static String getUserHtmlUrl() {
        // Returns "" when the URL is null or empty. A value starting with "http" (which also
        // covers "https") is returned unchanged.
        if (TextUtils.isEmpty(BaseApplication.instance.userInfo.htmlUrl)) {
            return "";
        } else if (BaseApplication.instance.userInfo.htmlUrl.startsWith("http")) {
            return BaseApplication.instance.userInfo.htmlUrl;
        } else {
            // A relative path is joined to LogConfig.host with no slash added, so the host value
            // must end with one.
            return "http://" + LogConfig.host + "files/html/users/" + BaseApplication.instance.userInfo.htmlUrl;
        }
    }

    /**
     * The path puts libId after "/microlib/" and imageId after "/weikulist/".
     */
    public static String getMicrolibListImageUrl(String subdomain, String boxId, String libId, String imageId) {
        // boxId is the last path segment, and no thumbnail suffix is added.
        return BaseApplication.instance.appInfo.staticServerUrl +
                "/files/" + subdomain +
                "/microlib/" + libId +
                "/image/weikulist/" + imageId +
                "/" + boxId;
    }

    /**
     * The cover of a micro library group (list): its image under the library's list images on the
     * given server, the same layout as {@link #getMicrolibListImageUrl}.
     */
    public static String buildCoverUrl(String serverUrl, String imagePath, String groupCode, String libIdentifier) {
        // The caller supplies the server, and the company identifier takes the place of a
        // subdomain.
        return serverUrl + "/files/" + BaseApplication.instance.appInfo.companyIdentifier
                + "/microlib/" + libIdentifier + "/image/weikulist/" + groupCode + "/" + imagePath;
    }

    public static void loadImageWithFallback(View container, ImageView imageView, String imageUrl) {
        // Passing -1 leaves the choice of default image to getDefaultImageResId.
        loadImageWithFallbackType(container, imageView, imageUrl, -1);
    }

    public static void loadImageWithFallbackType(View container, ImageView imageView, String imageUrl, int type) {
        int defId = getDefaultImageResId(type);
        ImageLoader.with(container)
                .load(imageUrl)
                .placeholder(defId)
                .error(defId)
                .fallback(defId)
                .into(imageView);
    }

    public static void loadFragmentImageWithFallback(Fragment fragment, ImageView imageView, String resUrl) {
        loadFragmentImageWithFallbackType(fragment, imageView, resUrl, -1);
    }

    public static void loadFragmentImageWithFallbackType(Fragment fragment, ImageView imageView, String resUrl, int type) {
        int defId = getDefaultImageResId(type);
        ImageLoader.with(fragment)
                .load(resUrl)
                .placeholder(defId)
                .error(defId)
                .fallback(defId)
                .into(imageView);
    }

    /**
     * The checks run in the same order as in loadNetworkImageByType, so a type accepted by several
     * checks takes the first match. An unmatched type gets app_theme_pixel.
     */
    private static int getDefaultImageResId(int type) {
        if (BookTypes.isBook(type)) {
            return R.mipmap.bg_def_book;
        } else if (BookTypes.isMultimedia(type)) {
            return R.mipmap.bg_def_multimedia;
        } else if (BookTypes.isSpecialColumn(type)) {
            return R.mipmap.bg_def_columns;
        } else if (BookTypes.isMicroLib(type)) {
            return R.mipmap.bg_def_microlib;
        } else if (BookTypes.isCourse(type)) {
            return R.mipmap.bg_course_def_bs;
        } else if (BookTypes.isBookSet(type)) {
            return R.mipmap.bg_course_def;
        } else {
            return R.mipmap.app_theme_pixel;
        }
    }

    /**
     * Failures are logged and not thrown, so callers cannot tell whether the file was written. A
     * missing directory fails when the stream opens and is only logged.
     */
    public static void saveBitmap(String dirName, String fileName, Bitmap bmp) {
        File file = new File(dirName, fileName);

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file.getAbsolutePath());
            // Below API 21 the bitmap is saved as PNG, which ignores the quality value of 80. From
            // API 21 it is saved as WEBP, which uses that quality.
            Bitmap.CompressFormat format = Build.VERSION.SDK_INT < 21 ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.WEBP;
            bmp.compress(format, 80, fos);
            fos.flush();
        } catch (IOException e) {
            LogFiles.logError(e);
        } finally {
            // The stream is closed in finally whether compression succeeded or not. An error on
            // close is logged as well.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    LogFiles.logError(e);
                }
            }
        }
    }

    public static String getResourceUrl(int resType, String subDomain, String bookId, String resourceId) {
        // Uses the device-based thumbnail level.
        return buildResourceUrl(resType, subDomain, bookId, resourceId, false, false);
    }

    public static String getSingleResourceUrl(int resType, String subDomain, String bookId, String resourceId) {
        // Uses the preview level 3, except multimedia and microlib types, which are forced back to
        // 1.
        return buildResourceUrl(resType, subDomain, bookId, resourceId, true, false);
    }
}
