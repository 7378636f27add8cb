/*
 * Runs the app's network calls against a local backend started for each test: a detail request
 * with a ResponseCallback, VIP goods as an Rx Single, and a bookshelf fetch that ends in a local
 * broadcast once the shelf is saved. Each test starts a call and then polls AppRun.runUntil until
 * a holder filled by the callback, subscriber or receiver has something in it. It then compares
 * that result with the server's table rows. The last test stops the server to drive both kinds of
 * request into their errors.
 */
package com.bravano.vvportal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.bravano.vvportal.book.open.BookshelfRequest;
import com.bravano.vvportal.bookopen.BookInfoVisibilityHelper;
import com.bravano.vvportal.database.dao.book.BookshelfDao;
import com.bravano.vvportal.database.helper.connection.CourseDatabase;
import com.bravano.vvportal.database.helper.connection.DatabaseManager;
import com.bravano.vvportal.model.ItemRecord;
import com.bravano.vvportal.network.ActionLogger;
import com.bravano.vvportal.network.ApiRequest;
import com.bravano.vvportal.network.NetworkUtils;
import com.bravano.vvportal.network.ResponseCallback;
import com.bravano.vvportal.util.BroadcastHelper;
import com.bravano.vvportal.vip.VIPGoodsInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.reactivex.schedulers.Schedulers;
import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The network layer: one request of each return kind (callback, Rx Single, local broadcast) goes
 * through NetworkUtils/ApiRequest to the backend stand-in and back, and failures reach the
 * callers' error handling.
 */
@RunWith(AppTestRunner.class)
public class NetworkTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRun.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void callbackRequestBringsTheStoredDetail() throws Exception {
        Map<String, Object> book = server.table("books").get(0);
        // A one-element array lets the anonymous callback hand its answer to the polling lambda.
        String[] answer = new String[1];
        NetworkUtils.requestDetail(((Number) book.get("id")).intValue(), "net", callback(answer, new Throwable[1]));

        assertTrue(AppRun.runUntil(() -> answer[0] != null, 10000));
        // ApiRequest.code reads the answer's status; 1 is the value the success path gives here,
        // and the error test below expects something else.
        assertEquals(1, ApiRequest.code(answer[0]));
        assertEquals(book.get("name"), ActionLogger.body(answer[0]).getString("name"));
    }

    @Test
    public void rxRequestBringsTheVipGoods() {
        List<List<VIPGoodsInfo>> result = new ArrayList<>();
        // As the VIP screen subscribes: off the main thread.
        NetworkUtils.getVipGoods().subscribeOn(Schedulers.io())
                .subscribe((rel, error) -> result.add(ActionLogger.parseVipGoods(rel)));

        // Polled because the subscription runs on an io thread.
        assertTrue(AppRun.runUntil(() -> !result.isEmpty(), 10000));
        List<Map<String, Object>> stored = server.table("vipGoods");
        assertEquals(stored.size(), result.get(0).size());
        // Compares the second row by name, so the server must hold at least two VIP goods and the
        // parse must keep their order.
        assertEquals(stored.get(1).get("name"), result.get(0).get(1).getName());
    }

    @Test
    public void shelfRequestIsBroadcastOnceTheShelfIsStored() throws Exception {
        // The returned user's id is used below to read this user's shelf from the local databases.
        int userId = AppRun.login(server, "reader").userId;
        // The receiver is registered before the fetch so the broadcast cannot be missed.
        List<Intent> received = listen("bs_success");

        // The failure path adds its own intent, so a failure also ends the wait and then fails the
        // action check.
        BookshelfRequest.fetchBookshelf("net", () -> received.add(new Intent("failed")));

        assertTrue(AppRun.runUntil(() -> !received.isEmpty(), 10000));
        assertEquals("bs_success", received.get(0).getAction());
        assertEquals("the fetch flag", 71, received.get(0).getIntExtra(BroadcastHelper.KEY_WORKER_FLAG, -1));
        // The shelf is read from the two local databases the fetch wrote; both are closed right
        // after to balance the open calls.
        List<ItemRecord> shelf = BookshelfDao.getInstance().getBookshelfData(DatabaseManager.getInstance().openDatabase(),
                CourseDatabase.getInstance().openDatabase(), userId).first;
        DatabaseManager.getInstance().closeDatabase();
        CourseDatabase.getInstance().closeDatabase();
        assertEquals(1, shelf.size());
        assertEquals(((Number) server.table("shelf").get(0).get("itemId")).intValue(), shelf.get(0).owner.id);
    }

    @Test
    public void errorStatusAndServerDownReachTheCallersErrorHandling() {
        // An error status: the detail screen's parse of an unknown item broadcasts its failure.
        String[] answer = new String[1];
        NetworkUtils.requestDetail(-5, "net", callback(answer, new Throwable[1]));
        assertTrue(AppRun.runUntil(() -> answer[0] != null, 10000));
        // Registered before parseDetail, which sends the failure broadcast when the answer's code
        // is not 1.
        List<Intent> failed = listen("detail_failnet");
        BookInfoVisibilityHelper.parseDetail("net", 20, answer[0], 0, false);
        assertTrue(ApiRequest.code(answer[0]) != 1 && AppRun.runUntil(() -> !failed.isEmpty(), 2000));
        // The broadcast carries the flag 20 passed to parseDetail.
        assertEquals(20, failed.get(0).getIntExtra(BroadcastHelper.KEY_WORKER_FLAG, -1));

        // With the server stopped, both the callback request and the Single must end in errors
        // instead of answers.
        server.stop();
        Throwable[] error = new Throwable[1];
        NetworkUtils.requestDetail(101, "net", callback(new String[1], error));
        List<Throwable> rxError = new ArrayList<>();
        NetworkUtils.getVipGoods().subscribeOn(Schedulers.io()).subscribe((rel, e) -> rxError.add(e));

        // Both errors must arrive; the longer limit leaves time for the failed connections to be
        // reported.
        assertTrue(AppRun.runUntil(() -> error[0] != null && !rxError.isEmpty(), 15000));
        assertNotNull("the Single ends in its error", rxError.get(0));
    }

    /**
     * Stores the response in answer or the failure in error; params are not used.
     */
    private static ResponseCallback callback(String[] answer, Throwable[] error) {
        return new ResponseCallback() {
            @Override
            public void onResponse(String response, Map<String, String> params) {
                answer[0] = response;
            }

            @Override
            public void onError(Throwable e) {
                error[0] = e;
            }
        };
    }

    /**
     * The list fills as broadcasts arrive; the receiver stays registered for the rest of the test.
     */
    private static List<Intent> listen(String action) {
        List<Intent> received = new ArrayList<>();
        BroadcastHelper.registerLocalReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter(action));
        return received;
    }
}
