/*
 * A book and its media item are loaded through numbered POST requests. Each one is sent with a
 * LoadCallback that holds this fragment and the request's number, which is how an answer finds its
 * handler message or onLoadError.
 */
package com.bravano.vvportal.fragment.loader;

import android.os.Handler;

import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.multimedia.model.MediaItem2;
import com.bravano.vvportal.network.ApiRequest;

import java.util.Map;

/**
 * A fragment that loads the data of a book (and the media item opened in it) in numbered requests: each
 * answer reaches {@link #handler} as a message whose {@code what} is the request's number; a failed request
 * calls {@link #onLoadError}.
 */
public abstract class LoaderFragment extends BaseFragment {
    protected Book book;
    protected MediaItem2 item;
    protected Handler handler;

    /** Sends request {@code index}; its answer goes to the handler. */
    protected void load(String path, Map<String, String> params, int index) {
        // The index is the number that the answer carries back as the message's what.
        ApiRequest.post(path, params, null, new LoadCallback(this, index));
    }

    protected abstract void onLoadError();
}
