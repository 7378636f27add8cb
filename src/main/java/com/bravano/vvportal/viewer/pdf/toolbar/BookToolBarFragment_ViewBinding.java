/*
 * Connects the fragment's download and question-check buttons to their fields and click methods.
 * The constructor looks up each required view, assigns it to the fragment, and installs debouncing
 * listeners. unbind clears those fields and listeners and can run only once.
 */
package com.bravano.vvportal.viewer.pdf.toolbar;

import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravano.aFUEa02.R;

public class BookToolBarFragment_ViewBinding implements Unbinder {
    private BookToolBarFragment target;

    private View pdfDownloadView;
    private View questionCheckView;

    public BookToolBarFragment_ViewBinding(final BookToolBarFragment target, View source) {
        this.target = target;

        View view;
        // Lookup fails if the layout lacks this id; the description names the field and method for
        // the error message.
        view = Utils.findRequiredView(source, R.id.btn_toolbar_pdf_download, "field 'btnPdfDownload' and method 'onPDFDownloadClick'");
        target.btnPdfDownload = Utils.findRequiredViewAsType(view, R.id.btn_toolbar_pdf_download, "field 'btnPdfDownload'", ImageButton.class);
        pdfDownloadView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onPDFDownloadClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_toolbar_question_check, "field 'btnQuestionCheck' and method 'onQuestionCheckClick'");
        target.btnQuestionCheck = Utils.findRequiredViewAsType(view, R.id.btn_toolbar_question_check, "field 'btnQuestionCheck'", ImageButton.class);
        questionCheckView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // The clicked view is cast to ImageButton before it is handed to
                // onQuestionCheckClick.
                target.onQuestionCheckClick(Utils.castParam(v, "doClick", 0, "onQuestionCheckClick", 0, ImageButton.class));
            }
        });
    }

    @Override
    public void unbind() {
        BookToolBarFragment target = this.target;
        // A null target means the bindings have already been released, so a second call fails.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.btnPdfDownload = null;
        target.btnQuestionCheck = null;

        pdfDownloadView.setOnClickListener(null);
        pdfDownloadView = null;
        questionCheckView.setOnClickListener(null);
        questionCheckView = null;
    }
}
