/*
 * Shows a left-docked dialog menu with two buttons, personal and primary, that report the choice
 * to a BookSetMenuListener and then close. onCreate sets the dialog style and onCreateView
 * inflates and wires the buttons. onStart sizes the window: a fixed dimension wide on tablets, 70%
 * of the screen width on phones, and full height in both cases.
 */
package com.bravano.vvportal.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.ContextFragment;
import com.bravano.vvportal.device.DeviceUtil;
import com.bravano.vvportal.util.ClickGuard;
import com.bravano.vvportal.util.FragmentHelper;

public class BookSetMenuFragment extends ContextFragment implements View.OnClickListener {

    /**
     * The callback the host supplies through setListener; exactly one method fires per accepted
     * button click.
     */
    public interface BookSetMenuListener {

        void onPrimarySelected();

        void onPersonalSelected();

    }

    private View personalButton, primaryButton;

    private BookSetMenuListener listener;

    public static BookSetMenuFragment newInstance() {
        return new BookSetMenuFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentHelper.initDialog(this, true);
        View v = inflater.inflate(R.layout.fragment_book_set_menu, container, false);
        findViews(v);
        bindClickListeners();
        // 消费触摸事件，避免穿透
        v.setOnTouchListener((v1, event) -> true);
        return v;
    }

    private void bindClickListeners() {
        personalButton.setOnClickListener(this);
        primaryButton.setOnClickListener(this);
    }

    private void findViews(View v) {
        personalButton = v.findViewById(R.id.btn_book_set_menu_personal);
        primaryButton = v.findViewById(R.id.btn_book_set_menu_primary);
    }

    public void setListener(BookSetMenuListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onAttachContext(Context context) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Dialog without a title, using the left_dialog_fragment_theme style.
        setStyle(STYLE_NO_TITLE, R.style.left_dialog_fragment_theme);
    }

    @Override
    public void onClick(View v) {
        // Taps that come too quickly in a row are dropped before any callback runs, so one burst
        // of taps selects only once.
        if (ClickGuard.isFastClick()) return;

        switch (v.getId()) {
            case R.id.btn_book_set_menu_personal:
                // Expects setListener to have been called before any button is clicked, because
                // the listener is used without a check.
                listener.onPersonalSelected();
                break;
            case R.id.btn_book_set_menu_primary:
                listener.onPrimarySelected();
                break;
            default:
                // Ids other than the two buttons return early, which keeps the dialog open.
                return;
        }

        dismiss();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();
        setWindowLayout();
    }

    /**
     * Runs in onStart, once the dialog window exists. For example, a phone 1080 pixels wide gets a
     * width of (int)(0.7 * 1080) = 756 pixels, docked at the start edge.
     */
    private void setWindowLayout() {
        DisplayMetrics widthMetrics = DeviceUtil.getDisplayMetrics();
        Resources resources = getResources();

        Dialog dialog = getDialog();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.START);
            int width;
            if (DeviceUtil.isTablet()) {
                width = (int) resources.getDimension(R.dimen.window_book_set_menu_width);
            } else {
                double rate = 0.7;
                width = (int) (rate * widthMetrics.widthPixels);
            }
            window.setLayout(width, WindowManager.LayoutParams.MATCH_PARENT);
        }
    }
}
