/*
 * Base AsyncTask for a viewer's book loads. A subclass fills book in doInBackground and returns
 * its result. onPostExecute, on the main thread, passes both, with taskId, to whichever
 * TaskListener is set at that moment.
 */
package com.bravano.vvportal.viewerdata.task;

import android.os.AsyncTask;

import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.viewer.questionbank.model.bean.QuestionObj;

import java.util.HashMap;

/**
 * A viewer's background load of its book data. Subclasses load; the outcome goes to the
 * listener on the main thread, and a viewer recreated meanwhile re-attaches as listener.
 */
@SuppressWarnings("deprecation")
public abstract class ViewerDataTask extends AsyncTask<Void, Void, Object> {

    /** Told the loaded book and data once the task ends. */
    public interface TaskListener {
        void onTaskFinished(Book book, Object result, int taskId, boolean needInitSDERSA,
                            HashMap<Integer, Boolean> dictionaryState, HashMap<String, QuestionObj> questionList);
    }

    /**
     * Read only when the task finishes, so a listener set through setListener before then receives
     * the outcome. When it is null, the outcome is dropped.
     */
    protected TaskListener listener;
    /** Filled by the subclass while loading. */
    protected Book book;
    protected final int taskId;

    protected ViewerDataTask(int taskId) {
        this.taskId = taskId;
    }

    public void setListener(TaskListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPostExecute(Object result) {
        if (listener != null) {
            listener.onTaskFinished(book, result, taskId, false, null, null);
        }
    }
}
