/*
 * Checks on a background thread whether billing has recorded an order's item as paid, and reports
 * the boolean to a listener on the main thread. The paid state lives in static sets that every
 * task shares. charge records an order's item key and goods id, and the is*Paid queries read them
 * back. All of them take the paidItems lock and are gated by billingPaid. The task keeps its
 * result, so a listener detached during recreation can still receive it once on re-attach.
 */
package com.bravano.vvportal.pay;

import android.os.AsyncTask;

import com.bravano.vvportal.logs.LogFiles;
import com.bravano.vvportal.model.Order;

import java.util.HashSet;
import java.util.Set;

/**
 * Confirms with billing that an order the pay SDK reported as paid really is paid, then tells
 * its listener. It also holds the billing stand-in: no payment service can be reached here, so
 * billing answers "unpaid" to every charge and every check. Only a test may switch it to paid,
 * with {@link #setBillingPaidForTest(boolean)}; nothing in the app calls that.
 */
@SuppressWarnings("deprecation")
public class PayTask extends AsyncTask<Void, Void, Boolean> {

    /** Told the outcome on the main thread. */
    public interface PayTaskListener {
        void onPayFinished(boolean success, Order payEntity);
    }

    /** Billing stand-in: whether charges succeed. Off unless a test turns it on. */
    private static volatile boolean billingPaid = false;
    /** "type:id" of each item billing confirmed paid. */
    private static final Set<String> paidItems = new HashSet<>();
    /** Ids of the goods billing confirmed paid. */
    private static final Set<String> paidGoods = new HashSet<>();

    private final boolean isDuplicate;
    private final Order payEntity;
    private PayTaskListener listener;
    /** The outcome once known, and whether a listener has been told it. */
    private Boolean result;
    /**
     * Set once any listener has been told, so setListener never reports the same result twice.
     */
    private boolean delivered;

    public PayTask(boolean isDuplicate, Order payEntity) {
        this.isDuplicate = isDuplicate;
        this.payEntity = payEntity;
    }

    /** For tests only: makes the billing stand-in accept (true) or refuse (false) charges. */
    public static void setBillingPaidForTest(boolean paid) {
        billingPaid = paid;
        // Turning billing off also forgets every recorded payment, so the item and goods queries
        // start from empty. Turning it on keeps what was already recorded.
        if (!paid) {
            synchronized (paidItems) {
                paidItems.clear();
                paidGoods.clear();
            }
        }
    }

    /**
     * The colon keeps pairs apart: type 1 id 23 gives "1:23" and type 12 id 3 gives "12:3", while
     * without it both would be "123".
     */
    private static String key(int itemId, int itemType) {
        return itemType + ":" + itemId;
    }

    /**
     * Asks billing to charge the order; true when it was paid, in which case the order's item
     * and goods are recorded as paid.
     */
    static boolean charge(Order order) {
        // A null order or refused billing returns before the sets are touched, so nothing is
        // recorded.
        if (order == null || !billingPaid) {
            return false;
        }
        synchronized (paidItems) {
            paidItems.add(key(order.itemId, order.itemType));
            paidGoods.add(String.valueOf(order.goodsId));
        }
        return true;
    }

    /** Whether billing confirmed a payment for this order's item. */
    static boolean isOrderPaid(Order order) {
        // Only the item key decides this; the recorded goods id plays no part.
        return order != null && isItemPaid(order.itemId, order.itemType);
    }

    public static boolean isItemPaid(int itemId, int itemType) {
        synchronized (paidItems) {
            // billingPaid is checked too, so items recorded earlier read as unpaid while billing
            // is off.
            return billingPaid && paidItems.contains(key(itemId, itemType));
        }
    }

    static boolean isGoodsPaid(String goodsId) {
        synchronized (paidItems) {
            return billingPaid && paidGoods.contains(goodsId);
        }
    }

    /** Null detaches (e.g. while the dialog is recreated); a result reached meanwhile is handed over on re-attach. */
    public void setListener(PayTaskListener listener) {
        this.listener = listener;
        // Hands over a result that arrived while no listener was attached. delivered stops a
        // second re-attach from repeating it.
        if (listener != null && result != null && !delivered) {
            delivered = true;
            listener.onPayFinished(result, payEntity);
        }
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        // A duplicate report is only logged. The outcome comes from the same billing check as the
        // first report.
        if (isDuplicate) {
            // The pay SDK reported this order a second time; billing still decides.
            LogFiles.logInfo("duplicate pay report for item " + (payEntity == null ? -1 : payEntity.itemId));
        }
        // A null order gives false.
        return isOrderPaid(payEntity);
    }

    @Override
    protected void onPostExecute(Boolean paid) {
        // The result is saved before the listener check, so a listener attached later through
        // setListener still receives it.
        result = paid;
        if (listener != null) {
            delivered = true;
            listener.onPayFinished(paid, payEntity);
        }
    }
}
