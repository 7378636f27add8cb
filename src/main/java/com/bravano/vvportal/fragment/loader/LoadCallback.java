/*
 * Response callback bound to one LoaderFragment and an index. A success passes the key to the
 * shared ResponseHandler with the owner's book, item and handler, and any error goes to the
 * owner's onLoadError.
 */
package com.bravano.vvportal.fragment.loader;

import com.bravano.vvportal.bookopen.task.ResponseHandler;
import com.bravano.vvportal.network.ResponseCallback;

import java.util.Map;

class LoadCallback implements ResponseCallback {

    final LoaderFragment owner;
    final int index;


    LoadCallback(LoaderFragment owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public void onResponse(String specialKey, Map<String, String> extra) {
        ResponseHandler.getInstance().handle(specialKey, owner.book, owner.item, index, owner.handler);
    }

    @Override
    public void onError(Throwable e) {
        owner.onLoadError();
    }
}
