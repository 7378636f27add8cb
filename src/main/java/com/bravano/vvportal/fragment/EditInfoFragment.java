/*
 * Shows the signed-in user's profile on an edit screen and turns taps on each row into a picker,
 * editor or dialog. Each picker reports its choice back as an EventBus event, which is checked for
 * network access and then handed to EditInfoSender with a numeric edit type. The outcome comes
 * back as a local broadcast that EditInfoReceiver turns into a refresh of only the row for that
 * edit type, or into a failure toast. Profile data is always read from the shared
 * BaseApplication.instance.userInfo rather than kept locally. A new head image is taken with the
 * camera or gallery, cropped, downsampled, saved and then sent the same way.
 */
package com.bravano.vvportal.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.activity.BaseAppActivity;
import com.bravano.vvportal.callback.FragmentCallback;
import com.bravano.vvportal.customview.PopupFragmentTitle;
import com.bravano.vvportal.fragment.dialog.ChangeHeaderDialogFragment;
import com.bravano.vvportal.fragment.dialog.DatePickedEvent;
import com.bravano.vvportal.fragment.dialog.DatePickerDialogFragment;
import com.bravano.vvportal.fragment.dialog.IntPair;
import com.bravano.vvportal.fragment.dialog.GenderPickerDialog;
import com.bravano.vvportal.fragment.dialog.ProvincePickEvent;
import com.bravano.vvportal.fragment.dialog.ProvincePickerDialog;
import com.bravano.vvportal.util.BroadcastHelper;
import com.bravano.vvportal.util.ClickGuard;
import com.bravano.vvportal.util.ViewUtils;
import com.bravano.vvportal.image.ImageHelper;
import com.bravano.vvportal.microlib.MicroLibActivity;
import com.bravano.vvportal.model.UserInfo;
import com.bravano.vvportal.profile.ApiResponse;
import com.bravano.vvportal.network.NetworkUtils;
import com.bravano.vvportal.helper.BitmapUtils;
import com.bravano.vvportal.util.DateFormats;
import com.bravano.vvportal.util.ImageLoadOptions;
import com.bravano.vvportal.bookopen.EditInfoSender;
import com.yanzhenjie.permission.AndPermission;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Edit types used across send and refresh: 0 birthday, 1 province, 2 gender, 3 nickname, 4 head
 * image, 5 and 6 student details; pickers are opened with request type 1 so their events can be
 * told apart from other screens using the same dialogs.
 */
public class EditInfoFragment extends BaseFragment implements View.OnClickListener, ChangeHeaderDialogFragment.ChangeHeaderListener {
    private FragmentManager fragmentManager;
    private FragmentCallback profileCallback;
    private BaseAppActivity hostActivity;

    private PopupFragmentTitle titleBar;

    private View modifyPasswordLayout, headLayout, accountLayout, birthdayLayout, provinceLayout, genderLayout, nickNameLayout, stuNumLayout, stuNameLayout;
    private CircleImageView headImage;
    private TextView accountText, birthdayText, provinceText, genderText, nickNameText, stuNumText, stuNameText;

    /**
     * Pixel size of the head image, read from a dimension resource in onCreate; it is both the
     * crop size and the divisor for the downsampling ratio.
     */
    private int headImageSize;

    /**
     * Province names indexed from 0, while province codes are 1-based, so code n maps to
     * provinceNames[n - 1] and 0 means none.
     */
    private String[] provinceNames;
    private EditInfoReceiver editInfoReceiver;

    private EditInfoCallback editInfoCallback;
    /**
     * Built in onCreate from the class name plus the current time, so that onDestroy can cancel
     * requests carrying this instance's tag.
     */
    private String requestTag;

    /**
     * Dismisses the text editor opened by showNickNameEditor once a nickname or student field has
     * been saved; it does nothing if no editor is showing.
     */
    private void removeNickNameFragment() {
        Fragment fragment = fragmentManager.findFragmentByTag("frag_mod_nick_name");
        if (fragment != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.remove(fragment);
            transaction.commit();
        }
    }

