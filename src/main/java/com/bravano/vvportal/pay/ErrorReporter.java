/*
 * Static helpers, with no instance state, that tie the pay screens to the server and to PayTask. A
 * goods purchase runs in two steps: requestPayOrder creates the order and broadcasts it, then
 * payDirect or launchWeChatPay charges it and broadcasts the outcome; a coin recharge runs the
 * same way through requestOrder and payByAlipay or payByWx, answering by EventBus events instead.
 * Authorization checks, progress-dialog dismissal and crash-log sending share the class.
 */
package com.bravano.vvportal.pay;

import android.app.Activity;
import android.content.Intent;
import android.util.Pair;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.fragment.dialog.PayProgressDialog;
import com.bravano.vvportal.fragment.dialog.ProgressDialogFragment;
import com.bravano.vvportal.logs.CrashLogIntentService;
import com.bravano.vvportal.logs.LogFiles;
import com.bravano.vvportal.model.BookInfo;
import com.bravano.vvportal.model.Goods;
import com.bravano.vvportal.model.Order;
import com.bravano.vvportal.model.PeriodGoods;
import com.bravano.vvportal.network.ApiRequest;
import com.bravano.vvportal.network.JsonModels;
import com.bravano.vvportal.network.ResponseCallback;
import com.bravano.vvportal.recharge.RechargeCoinItem;
import com.bravano.vvportal.util.BroadcastHelper;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Orders, payments and purchase checks, plus the crash-report hand-off.
 * <p>
 * Orders are created by the server ("pay/order" for goods, "recharge/order" for coins). The
 * payment itself goes to the billing stand-in held by {@link PayTask}, which refuses unless a
 * test has switched it on; the pay dialog hears the outcome by broadcast (PAY_BC_PAY_SUCCESS /
 * PAY_BC_PAY_FAIL), the recharge page by event ({@link PaySuccessEvent} / {@link PayFailEvent}).
 * Authorization is granted only for goods billing has confirmed paid.
 */
public class ErrorReporter {

    /**
     * Broadcast actions and extra keys; the pay dialog's receivers must match these strings
     * exactly.
     */
    public static final String ACTION_ORDER_SUCCESS = "PAY_BC_GET_ORDER_INFO_SUCCESS";
    public static final String ACTION_ORDER_FAIL = "PAY_BC_GET_ORDER_INFO_FAIL";
    public static final String ACTION_PAY_SUCCESS = "PAY_BC_PAY_SUCCESS";
    public static final String ACTION_PAY_FAIL = "PAY_BC_PAY_FAIL";
    /**
     * Extra holding the Order on order-success and pay-success broadcasts.
     */
    public static final String KEY_PAY_ENTITY = "KEY_PAY_ENTITY";
    public static final String KEY_IS_DUPLICATE = "KEY_IS_DUPLICATE";

    /**
     * Fragment tag under which requestPayOrder shows the progress dialog and dismissDialog finds
     * it again.
     */
    private static final String TAG_PAY_PROGRESS = "FRAG_PAY_PROGRESS";
    /** The server creates every order unpaid: goods orders here, coin orders at PATH_RECHARGE. */
    private static final String PATH_ORDER = "pay/order";
    private static final String PATH_RECHARGE = "recharge/order";
    /** Item type of a coin recharge order. */
    private static final int ITEM_COINS = 0;
    /**
     * Tag of the media loading dialog that hideMediaLoading closes.
     */
    private static final String TAG_MEDIA_PROGRESS = "FRAG_AUDIO_PROGRESS";

    /** Pay methods as the server and the screens number them. */
    private static final int PAY_ALIPAY = 0;
    private static final int PAY_WECHAT = 1;

    // ---- crash reports ----

    /** Sends the crash logs collected so far to the log server. */
    public static void report() {
        BaseApplication app = BaseApplication.instance;
        // Needs BaseApplication.instance to be set; the service is started from the application
        // context, so no activity has to be alive.
        app.startService(new Intent(app, CrashLogIntentService.class));
    }

    /** Puts the signed-in user's id in the log, so later crash reports name the user. */
    public static void reportUser(int userId) {
        LogFiles.logInfo("user " + userId);
    }

    // ---- goods and authorization ----

    /** Logs goods that came without an id, which no purchase can ever match. */
    public static void checkGoods(Goods goods) {
        // A null goods is logged too; the short-circuit keeps getId from being called on it.
        if (goods == null || String.valueOf(goods.getId()).isEmpty()) {
            LogFiles.logInfo("goods without id: " + goods);
        }
    }

