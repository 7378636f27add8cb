/*
 * The constructor builds a ReaderViewImpl for its side effect and does not keep the new view, so
 * the presenter holds no reference to it afterwards.
 */
package com.bravano.vvportal.epubreader;

import com.bravano.vvportal.reader.ReaderModel;
import com.bravano.vvportal.reader.ReaderViewImpl;

/**
 * Connects the EPUB reader (its ReaderModel) with the view of the book's content: creating it
 * creates the content view, which registers with the reader (ReaderModel.attachView).
 */
public class ReaderPresenter {

    public ReaderPresenter(ReaderModel model) {
        new ReaderViewImpl(model);
    }
}