    /**
     * 从相机获取图片
     */
    private void openCameraForHead() {
        // Opens the camera with a fixed square crop of headImageSize; the result comes back to
        // onActivityResult under PictureConfig.CHOOSE_REQUEST.
        PictureSelector.create(this)
                .openCamera(PictureMimeType.ofImage())
                .maxSelectNum(1)
                .selectionMode(PictureConfig.SINGLE)
                .isCamera(false)
                .isZoomAnim(false)
                .previewImage(false)
                .enableCrop(true)
                .cropWH(headImageSize, headImageSize)
                .circleDimmedLayer(true)
                .freeStyleCropEnabled(true)
                .showCropFrame(false)
                .showCropGrid(false)
                .rotateEnabled(true)
                .scaleEnabled(true)
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    /**
     * 从相册获取图片
     */
    private void openGalleryForHead() {
        // Same crop settings as the camera path, so both sources return a cropped file that
        // onActivityResult handles the same way.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .maxSelectNum(1)
                .selectionMode(PictureConfig.SINGLE)
                .isCamera(false)
                .isZoomAnim(false)
                .previewImage(false)
                .enableCrop(true)
                .cropWH(headImageSize, headImageSize)
                .circleDimmedLayer(true)
                .freeStyleCropEnabled(true)
                .showCropFrame(false)
                .showCropGrid(false)
                .rotateEnabled(true)
                .scaleEnabled(true)
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    /**
     * A head dialog that is already in the fragment manager under "frag_head" does not get a
     * listener from showHeadPicker, so it is pointed back at this fragment here; the cast assumes
     * that tag only ever holds a ChangeHeaderDialogFragment.
     */
    private void attachHeadPickerCallback() {
        Fragment fragment = fragmentManager.findFragmentByTag("frag_head");

        if (fragment != null) {
            ((ChangeHeaderDialogFragment) fragment).setListener(this);
        }
    }

    /**
     * Listens for the two result actions that EditInfoReceiver handles; the registration stays
     * until onDestroy.
     */
    private void registerEditReceiver() {
        editInfoReceiver = new EditInfoReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("edit_info_fail");
        filter.addAction("edit_info_success");
        BroadcastHelper.registerReceiver(editInfoReceiver, filter);
    }

    public static EditInfoFragment newInstance() {
        return new EditInfoFragment();
    }

    private void bindClickListeners() {
        nickNameLayout.setOnClickListener(this);
        birthdayLayout.setOnClickListener(this);
        genderLayout.setOnClickListener(this);
        provinceLayout.setOnClickListener(this);
        modifyPasswordLayout.setOnClickListener(this);
        headLayout.setOnClickListener(this);
        accountLayout.setOnClickListener(this);
        stuNumLayout.setOnClickListener(this);
        stuNameLayout.setOnClickListener(this);

        // The return button does nothing until setProfileCallback has been called.
        titleBar.setPTFReturnCallback(() -> {
            if (profileCallback != null) profileCallback.onReturnClick();
        });

        // The highlighted title style is used only when the host is a MicroLibActivity, in its
        // theme color.
        titleBar.setHighlightStyle(hostActivity instanceof MicroLibActivity, hostActivity.getThemeColor());
    }

    private void showStuName() {
        UserInfo userInfo = BaseApplication.instance.userInfo;
        stuNameText.setText(TextUtils.isEmpty(userInfo.studentName) ? "" : userInfo.studentName);
    }

    private void showStuNum() {
        String num = BaseApplication.instance.userInfo.studentNumber;
        // A null student number leaves whatever text the row already shows.
        if (num != null) {
            stuNumText.setText(num);
        }
    }

    /**
     * Fills every row from the shared user info and does nothing when it is null;
     * refreshByEditType redraws single rows with the same rules.
     */
    public void refreshUserInfo() {
        UserInfo userInfo = BaseApplication.instance.userInfo;
        if (userInfo != null) {
            if (userInfo.canModifyPassword()) {
                modifyPasswordLayout.setVisibility(View.VISIBLE);
            } else {
                modifyPasswordLayout.setVisibility(View.GONE);
            }

            // The account row has four outcomes: the account name if set, else the account label,
            // else a green clickable prompt when binding is allowed and there is no account id,
            // else the grey account id, which cannot be clicked.
            if (TextUtils.isEmpty(userInfo.accountName)) {
                if (!TextUtils.isEmpty(userInfo.accountLabel)) {
                    ViewUtils.setText(accountText, userInfo.accountLabel);
                } else if (userInfo.canBindAccount() && TextUtils.isEmpty(userInfo.accountId)) {
                    ViewUtils.setText(accountText, R.string.s0022);
                    accountText.setTextColor(Color.parseColor("#67b214"));
                    // Keeping the row clickable here is what lets onClick open the login flow for
                    // binding.
                    accountLayout.setClickable(true);
                } else {
                    ViewUtils.setText(accountText, userInfo.accountId);
                    accountText.setTextColor(Color.parseColor("#8a8a8a"));
                    accountLayout.setClickable(false);
                }
            } else {
                ViewUtils.setText(accountText, userInfo.accountName);
                accountLayout.setClickable(false);
            }

            String nickName = userInfo.nickName;
            if (nickName != null) {
                nickNameText.setText(nickName);
            }

            long birthday = userInfo.birthday;
            // A birthday of 0 counts as unset; any other value is taken as epoch milliseconds for
            // Date.
            if (birthday == 0) {
                birthdayText.setText("");
            } else {
                ViewUtils.setText(birthdayText, DateFormats.getDateFormat().format(new Date(userInfo.birthday)));
            }

            int province = userInfo.province;
            // For example, province 3 shows provinceNames[2], while 0 or a negative code shows an
            // empty row.
            if (province <= 0) {
                ViewUtils.setText(provinceText, "");
            } else {
                ViewUtils.setText(provinceText, provinceNames[province - 1]);
            }

            int gender = userInfo.gender;
            // Only 1 and 2 have labels; any other gender value leaves the row blank.
            if (gender == 1) {
                genderText.setText(getResources().getString(R.string.sts_15010));
            } else if (gender == 2) {
                genderText.setText(getResources().getString(R.string.sts_15013));
            } else {
                genderText.setText("");
            }

            // The student rows need the feature enabled for the app and not hidden for this user;
            // otherwise both are removed from the layout.
            if (BaseApplication.instance.appInfo.isStudentInfoEnabled() && !userInfo.isStudentInfoHidden()) {
                stuNumLayout.setVisibility(View.VISIBLE);
                stuNameLayout.setVisibility(View.VISIBLE);
                showStuNum();
                showStuName();
            } else {
                stuNumLayout.setVisibility(View.GONE);
                stuNameLayout.setVisibility(View.GONE);
            }
        }
    }

    private void showHeadPicker() {
        ChangeHeaderDialogFragment dialogFragment = ChangeHeaderDialogFragment.newInstance();
        dialogFragment.setListener(EditInfoFragment.this);
        dialogFragment.show(fragmentManager, "frag_head");
    }

    /**
     * Decodes the cropped file in two passes: first reading only the bounds, then the pixels at a
     * reduced sample size, so that a large image is never decoded in full.
     */
    private void decodeHeadBitmap(Uri uri) {
        try {
            BitmapFactory.Options optionsBounds = new BitmapFactory.Options();
            optionsBounds.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(
                    BaseApplication.instance.getContentResolver().openInputStream(uri), null
                    , optionsBounds);
            int h = optionsBounds.outHeight;
            int w = optionsBounds.outWidth;

            int beWidth = w / headImageSize;
            int beHeight = h / headImageSize;
            // The sample size is the mean of the width and height ratios, using integer division.
            // For example, 600x400 with a size of 200 gives (3 + 2) / 2 = 2; an image smaller than
            // the head size gives 0, which the decoder treats as no scaling.
            int be = (beWidth + beHeight) / 2;

            // 真正解码
            BitmapFactory.Options optionsPixels = new BitmapFactory.Options();
            optionsPixels.inJustDecodeBounds = false;
            optionsPixels.inSampleSize = be;  // 设置缩放比例
            Bitmap bitmapImg = BitmapFactory.decodeStream
                    (BaseApplication.instance.getContentResolver().openInputStream(uri), null, optionsPixels);

            // The bitmap is saved before the null check, so a failed decode also reaches
            // saveBitmap.
            BitmapUtils.saveBitmap(bitmapImg);

            if (bitmapImg != null) {
                if (NetworkUtils.isNetworkAvailable()) {
                    // Edit type 4 matches the head branch in refreshByEditType, which reloads the
                    // image and notifies editInfoCallback.
                    EditInfoSender.send(4, null);
                } else {
                    hostActivity.showFeatureUnavailable();
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * The same editor serves several fields; type 1 is the nickname, 3 the student number and 4
     * the student name, which are the types onNickNameMod accepts.
     */
    private void showNickNameEditor(String content, int type) {
        ModifyNickNameFragment.newInstance(content, type)
                .show(fragmentManager, "frag_mod_nick_name");
    }

    /**
     * Starts from the stored birthday; the pick comes back as a DatePickedEvent of type 1.
     */
    private void showBirthdayPicker() {
        DatePickerDialogFragment.newInstance(BaseApplication.instance.userInfo.birthday, 1)
                .show(fragmentManager, "frag_date_picker");
    }

    private void bindViews(View rootView) {
        titleBar = rootView.findViewById(R.id.pft_edit_info);
        modifyPasswordLayout = rootView.findViewById(R.id.rl_edit_info_modify_password);

        headLayout = rootView.findViewById(R.id.rl_edit_info_head);
        headImage = rootView.findViewById(R.id.iv_edit_info_head);

        accountLayout = rootView.findViewById(R.id.rl_edit_info_account);
        accountText = rootView.findViewById(R.id.tv_edit_info_account);

        birthdayLayout = rootView.findViewById(R.id.rl_edit_info_birthday);
        birthdayText = rootView.findViewById(R.id.tv_edit_info_birthday);

        provinceLayout = rootView.findViewById(R.id.rl_edit_info_province);
        provinceText = rootView.findViewById(R.id.tv_edit_info_province);

        genderLayout = rootView.findViewById(R.id.rl_edit_info_gender);
        genderText = rootView.findViewById(R.id.tv_edit_info_gender);

        nickNameLayout = rootView.findViewById(R.id.rl_edit_info_nick_name);
        nickNameText = rootView.findViewById(R.id.tv_edit_info_nick_name);

        stuNumLayout = rootView.findViewById(R.id.rl_edit_info_stu_num);
        stuNumText = rootView.findViewById(R.id.tv_edit_info_stu_num);

        stuNameLayout = rootView.findViewById(R.id.rl_edit_info_stu_name);
        stuNameText = rootView.findViewById(R.id.tv_edit_info_stu_name);
    }

    private void showGenderPicker() {
        GenderPickerDialog.newInstance(1)
                .show(fragmentManager, "frag_gender_picker");
    }

    private void showModifyPasswordPage() {
        ModifyPasswordFragment.newInstance()
                .show(fragmentManager, "frag_mod_pwd");
    }

    private void showProvincePicker() {
        ProvincePickerDialog.newInstance(1)
                .show(fragmentManager, "frag_province_picker");
    }

    private void showEditFailToast() {
        hostActivity.showToastRes(R.string.sts_15002);
    }

    /**
     * Redraws only the row for the given edit type and then shows the success toast; if the user
     * info is null, nothing is redrawn and no toast is shown.
     */
    private void refreshByEditType(int type) {
        UserInfo userInfo = BaseApplication.instance.userInfo;
        if (userInfo != null) {
            // Types 3 and 4 call editInfoCallback without a null check, so setEditInfoCallback
            // must be called before such an edit completes.
            if (type == 4) {
                loadHeadImage();
                editInfoCallback.onHeadUpdated();
            } else if (type == 0) {
                if (userInfo.birthday != 0) {
                    ViewUtils.setText(birthdayText, DateFormats.getDateFormat().format(new Date(BaseApplication.instance.userInfo.birthday)));
                } else {
                    birthdayText.setText("");
                }
            } else if (type == 1) {
                int province = userInfo.province;
                if (province <= 0) {
                    ViewUtils.setText(provinceText, "");
                } else {
                    ViewUtils.setText(provinceText, provinceNames[province - 1]);
                }
            } else if (type == 2) {
                int gender = userInfo.gender;
                if (gender == 1) {
                    genderText.setText(getResources().getString(R.string.sts_15010));
                } else if (gender == 2) {
                    genderText.setText(getResources().getString(R.string.sts_15013));
                } else {
                    genderText.setText("");
                }
            } else if (type == 5 || type == 6) {
                showStuNum();
                showStuName();
                removeNickNameFragment();
            } else if (type == 3) {
                String nickName = userInfo.nickName;
                if (nickName != null) {
                    nickNameText.setText(nickName);
                }
                // The editor is closed only after its value is saved, so a failed save leaves it
                // open.
                removeNickNameFragment();
                editInfoCallback.onUserInfoUpdated();
            }

            hostActivity.showToastRes(R.string.sts_15001);
        }
    }

    /**
     * Asks for both storage permissions before opening the gallery; the rationale prompt is
     * handled by the host activity, and a denial only shows a toast.
     */
    @Override
    public void onPickFromGallery() {
        AndPermission.with(this)
                .runtime()
                .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .rationale((context, data, executor) -> hostActivity.requestPermission(R.string.sd_request, context, data, executor))
                .onGranted(data -> openGalleryForHead())
                .onDenied(data -> hostActivity.showToastRes(R.string.sd_deny))
                .start();
    }

    /**
     * Loads the image for this user with the library's default options; it does nothing while the
     * user info is null.
     */
    public void loadHeadImage() {
        if (BaseApplication.instance.userInfo != null) {
            String imageUrl = ImageHelper.getUserHtmlUrl();
            ImageHelper.loadFragmentImage(ImageLoadOptions.getDefault(), this, headImage, imageUrl);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_edit_info, container, false);

        // The views must be bound first, because the listener, refresh and image steps all use the
        // view fields.
        bindViews(rootView);

        bindClickListeners();

        refreshUserInfo();

        // This runs after the views exist, so a head dialog kept from a previous view reports to
        // this instance.
        attachHeadPickerCallback();

        loadHeadImage();

        // Consumes every touch on the root, so taps on blank areas are not passed to views beneath
        // this screen.
        rootView.setOnTouchListener((v, event) -> true);

        // Registered here and unregistered in onDestroyView, so events are only delivered while the view
        // exists.
        EventBus.getDefault().register(this);

        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful picker result is handled; the cut path is read because both picker
        // paths crop.
        if (resultCode == Activity.RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST) {
            List<LocalMedia> mediaList = PictureSelector.obtainMultipleResult(data);

            // An empty selection is ignored, and only the first item is used since selection is
            // single.
            if (!mediaList.isEmpty()) {
                String path = mediaList.get(0).getCutPath();
                Uri uri = Uri.fromFile(new File(path));
                decodeHeadBitmap(uri);
            }
        }
    }

    public void setEditInfoCallback(EditInfoCallback editInfoCallback) {
        this.editInfoCallback = editInfoCallback;
    }

    public void setProfileCallback(FragmentCallback profileCallback) {
        this.profileCallback = profileCallback;
    }

    @Override
    protected void onAttachContext(Context context) {
        // The host must be a BaseAppActivity; onCreate uses this reference for the fragment
        // manager and resources.
        hostActivity = (BaseAppActivity) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestTag = EditInfoFragment.class.getSimpleName() + System.currentTimeMillis();

        // Dialogs are shown through the activity's fragment manager, which is also where the tag
        // lookups in removeNickNameFragment and attachHeadPickerCallback search.
        fragmentManager = hostActivity.getSupportFragmentManager();
        headImageSize = hostActivity.getResources().getDimensionPixelSize(R.dimen.personal_iv_user_head_size);
        provinceNames = hostActivity.getResources().getStringArray(R.array.province);

        // The receiver lives from creation until onDestroy, which unregisters it and cancels pending
        // requests before the base teardown.
        registerEditReceiver();
    }

    /**
     * Asks for the camera permission before opening the camera; a denial only shows a toast.
     */
    @Override
    public void onTakePhoto() {
        AndPermission.with(this)
                .runtime()
                .permission(Manifest.permission.CAMERA)
                .rationale((context, data, executor) -> hostActivity.requestPermission(R.string.cam_request, context, data, executor))
                .onGranted(data -> openCameraForHead())
                .onDenied(data -> hostActivity.showToastRes(R.string.cam_deny))
                .start();
    }

    /**
     * Told about nickname and head updates after they succeed; implemented by the host of this
     * screen.
     */
    public interface EditInfoCallback {
        void onUserInfoUpdated();

        void onHeadUpdated();
    }

    @Override
    public void onDestroy() {
        // The receiver is removed and this tag's requests are cancelled before the base teardown,
        // so no late result reaches a destroyed fragment.
        BroadcastHelper.unregisterReceiver(editInfoReceiver);

        BaseApplication.instance.cancelRequestByTag(requestTag);

        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Nothing happens while there is no user info; user type 2 cannot edit at all, and rapid
        // repeat taps are dropped.
        UserInfo userInfo = BaseApplication.instance.userInfo;
        if (userInfo != null) {
            if (userInfo.type == 2) return;

            if (ClickGuard.isFastClick()) return;

            switch (v.getId()) {
                // 昵称
                case R.id.rl_edit_info_nick_name:
                    showNickNameEditor(BaseApplication.instance.userInfo.nickName, 1);
                    break;

                // 出生日期
                case R.id.rl_edit_info_birthday:
                    showBirthdayPicker();
                    break;

                // 性别
                case R.id.rl_edit_info_gender:
                    showGenderPicker();
                    break;

                // 省
                case R.id.rl_edit_info_province:
                    showProvincePicker();
                    break;

                // 修改密码
                case R.id.rl_edit_info_modify_password:
                    showModifyPasswordPage();
                    break;
                // 头像
                case R.id.rl_edit_info_head:
                    showHeadPicker();
                    break;

                //补充信息
                case R.id.rl_edit_info_account:
                    // Reached only when refreshUserInfo left the account row clickable, which it
                    // does only for the binding prompt.
                    hostActivity.showLoginFromStart();
                    break;

                // The student fields reuse the nickname editor with types 3 and 4.
                case R.id.rl_edit_info_stu_num:
                    showNickNameEditor(BaseApplication.instance.userInfo.studentNumber, 3);
                    break;
                case R.id.rl_edit_info_stu_name:
                    showNickNameEditor(BaseApplication.instance.userInfo.studentName, 4);
                    break;
            }
        }
    }

    // Title: 时间选择
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDatePicked(DatePickedEvent event) {
        // Only type 1 picks, the ones this screen opened, are sent; without a network the host
        // shows its unavailable notice.
        if (event.type == 1) {
            if (NetworkUtils.isNetworkAvailable()) {
                EditInfoSender.send(0, event.date);
            } else {
                hostActivity.showFeatureUnavailable();
            }
        }
    }

    // Title: 性别选择
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGenderPicked(IntPair event) {
        // The second value carries the request type and the first the chosen gender, sent as edit
        // type 2.
        if (event.second == 1) {
            if (NetworkUtils.isNetworkAvailable()) {
                EditInfoSender.send(2, Integer.valueOf(event.first));
            } else {
                hostActivity.showFeatureUnavailable();
            }
        }
    }

    // Title: 昵称选择
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNickNameMod(NickNameModEvent event) {
        // Accepts the three editor types this screen opens and passes on the edit type carried by
        // the event unchanged.
        if (event.type == 1 || event.type == 3 || event.type == 4) {
            if (NetworkUtils.isNetworkAvailable()) {
                EditInfoSender.send(event.editType, event.value);
            } else {
                hostActivity.showFeatureUnavailable();
            }
        }
    }

    // Title: 省市选择
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProvincePicked(ProvincePickEvent event) {
        if (event.type == 1) {
            // Turns the picked name back into a 1-based code by searching the names. For example,
            // a match at index 4 sends 5; a name that is not found sends 0.
            int code = 0;
            for (int i = 0; i < provinceNames.length; i++) {
                if (event.provinceName.equals(provinceNames[i])) {
                    code = i + 1;
                    break;
                }
            }

            if (NetworkUtils.isNetworkAvailable()) {
                EditInfoSender.send(1, Integer.valueOf(code));
            } else {
                hostActivity.showFeatureUnavailable();
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Matches the register call in onCreateView, so picker events are not delivered while the
        // view is gone.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        // Cleared so the activity is not held after detaching; it is set again in onAttachContext.
        hostActivity = null;

        super.onDetach();
    }

    /**
     * Acts only on broadcasts with worker flag 50, the flag this screen's edit results use.
     */
    class EditInfoReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action != null) {
                int flag = intent.getIntExtra("KEY_WORKER_FLAG", -1);
                switch (action) {
                    case "edit_info_fail":
                        // A failure with another flag, or with no flag (-1), is ignored.
                        if (flag == 50) {
                            showEditFailToast();
                        }
                        break;
                    case "edit_info_success":
                        ApiResponse response = (ApiResponse) intent.getSerializableExtra("KEY_WORKER_DATA");
                        switch (flag) {
                            case 50:
                                int newFlag = intent.getIntExtra("KEY_WORKER_DATA_2", -1);
                                // Success needs response code 1 and an edit type in
                                // KEY_WORKER_DATA_2. For example, code 1 with type 2 redraws the
                                // gender row, code 1 with -1 does nothing, and any other code
                                // shows the failure toast.
                                if (response.code == 1) {
                                    if (newFlag != -1) {
                                        refreshByEditType(newFlag);
                                    }
                                } else {
                                    showEditFailToast();
                                }
                                break;
                        }
                        break;
                }
            }
        }
    }
}
