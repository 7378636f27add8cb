/*
 * Shows an alert dialog with a title, a message and up to three buttons, and reports the tapped
 * button to a ButtonClickListener together with the dialog's tag. Texts, tag and cancel flags
 * travel in the fragment arguments built by newInstance. Login details, records and the keep-open
 * flag are set through setters and carried across recreation by saveArgs and restoreArgs.
 * onCreateView binds the views and runs applyButtonStyles, which reveals the non-empty parts,
 * picks button backgrounds from how many buttons are shown and attaches tag-specific data to the
 * buttons, so those setters must be called before the view is created.
 */
package com.bravano.vvportal.fragment.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.ContextFragment;
import com.bravano.vvportal.record.MaterialRecord;
import com.bravano.vvportal.record.MediaRecord;
import com.bravano.vvportal.util.FragmentHelper;
import com.bravano.vvportal.util.ViewUtils;

public class AlertDialogFragment extends ContextFragment implements View.OnClickListener {

    private String positiveText;
    private String negativeText;
    private String neutralText;
    private String message;
    private String title;
    private String tag;
    private boolean cancelableOutside;
    private boolean cancelable;
    /**
     * Counts the buttons made visible by the set*Text calls; applyButtonStyles resets it to 0 and
     * uses the total of 1, 2 or 3 to choose backgrounds.
     */
    private int buttonCount;
    /**
     * When true and the tag is "ALERT_UPDATE_APP", a button tap leaves the dialog open and
     * re-enables the buttons instead of dismissing.
     */
    private boolean keepOpenOnClick;

    private String account;
    private String password;
    private int userType;
    private String loginToken;
    private MaterialRecord record;
    private MediaRecord prevRecord;

    private TextView titleView;
    private TextView messageView;
    private TextView neutralButton;
    private TextView positiveButton;
    private TextView negativeButton;
    private View buttonLayout;
    private View dividerView;
    private View dividerView2;

    /**
     * Not written to the saved state, so an instance recreated by the system has no listener until
     * setButtonClickListener is called again.
     */
    private ButtonClickListener listener;

    public interface ButtonClickListener {
        void onPositiveClick(String tag, View btn);

        void onNegativeClick(String tag,View btn);

        void onNeutralClick(String tag,View btn);
    }

    public AlertDialogFragment() {
    }

    /**
     * Everything goes into the arguments bundle so the dialog can be rebuilt after recreation; mid
     * is the neutral button text and may be null.
     */
    public static AlertDialogFragment newInstance(String tag, String title, String message, String pos,
                                                  String neg, String mid, boolean cancelableOutside, boolean cancelable) {
        AlertDialogFragment alertDialogFragment = new AlertDialogFragment();
        Bundle args = new Bundle();
        args.putString("KEY_POS", pos);
        args.putString("KEY_NEG", neg);
        args.putString("KEY_MID", mid);
        args.putString("KEY_MSG", message);
        args.putString("KEY_TITLE", title);
        args.putBoolean("KEY_CANCELABLE_OUTSIDE", cancelableOutside);
        args.putBoolean("KEY_CANCELABLE", cancelable);
        args.putString("KEY_TAG", tag);
        alertDialogFragment.setArguments(args);
        return alertDialogFragment;
    }

    public static AlertDialogFragment newInstance(String tag, String title, String message, String pos,
                                                  String neg, boolean cancelableOutside, boolean cancelable) {
        // A null neutral text makes setNeutralText skip the neutral button, so it is never made
        // visible.
        return newInstance(tag, title, message, pos, neg, null, cancelableOutside, cancelable);
    }

    @Override
    protected void onAttachContext(Context context) {

    }

    /**
     * Must run before applyButtonStyles, which dereferences every view found here; all three
     * buttons share this fragment's onClick.
     */
    private void bindViews(View view) {
        positiveButton = view.findViewById(R.id.alert_dialog_btn_pos);
        negativeButton = view.findViewById(R.id.alert_dialog_btn_neg);
        neutralButton = view.findViewById(R.id.alert_dialog_btn_mid);
        titleView = view.findViewById(R.id.tv_alert_dialog_title);
        messageView = view.findViewById(R.id.tv_alert_dialog_message);
        buttonLayout = view.findViewById(R.id.alert_dialog_bl);
        dividerView = view.findViewById(R.id.alert_dialog_btn_divider);
        dividerView2 = view.findViewById(R.id.alert_dialog_btn_divider2);

        negativeButton.setOnClickListener(this);
        positiveButton.setOnClickListener(this);
        neutralButton.setOnClickListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(1, R.style.dialog_fragment_theme_no_full_screen);

        // Saved state only holds the setter-provided fields, while texts, tag and cancel flags
        // come from the arguments read below, so the two reads never overwrite each other.
        restoreArgs(savedInstanceState);

        Bundle b = getArguments();
        if (b != null) {
            positiveText = b.getString("KEY_POS");
            negativeText = b.getString("KEY_NEG");
            neutralText = b.getString("KEY_MID");
            title = b.getString("KEY_TITLE");
            message = b.getString("KEY_MSG");
            tag = b.getString("KEY_TAG");
            cancelableOutside = b.getBoolean("KEY_CANCELABLE_OUTSIDE");
            cancelable = b.getBoolean("KEY_CANCELABLE");
        }
    }

