/*
 * Opens service links on behalf of activities. tel, mailto and sms links go to system intents.
 * Other URLs get serviceId, userId and scheme query parameters appended, then open either in
 * BrowserActivity or through an external ACTION_VIEW, depending on browserMode and the URL scheme.
 * Opening a service also records a recent visit in the local database on the application's thread
 * pool, and uploads the visit list once it reaches ten rows. Prefetching asks the network for
 * service info, parses it with the database open and posts either a SingleItemHolder or a
 * CountHolder on EventBus. All of this shares state on BaseApplication.instance: userInfo,
 * appInfo, threadPool, pageConfig and openedExternalApp.
 */
package com.bravano.vvportal.browser;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseActivity;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.database.helper.connection.DatabaseConnection;
import com.bravano.vvportal.database.helper.connection.DatabaseManager;
import com.bravano.vvportal.database.dao.visit.RecentVisitDao;
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.model.BookLoadEvent;
import com.bravano.vvportal.model.UserInfo;
import com.bravano.vvportal.holder.SingleItemHolder;
import com.bravano.vvportal.holder.CountHolder;
import com.bravano.vvportal.network.ActionLogger;
import com.bravano.vvportal.network.NetworkUtils;
import com.bravano.vvportal.network.ResponseCallback;
import com.bravano.vvportal.multimedia.model.MediaItem2;
import com.bravano.vvportal.logs.LogFiles;
import com.bravano.vvportal.record.RecentVisit;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceLauncher {

    /**
     * Example: url "a?b=1", serviceId 7 and uid 3 give "a?b=1&serviceId=7&userId=3&scheme="
     * followed by the app_scheme string; serviceId -1 leaves serviceId out.
     */
    public static String buildServiceUrl(String url, int serviceId, int uid) {
        String appScheme = "scheme=" + BaseApplication.instance.getString(R.string.app_scheme);
        String params;
        // Across this class, -1 means no service id or type.
        if (serviceId != -1) {
            // 构造 url 参数
            params = "serviceId=" + serviceId + "&" + "userId=" + uid + "&" + appScheme;
            return constructUrl(url, params);
        } else {
            params = "userId=" + uid + "&" + appScheme;
            return constructUrl(url, params);
        }
    }

    // url 已带参数时用 & 连接，否则用 ?
    private static String constructUrl(String url, String params) {
        if (url.contains("?")) {
            return url + "&" + params;
        }
        return url + "?" + params;
    }

    /**
     * With shouldPost false, a parsed result is posted only as a CountHolder carrying the event's
     * id.
     */
    static void prefetchService(int serviceId, int serviceType) {
        prefetchServiceWithFlag(serviceId, serviceType, false);
    }

    private static void prefetchServiceWithFlag(int serviceId, int serviceType, boolean shouldPost) {
        prefetchServiceWithCallback(serviceId, serviceType, shouldPost, null, null);
    }

    /**
     * Nothing happens when no user is signed in; errors from the request callback are ignored,
     * while exceptions thrown by the call itself are logged.
     */
    private static void prefetchServiceWithCallback(int serviceId, int serviceType, boolean shouldPost, Book book, MediaItem2 mediaItem) {
        if (BaseApplication.instance.userInfo != null) {
            int uid = BaseApplication.instance.userInfo.id;
            BaseApplication.instance.threadPool.execute(() -> {
                try {
                    NetworkUtils.requestServiceInfo(BaseApplication.instance.userInfo.id, serviceId, serviceType, new ResponseCallback() {
                        @Override
                        public void onResponse(String url, Map<String, String> params) {
                            // The returned url is parsed in a separate thread-pool task by
                            // fetchServiceAndPostEvent.
                            fetchServiceAndPostEvent(url, uid, shouldPost, book, mediaItem);
                        }

                        @Override
                        public void onError(Throwable e) {
                        }
                    });
                } catch (Exception e) {
                    LogFiles.logError(e);
                }
            });
        }
    }

    /**
     * A null or empty url does nothing, and if no app can open it the call fails without any
     * message.
     */
    public static void openExternalUrl(Context context, String url) {
        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri uri = Uri.parse(url);
            intent.setData(uri);
            startIntentIfResolvable(context, intent);
        }
    }

    public static void openService(BaseActivity baseActivity, BookLoadEvent bookLoadEvent) {
        openServiceUrlInternal(baseActivity, bookLoadEvent.url, bookLoadEvent.serviceId, bookLoadEvent.serviceType, bookLoadEvent);
    }

    public static void openServiceUrl(BaseActivity baseActivity, String url) {
        openServiceUrlInternal(baseActivity, url, -1, -1, null);
    }

    public static void openServiceUrlForIds(BaseActivity baseActivity, String url, int serviceId, int serviceType) {
        // The browser credits a service's points (visit, form sent) only with the service as its page config.
        BookLoadEvent service = new BookLoadEvent();
        service.serviceId = serviceId;
        service.serviceType = serviceType;
        service.url = url;
        openServiceUrlInternal(baseActivity, url, serviceId, serviceType, service);
    }

    public static void openServiceUrlWithCallback(
            BaseActivity baseActivity,
            String url,
            int serviceId,
            int serviceType,
            Book book,
            MediaItem2 mediaItem) {
        // Unlike openServiceUrlInternal, nothing is opened here and no recent visit is saved; the
        // url is only checked for emptiness, and the result arrives later as a SingleItemHolder
        // event.
        if (!NetworkUtils.isNetworkAvailable() || TextUtils.isEmpty(url)) {
            baseActivity.showFeatureUnavailable();
            return;
        }
        // Missing ids end the call without any message to the user.
        if (serviceId == -1 || serviceType == -1) {
            return;
        }
        prefetchServiceWithCallback(serviceId, serviceType, true, book, mediaItem);
    }

    private static void openServiceUrlInternal(BaseActivity baseActivity, String url, int serviceId, int serviceType, BookLoadEvent bookLoadEvent) {
        // 保存最近访问
        saveRecentVisit(serviceId, serviceType);

        // The recent visit has already been queued by now, even if the check below stops the call.
        if (!NetworkUtils.isNetworkAvailable() || TextUtils.isEmpty(url)) {
            baseActivity.showFeatureUnavailable();
            return;
        }

        // dispatchUrl returns false when the user is null or no app can handle the intent, which
        // leads to the toast.
        if (!dispatchUrl(baseActivity, url, serviceId, serviceType, bookLoadEvent)) {
            baseActivity.showToastRes(R.string.sts_14021);
        }
    }

    public static boolean startIntentIfResolvable(Context context, Intent intent) {
        // openedExternalApp is set only after an activity was found and started.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
            BaseApplication.instance.openedExternalApp = true;
            return true;
        }
        return false;
    }

    private static boolean dispatchUrl(Context context, String url, int serviceId, int serviceType, BookLoadEvent bookLoadEvent) {
        if (TextUtils.isEmpty(url)) return false;
        Intent intent = new Intent();
        String action;
        // The prefix checks are case-sensitive, so "TEL:" falls through to the service branch.
        if (url.startsWith("tel:")) {
            intent.setAction(Intent.ACTION_DIAL);
            intent.setData(Uri.parse(url));
            return startIntentIfResolvable(context, intent);
        } else if (url.startsWith("mailto:")) {
            intent.setAction(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse(url));
            return startIntentIfResolvable(context, intent);
        } else if (url.startsWith("sms:")) {
            intent.setAction(Intent.ACTION_SENDTO);
            // Everything after the first colon is kept, so "sms:5551234" becomes "smsto:5551234".
            String phoneNumber = url.substring(url.indexOf(":") + 1);
            action = "smsto:" + phoneNumber;
            intent.setData(Uri.parse(action));
            return startIntentIfResolvable(context, intent);
        } else {
            UserInfo userInfo = BaseApplication.instance.userInfo;
            // Service URLs need the user id for their parameters, so without a user this returns
            // false and the caller shows a toast.
            if (userInfo == null) return false;
            // 构造 url 参数
            action = buildServiceUrl(url, serviceId, userInfo.id);

            // browserMode 2, or any scheme other than http and https, opens externally;
            // prefetching runs only on this path.
            if (BaseApplication.instance.appInfo.browserMode == 2 || (!action.startsWith("http://") && !action.startsWith("https://"))) {
                prefetchIfOnline(serviceId, serviceType);
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(action));
                return startIntentIfResolvable(context, intent);
            } else {
                // This returns true without a resolve check, because it starts an explicit
                // activity inside the app.
                openBrowser(context, action, serviceId, serviceType, bookLoadEvent);
                return true;
            }
        }
    }

    private static void prefetchIfOnline(int serviceId, int serviceType) {
        // Offline calls and missing ids skip the prefetch.
        if (!NetworkUtils.isNetworkAvailable() || serviceId == -1 || serviceType == -1) return;
        prefetchService(serviceId, serviceType);
    }

    public static void openBrowser(Context context, String url, int serviceId, int serviceType, BookLoadEvent bookLoadEvent) {
        Intent intent = new Intent(context, BrowserActivity.class);
        intent.putExtra("SERVICE_URL", url);
        intent.putExtra("SERVICE_ID", serviceId);
        intent.putExtra("SERVICE_TYPE", serviceType);
        // The page config is passed through the application object instead of the intent, so each
        // open replaces the previous value.
        BaseApplication.instance.pageConfig = bookLoadEvent;
        // KEY_BV holds the current time in seconds, so each launch carries a different value.
        intent.putExtra("KEY_BV", String.valueOf(System.currentTimeMillis() / 1000));
        context.startActivity(intent);
    }

    /**
     * Same as openBrowser, plus KEY_BABY_STATUS set to true.
     */
    public static void openBrowserWithBabyStatus(Context context, String url, int serviceId, int serviceType, BookLoadEvent bookLoadEvent) {
        Intent intent = new Intent(context, BrowserActivity.class);
        intent.putExtra("SERVICE_URL", url);
        intent.putExtra("SERVICE_ID", serviceId);
        intent.putExtra("SERVICE_TYPE", serviceType);
        BaseApplication.instance.pageConfig = bookLoadEvent;
        intent.putExtra("KEY_BABY_STATUS", true);
        intent.putExtra("KEY_BV", String.valueOf(System.currentTimeMillis() / 1000));
        context.startActivity(intent);
    }

    private static void fetchServiceAndPostEvent(String url, int uid, boolean shouldPost, Book book, MediaItem2 mediaItem) {
        BaseApplication.instance.threadPool.execute(() -> {
            // openDatabase is paired with closeDatabase in the finally block, so the connection is
            // released even when parsing throws.
            DatabaseConnection db = DatabaseManager.getInstance().openDatabase();
            try {
                BookLoadEvent ble = ActionLogger.parseService(db, url, uid);
                // When parseService returns null, nothing is posted.
                if (ble != null) {
                    if (shouldPost) {
                        // book and mediaItem are set on the event and also passed to the holder.
                        ble.book = book;
                        ble.mediaItem = mediaItem;
                        EventBus.getDefault().post(new SingleItemHolder(ble, book, mediaItem));
                    } else {
                        EventBus.getDefault().post(new CountHolder(ble.id));
                    }
                }
            } catch (Exception e) {
                LogFiles.logError(e);
            } finally {
                DatabaseManager.getInstance().closeDatabase();
            }
        });
    }

    private static void saveRecentVisit(int serviceId, int type) {
        // Visits are skipped when the feature is off or either id is -1.
        if (!BaseApplication.instance.appInfo.isRecentVisitEnabled()) return;
        if (serviceId == -1 || type == -1) return;
        BaseApplication.instance.threadPool.execute(() -> {
            DatabaseConnection db = DatabaseManager.getInstance().openDatabase();
            try {
                // userInfo is read on the pool thread; if it is null by then, the exception is
                // caught below and only printed.
                RecentVisit recentVisit = new RecentVisit(
                        BaseApplication.instance.userInfo.id,
                        serviceId,
                        type);
                RecentVisitDao.getInstance().insert(db, recentVisit);
                List<RecentVisit> recentVisitList = RecentVisitDao.getInstance().queryAll(db);

                // 超过十条后发送服务器保存
                if (recentVisitList.size() >= 10) {
                    JSONArray innerArray = new JSONArray();
                    for (RecentVisit recentVisit2 : recentVisitList) {
                        JSONObject object = new JSONObject();
                        object.put("userId", recentVisit2.userId);
                        object.put("itemType", recentVisit2.itemType);
                        object.put("itemId", recentVisit2.itemId);
                        innerArray.put(object);
                    }

                    if (NetworkUtils.isNetworkAvailable()) {
                        // The error argument is ignored; only a non-null result is passed on, and
                        // the database is closed without waiting for the upload to finish.
                        NetworkUtils.uploadRecentVisits(innerArray.toString()).subscribe((pair, error) -> {
                            if (pair != null) {
                                ActionLogger.handleUploadResult(pair);
                            }
                        });
                    }
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            } finally {
                DatabaseManager.getInstance().closeDatabase();
            }
        });
    }
}