    /**
     * Whether the course is authorized, and the keys (goods ids) that authorize it: goods the
     * server reports active for the user, or that billing confirmed paid. Nothing else counts.
     */
    public static Pair<Boolean, Set<String>> checkAuthority(List<Goods> goodsList) {
        Set<String> keys = new HashSet<>();
        if (goodsList != null) {
            for (Goods goods : goodsList) {
                // Ids are turned to text, the form PayTask.isGoodsPaid takes and the keys are
                // returned in.
                String id = String.valueOf(goods.getId());
                // Goods that need no authorization count at once; others only when PayTask reports
                // them paid.
                if (!goods.needsAuth() || PayTask.isGoodsPaid(id)) {
                    keys.add(id);
                }
            }
        }
        // Authorized means at least one key: a null or empty list, or only unpaid goods that need
        // authorization, give false with an empty set; duplicate ids collapse into one key.
        return new Pair<>(!keys.isEmpty(), keys);
    }

    /** The item's period goods when it has the given id, else null. */
    public static PeriodGoods findPeriodGoods(BookInfo info, int periodId) {
        // Only the item's single period goods is checked, so any other id, or missing info, gives
        // null.
        if (info != null && info.periodGoods != null && info.periodGoods.id == periodId) {
            return info.periodGoods;
        }
        return null;
    }

    /** Period goods from VIP goods data (a model, a JSON record or its text); null if unreadable. */
    public static PeriodGoods toPeriodGoods(Object data) {
        if (data instanceof PeriodGoods) {
            return (PeriodGoods) data;
        }
        // Any other type, including null, falls through to null; malformed JSON text is logged and
        // also gives null.
        try {
            if (data instanceof JSONObject) {
                return JsonModels.read(PeriodGoods.class, (JSONObject) data);
            }
            if (data instanceof String) {
                return JsonModels.read(PeriodGoods.class, new JSONObject((String) data));
            }
        } catch (JSONException e) {
            LogFiles.logError(e);
        }
        return null;
    }

    // ---- progress dialogs ----

    private static void dismissByTag(FragmentManager fm, String tag) {
        if (fm == null) {
            return;
        }
        Fragment f = fm.findFragmentByTag(tag);
        // Only a DialogFragment under the tag is dismissed; allowing state loss lets this work
        // after the activity has saved its state, where a plain dismiss would throw.
        if (f instanceof DialogFragment) {
            ((DialogFragment) f).dismissAllowingStateLoss();
        }
    }

    /** Closes the "creating order" progress of the pay dialog. */
    public static void dismissDialog(FragmentManager fm) {
        dismissByTag(fm, TAG_PAY_PROGRESS);
    }

    /** Closes every loading dialog of the screen. */
    public static void hideLoading(FragmentManager fm) {
        if (fm == null) {
            return;
        }
        // Only ProgressDialogFragment instances are closed; other fragments are left alone.
        for (Fragment f : fm.getFragments()) {
            if (f instanceof ProgressDialogFragment) {
                ((ProgressDialogFragment) f).dismissAllowingStateLoss();
            }
        }
    }

    public static void hideMediaLoading(FragmentManager fm) {
        dismissByTag(fm, TAG_MEDIA_PROGRESS);
    }

    // ---- goods orders (pay dialog) ----

    /**
     * Asks the server for an order for the goods. The answer is broadcast: the order under
     * {@link #ACTION_ORDER_SUCCESS}, or the server's code under {@link #ACTION_ORDER_FAIL}.
     */
    public static void requestPayOrder(FragmentManager fm, String tag, int payMethod, int goodsId, String identifier,
                                       int goodsType, int companyId, String companyIdentifier, int userId,
                                       PeriodGoods periodGoods, String goodsName, String author, String category,
                                       String goodsCover, int bookType, String chapterIds, int partWholeStatus,
                                       boolean teamBuy) {
        // The tag check keeps a repeated request from stacking a second progress dialog.
        if (fm != null && fm.findFragmentByTag(TAG_PAY_PROGRESS) == null) {
            PayProgressDialog.newInstance().show(fm, TAG_PAY_PROGRESS);
        }
        // A positive discount price wins: price 30 with discount 25 sends 25, discount 0 sends 30;
        // no period goods sends an empty price.
        String price = periodGoods == null ? ""
                : String.valueOf(periodGoods.discountPrice > 0 ? periodGoods.discountPrice : periodGoods.price);
        // The goods id and type are sent twice, as item and goods fields; teamBuy goes as 1 or 0.
        Map<String, String> params = ApiRequest.params(
                "itemId", goodsId, "itemType", goodsType, "price", price,
                "payMethod", payMethod, "goodsId", goodsId, "identifier", identifier, "goodsType", goodsType,
                "companyId", companyId, "companyIdentifier", companyIdentifier, "userId", userId,
                "periodId", periodGoods == null ? "" : periodGoods.id, "goodsName", goodsName,
                "author", author, "category", category, "cover", goodsCover, "bookType", bookType,
                "chapterIds", chapterIds, "partWholeStatus", partWholeStatus, "teamBuy", teamBuy ? 1 : 0);
        ApiRequest.post(PATH_ORDER, params, tag, new ResponseCallback() {
            @Override
            public void onResponse(String response, Map<String, String> sent) {
                Order order = readOrder(response);
                // A non-success code or missing body fails the order, passing on the code read
                // from the raw response.
                if (order == null) {
                    Intent fail = new Intent(ACTION_ORDER_FAIL);
                    fail.putExtra(BroadcastHelper.KEY_WORKER_ERROR_CODE, ApiRequest.code(response));
                    BroadcastHelper.sendBroadcast(fail);
                    return;
                }
                // What was ordered is known here; the server's record may leave it out.
                order.itemId = goodsId;
                order.itemType = goodsType;
                order.goodsId = goodsId;
                order.payType = payMethod;
                // itemExtra carries the period goods, or null, through to the pay step.
                order.itemExtra = periodGoods;
                Intent ok = new Intent(ACTION_ORDER_SUCCESS);
                ok.putExtra(KEY_PAY_ENTITY, order);
                BroadcastHelper.sendBroadcast(ok);
            }

            @Override
            public void onError(Throwable error) {
                LogFiles.logError(error);
                Intent fail = new Intent(ACTION_ORDER_FAIL);
                // A transport failure has no server code, so -1 marks it.
                fail.putExtra(BroadcastHelper.KEY_WORKER_ERROR_CODE, -1);
                BroadcastHelper.sendBroadcast(fail);
            }
        });
    }