    /**
     * Missing keys fall back to the Bundle defaults, so userType becomes 0 and keepOpenOnClick
     * false.
     */
    private void restoreArgs(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            account = savedInstanceState.getString("KEY_ACCOUNT");
            password = savedInstanceState.getString("KEY_PASSWORD");
            userType = savedInstanceState.getInt("KEY_USER_TYPE");
            loginToken = savedInstanceState.getString("KEY_LOGIN_TOKEN");
            record = (MaterialRecord) savedInstanceState.getSerializable("KEY_RECORD");
            prevRecord = (MediaRecord) savedInstanceState.getSerializable("KEY_PREV");
            keepOpenOnClick = savedInstanceState.getBoolean("KEY_KEEP_OPEN");
        }
    }

    /**
     * Each key here must match its counterpart in restoreArgs, or the value is lost when the
     * fragment is recreated.
     */
    private void saveArgs(Bundle outState) {
        outState.putString("KEY_ACCOUNT", account);
        outState.putString("KEY_PASSWORD", password);
        outState.putInt("KEY_USER_TYPE", userType);
        outState.putString("KEY_LOGIN_TOKEN", loginToken);
        outState.putSerializable("KEY_RECORD", record);
        outState.putSerializable("KEY_PREV", prevRecord);
        outState.putBoolean("KEY_KEEP_OPEN", keepOpenOnClick);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cancel flags come from the arguments read in onCreate, so c must run first.
        FragmentHelper.setupCancelableDialog(this, cancelable, cancelableOutside);
        //inflater
        View view = inflater.inflate(R.layout.dialog_alert, container, false);
        //bind view
        bindViews(view);
        applyButtonStyles();

        // A tap on the dialog's root view closes it only when the dialog was created as cancelable
        // outside.
        view.setOnClickListener(v -> {
            if (cancelableOutside)
                dismiss();
        });
        return view;
    }

    /**
     * The listener receives the dialog tag and the tapped button, whose view tags hold the data
     * attached in applyButtonStyles.
     */
    public void setButtonClickListener(ButtonClickListener listener) {
        this.listener = listener;
    }

    public void setRecord(MaterialRecord record) {
        this.record = record;
    }

    public void setRecordWithPrev(MediaRecord prevRecord, MaterialRecord record) {
        this.prevRecord = prevRecord;
        this.record = record;
    }

    /**
     * Read when the view is built, so call this before the dialog is shown; for the
     * "ALERT_KICK_MEMBER" tag these values become tags on the positive and negative buttons.
     */
    public void setLoginInfo(String account, String password, int userType, String loginToken) {
        this.account = account;
        this.password = password;
        this.userType = userType;
        this.loginToken = loginToken;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveArgs(outState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();
        FragmentHelper.adjustDialogWindow(getDialog());
    }

    /**
     * Empty or null text leaves the neutral button uncounted and untouched; otherwise the button,
     * the second divider and the button bar are shown and the count goes up by one.
     */
    public void setNeutralText(String mid) {
        if (!TextUtils.isEmpty(mid)) {
            ViewUtils.setText(neutralButton, mid);
            neutralButton.setVisibility(View.VISIBLE);
            dividerView2.setVisibility(View.VISIBLE);
            buttonLayout.setVisibility(View.VISIBLE);
            buttonCount++;
        }
    }

    /**
     * Only non-empty text replaces the message view's text, so an empty message keeps what the
     * layout provides.
     */
    public void setMessage(String message) {
        if (!TextUtils.isEmpty(message)) {
            ViewUtils.setText(messageView, message);
        }
    }

    /**
     * Same rule as the neutral text, but reveals the first divider instead of the second.
     */
    public void setNegativeText(String neg) {
        if (!TextUtils.isEmpty(neg)) {
            ViewUtils.setText(negativeButton, neg);
            negativeButton.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.VISIBLE);
            buttonLayout.setVisibility(View.VISIBLE);
            buttonCount++;
        }
    }

    /**
     * Unlike the other two buttons, the positive button reveals no divider of its own.
     */
    public void setPositiveText(String pos) {
        if (!TextUtils.isEmpty(pos)) {
            ViewUtils.setText(positiveButton, pos);
            positiveButton.setVisibility(View.VISIBLE);
            buttonLayout.setVisibility(View.VISIBLE);
            buttonCount++;
        }
    }

    public void setTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            ViewUtils.setText(titleView, title);
            titleView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reset first so the count reflects only the buttons shown by this run.
     */
    private void applyButtonStyles() {
        buttonCount = 0;
        setPositiveText(positiveText);
        setNegativeText(negativeText);
        setNeutralText(neutralText);
        setMessage(message);
        setTitle(title);
        // With one button counted, all three get the single-button background, which only shows on
        // the visible one.
        if (buttonCount == 1) {
            Drawable d = BaseApplication.instance.getResources().getDrawable(R.drawable.alert_btn_single_selector);
            positiveButton.setBackground(d);
            negativeButton.setBackground(d);
            neutralButton.setBackground(d);
        } else if (buttonCount == 2) {
            //left
            Drawable dleft = BaseApplication.instance.getResources().getDrawable(R.drawable.alert_btn_left_selector);
            //right
            Drawable dright = BaseApplication.instance.getResources().getDrawable(R.drawable.alert_btn_right_selector);
            // With two buttons, positive sits right and negative left when shown, and neutral
            // takes the free side. Example: positive and neutral shown gives positive right,
            // neutral left; negative and neutral gives negative left, neutral right.
            boolean posBtnVisible = false;
            boolean negBtnVisiable = false;
            if (positiveButton.getVisibility() == View.VISIBLE) {
                positiveButton.setBackground(dright);
                posBtnVisible = true;
            }
            if (negativeButton.getVisibility() == View.VISIBLE) {
                negativeButton.setBackground(dleft);
                negBtnVisiable = true;
            }
            if (neutralButton.getVisibility() == View.VISIBLE) {
                if (posBtnVisible) {
                    neutralButton.setBackground(dleft);
                } else if (negBtnVisiable) {
                    neutralButton.setBackground(dright);
                }
            }
        } else if (buttonCount == 3) {
            // With all three shown, negative is left, positive right and neutral gets the
            // single-button background between them.
            Drawable df = BaseApplication.instance.getResources().getDrawable(R.drawable.alert_btn_single_selector);
            Drawable dl = BaseApplication.instance.getResources().getDrawable(R.drawable.alert_btn_left_selector);
            Drawable dr = BaseApplication.instance.getResources().getDrawable(R.drawable.alert_btn_right_selector);
            positiveButton.setBackground(dr);
            negativeButton.setBackground(dl);
            neutralButton.setBackground(df);
        }

        // Copies tag-specific data onto the buttons under resource-id keys so the listener can
        // read it with getTag(id) from the view it receives; other tags attach nothing. The tag
        // must be non-null because equals is called on it here and in onClick.
        if (tag.equals("ALERT_KICK_MEMBER")) {
            positiveButton.setTag(R.id.release_device_login_password, password);
            positiveButton.setTag(R.id.release_device_login_account, account);
            positiveButton.setTag(R.id.release_device_user_type, userType);
            positiveButton.setTag(R.id.release_device_login_token, loginToken);
            negativeButton.setTag(R.id.release_device_login_password, password);
            negativeButton.setTag(R.id.release_device_login_account, account);
            negativeButton.setTag(R.id.release_device_user_type, userType);
            negativeButton.setTag(R.id.release_device_login_token, loginToken);
        } else if (tag.equals("ALERT_UPDATE_APP")) {
            positiveButton.setTag(R.id.alert_update_app, keepOpenOnClick);
            negativeButton.setTag(R.id.alert_update_app, keepOpenOnClick);
        } else if (tag.equals("FRAG_TAG_TURN_PAGE_MEDIA")) {
            positiveButton.setTag(R.id.alert_material_record_media, prevRecord);
            positiveButton.setTag(R.id.alert_material_record, record);
        } else if ((tag.equals("FRAG_TAG_TURN_PAGE"))) {
            positiveButton.setTag(R.id.alert_material_record, record);
        }
    }

    public void setKeepOpenOnClick(boolean keepOpenOnClick) {
        this.keepOpenOnClick = keepOpenOnClick;
    }

    @Override
    public void onClick(View v) {
        // All buttons are disabled before the listener runs, so a second tap cannot fire another
        // callback while the dialog is closing.
        negativeButton.setClickable(false);
        positiveButton.setClickable(false);
        neutralButton.setClickable(false);
        switch (v.getId()) {
            case R.id.alert_dialog_btn_pos:
                // Without a listener the tap is still handled: the buttons stay disabled and the
                // dialog is dismissed below.
                if (listener != null) {
                    listener.onPositiveClick(tag, v);
                }
                break;
            case R.id.alert_dialog_btn_neg:
                if (listener != null) {
                    listener.onNegativeClick(tag, v);
                }
                break;
            case R.id.alert_dialog_btn_mid:
                if (listener != null) {
                    listener.onNeutralClick(tag, v);
                }
                break;
        }
        // Only the update-app dialog with keepOpenOnClick set stays open, re-enabling the buttons
        // for another tap; every other tap dismisses after the listener has run.
        if (tag.equals("ALERT_UPDATE_APP") && keepOpenOnClick) {
            negativeButton.setClickable(true);
            positiveButton.setClickable(true);
            neutralButton.setClickable(true);
        } else {
            dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
    }
}
