/*
 * Carries the store screen and its task to the answer of a book-info request, so the reply is
 * parsed against that task and a failure reaches that screen.
 */
package com.bravano.vvportal.activity;

import com.bravano.vvportal.bookopen.BookInfoVisibilityHelper;
import com.bravano.vvportal.download.task.TaskParams;
import com.bravano.vvportal.network.ResponseCallback;

import java.util.Map;

/**
 * The answer to the store's book-info request for a course to play: the detail goes on the bus
 * with the task (BookStoreActivity.onGetRemoteBookInfo then opens the course); a failure only
 * hides the store's loading.
 */
class BookStoreCallback implements ResponseCallback {
    final BookStoreActivity activity;
    final TaskParams taskParams;

    BookStoreCallback(BookStoreActivity activity, TaskParams taskParams) {
        this.activity = activity;
        this.taskParams = taskParams;
    }

    /**
     * The request's params map is not used; only the body and the task kept at creation are passed
     * on.
     */
    @Override
    public void onResponse(String response, Map<String, String> params) {
        BookInfoVisibilityHelper.parseBookDetail(response, taskParams);
    }

    @Override
    public void onError(Throwable error) {
        // Requests answer on the main thread, where the loading dialogs are dismissed.
        activity.hideLoadingAndRefresh();
    }
}