    /** The order of a successful answer ({"code":1,"body":{...}}), else null. */
    private static Order readOrder(String response) {
        try {
            // Only code 1 counts as success; any other code gives null without reading the body.
            if (ApiRequest.code(response) != 1) {
                return null;
            }
            JSONObject data = ApiRequest.root(response).optJSONObject("body");
            return data == null ? null : JsonModels.read(Order.class, data);
        } catch (JSONException e) {
            LogFiles.logError(e);
            return null;
        }
    }

    /** Charges the order through billing and broadcasts the outcome to the pay dialog. */
    private static void payAndBroadcast(Order order) {
        // The charge's boolean result alone picks the broadcast action.
        boolean paid = PayTask.charge(order);
        Intent intent = new Intent(paid ? ACTION_PAY_SUCCESS : ACTION_PAY_FAIL);
        // A failure broadcast carries no extras; a success carries the order and marks it as not a
        // duplicate.
        if (paid) {
            intent.putExtra(KEY_PAY_ENTITY, order);
            intent.putExtra(KEY_IS_DUPLICATE, false);
        }
        BroadcastHelper.sendBroadcast(intent);
    }

    /** Alipay payment of a goods order. */
    public static void payDirect(Activity activity, Order order) {
        // The pay method is set on the order before charging, so the charged order and the success
        // broadcast carry it.
        order.payType = PAY_ALIPAY;
        payAndBroadcast(order);
    }

    /** WeChat payment of a goods order; billing answers in place of the WeChat app. */
    public static void launchWeChatPay(Order order, IWXAPI wxApi) {
        // Same path as payDirect, differing only in the pay method written to the order.
        order.payType = PAY_WECHAT;
        payAndBroadcast(order);
    }

    // ---- coin recharge ----

    /** Asks the server for a recharge order; the order arrives as an {@link OrderInfoEvent}. */
    public static void requestOrder(int payMethod, RechargeCoinItem item) {
        // Coin orders use item type 0 and send the coin item's id both as itemId and coinId.
        Map<String, String> params = ApiRequest.params("itemId", item.id, "itemType", ITEM_COINS, "coinId", item.id,
                "payMethod", payMethod, "price", item.price);
        // No tag is passed, unlike goods orders.
        ApiRequest.post(PATH_RECHARGE, params, null, new ResponseCallback() {
            @Override
            public void onResponse(String response, Map<String, String> sent) {
                Order order = readOrder(response);
                // Unlike the goods flow, a failed order reaches the recharge page as a plain
                // PayFailEvent with no server code.
                if (order == null) {
                    EventBus.getDefault().post(new PayFailEvent());
                    return;
                }
                // The chosen pay method is kept on the order, since the pay step here does not set
                // it again.
                order.payType = payMethod;
                EventBus.getDefault().post(new OrderInfoEvent(order));
            }

            @Override
            public void onError(Throwable error) {
                LogFiles.logError(error);
                EventBus.getDefault().post(new PayFailEvent());
            }
        });
    }

    private static void payAndPost(Order order) {
        // Success posts the charged order; any failure posts an empty PayFailEvent.
        if (PayTask.charge(order)) {
            EventBus.getDefault().post(new PaySuccessEvent(order));
        } else {
            EventBus.getDefault().post(new PayFailEvent());
        }
    }

    public static void payByAlipay(Activity activity, Order order) {
        payAndPost(order);
    }

    /** Billing answers in place of the WeChat app. */
    public static void payByWx(Order order, IWXAPI wxApi) {
        // Same charge as payByAlipay; the order's pay method is left as requestOrder set it.
        payAndPost(order);
    }
}
