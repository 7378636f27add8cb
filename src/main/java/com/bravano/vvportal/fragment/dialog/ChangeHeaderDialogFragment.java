/*
 * Offers a dialog with camera, photo and cancel buttons and forwards the first two to a
 * ChangeHeaderListener set by the caller. onCreateView inflates the layout, binds the buttons and
 * makes this fragment their click handler. onClick then calls the matching listener method and
 * dismisses for every button, cancel included. The listener is a plain field set through
 * setListener, so it has to be set on each instance before the user can click.
 */
package com.bravano.vvportal.fragment.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.ContextFragment;
import com.bravano.vvportal.util.ClickGuard;
import com.bravano.vvportal.util.FragmentHelper;

public class ChangeHeaderDialogFragment extends ContextFragment implements View.OnClickListener {
    private View cameraButton;
    private View photoButton;
    private View cancelButton;

    /**
     * Null until setListener is called; onClick checks for null before each call.
     */
    private ChangeHeaderListener listener;

    public static ChangeHeaderDialogFragment newInstance() {
        return new ChangeHeaderDialogFragment();
    }

    private void bindViews(View v) {
        cameraButton = v.findViewById(R.id.btn_head_dialog_camera);
        photoButton = v.findViewById(R.id.btn_head_dialog_photo);
        cancelButton = v.findViewById(R.id.btn_head_dialog_cancel);
    }

    private void bindListeners() {
        cameraButton.setOnClickListener(this);
        photoButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        setButtonsClickable(true);
    }

    private void setButtonsClickable(boolean clickable) {
        cameraButton.setClickable(clickable);
        photoButton.setClickable(clickable);
        cancelButton.setClickable(clickable);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentHelper.initDialogFragment(this, true);
        View v = inflater.inflate(R.layout.dialog_change_header, container, false);
        bindViews(v);
        // Must follow bindViews, which fills the button fields this dereferences.
        bindListeners();
        // An empty listener makes the root clickable, so taps on the dialog's empty area are
        // consumed and do nothing, unlike the date picker, whose root dismisses.
        v.setOnClickListener(view -> {
        });
        return v;
    }

    public void setListener(ChangeHeaderListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onAttachContext(Context context) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(1, R.style.dialog_fragment_theme_no_full_screen);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat taps return here, before any listener call or dismiss.
        if (ClickGuard.isFastClick()) {
            return;
        }
        int i = v.getId();
        if (i == R.id.btn_head_dialog_camera) {
            // listener is not kept across recreation; without it the click only dismisses.
            if (listener != null) {
                listener.onTakePhoto();
            }
        } else if (i == R.id.btn_head_dialog_photo) {
            if (listener != null) {
                listener.onPickFromGallery();
            }
        }
        // Reached for every id, so cancel dismisses without touching the listener.
        dismiss();
    }

    @Override
    public void onStart() {
        super.onStart();
        FragmentHelper.resizeDialog(getDialog());
    }

    public interface ChangeHeaderListener {
        void onTakePhoto();

        void onPickFromGallery();
    }
}
