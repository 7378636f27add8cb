/*
 * Builds a configurable top bar: it inflates its buttons into itself, reads from the layout's
 * styled attributes which ones show, and sets icons and background from app-wide state in
 * BaseApplication. Every click goes to one TitleBarListener, chosen by view id, and is dropped
 * while no listener is set. After construction, pages reshape the bar through the public methods:
 * switching themes, showing or hiding single buttons, and changing the title text and image. These
 * calls act on the current state and can come in any order.
 */
package com.bravano.vvportal.customview.commontitlebar;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.Styleables;
import com.bravano.vvportal.common.CommonUtils;
import com.bravano.vvportal.device.DeviceUtil;
import com.bravano.vvportal.util.ViewUtils;
import com.bravano.vvportal.baby.model.BabyInfo;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

public class SuperTitleBar extends RelativeLayout implements View.OnClickListener {

    //返回按钮
    private ImageView returnButton;
    /**
     * Left padding in pixels, read as a dimension and applied only to the return button's left
     * side in setupViews.
     */
    private float returnPadding;
    //菜单按钮
    private ImageView menuButton;
    //右侧二维码按钮
    private ImageView scanButton;
    //搜索
    private ImageView searchButton;
    //搜索提示框布局
    private ConstraintLayout searchHintLayout;
    //搜索提示框文字
    private TextView searchHintText;
    //分享
    public ImageView shareButton;
    //消息
    private RelativeLayout msgButton;
    //消息图标
    private ImageView msgIcon;
    //消息红点
    private View msgRedDot;
    //切换
    private ImageView switchButton;
    private ImageView secondChannelButton;
    //标题
    private TextView titleText;
    //默认背景色
    private int defaultBg = getContext().getResources().getColor(R.color.baby_color);
    //监听
    private TitleBarListener listener;
    //是否显示返回按钮
    private boolean showReturn;
    //是否显示菜单按钮
    private boolean showMenu;
    //是否显示标题
    private boolean showTitle;
    //是否显示二维码
    private boolean showScan;
    //是否显示搜索
    private boolean showSearch;
    //是否显示消息
    private boolean showMsg;
    //是否显示切换按钮
    private boolean showSwitch;
    //是否显示分享按钮
    private boolean showShare;
    //是否显示第二栏目
    private boolean showSecondChannel;
    //是否使用品牌背景
    private boolean useBrandBackground;
    /**
     * Null when the attribute is absent, as TypedArray.getString returns; handed to
     * ViewUtils.setText as is.
     */
    private String titleString;
    //返回按钮图片id
    private int returnIcon;

    public SuperTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Order matters: setupViews needs both the flags read here and the views bound below.
        readAttributes(context, attrs);
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, DeviceUtil.getDisplayMetrics());

        bindViews(context);

        setupViews();
    }

    private void bindViews(Context context) {
        // Inflating with this as root attaches the layout's children to the bar itself, so v is
        // the bar.
        View v = LayoutInflater.from(context).inflate(R.layout.layout_super_title_bar, this);

        returnButton = v.findViewById(R.id.btn_super_title_return);
        menuButton = v.findViewById(R.id.btn_super_title_book_set_menu);
        scanButton = v.findViewById(R.id.btn_super_title_scan);
        searchButton = v.findViewById(R.id.btn_super_title_search);
        shareButton = v.findViewById(R.id.btn_super_title_share);
        msgButton = v.findViewById(R.id.btn_super_title_msg);
        msgIcon = v.findViewById(R.id.iv_super_title_msg);
        msgRedDot = v.findViewById(R.id.iv_title_msg_red_dot);
        switchButton = v.findViewById(R.id.btn_super_title_switch);
        secondChannelButton = v.findViewById(R.id.btn_super_title_second_channel);
        titleText = v.findViewById(R.id.tv_common_title);
        searchHintLayout = v.findViewById(R.id.cl_stb_search_hint);
        searchHintText = v.findViewById(R.id.tv_stb_search_hint);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // Each index reads one attribute of Styleables.SuperTitleBar into the field it sets. Every
        // flag defaults to false, so a layout shows only the buttons it asks for, and the array is
        // recycled once read.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, Styleables.SuperTitleBar);
        showReturn = typedArray.getBoolean(7, false);
        returnPadding = typedArray.getDimension(6, 0);
        showMenu = typedArray.getBoolean(3, false);
        showTitle = typedArray.getBoolean(14, false);
        showScan = typedArray.getBoolean(8, false);
        showSearch = typedArray.getBoolean(9, false);
        showShare = typedArray.getBoolean(11, false);
        showMsg = typedArray.getBoolean(4, false);
        showSwitch = typedArray.getBoolean(12, false);
        showSecondChannel = typedArray.getBoolean(10, false);
        useBrandBackground = typedArray.getBoolean(1, false);
        titleString = typedArray.getString(13);
        //返回按钮图片id
        returnIcon = typedArray.getResourceId(5, R.mipmap.btn_return_dark);
        typedArray.recycle();
    }

    private void setViewVisible(View view, boolean show) {
        // GONE rather than INVISIBLE, so hidden buttons take no room in the bar.
        view.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void updateMsgIcon() {
        // Dark and colourful themes get the light icon, every other theme the dark one;
        // updateScanIcon follows the same rule.
        if (CommonUtils.isDarkTheme() || CommonUtils.isColorfulTheme()) {
            msgIcon.setImageResource(R.mipmap.btn_title_msg_light);
        } else {
            msgIcon.setImageResource(R.mipmap.btn_title_msg_dark);
        }
    }

    private void updateReturnIcon() {
        returnButton.setImageResource(returnIcon);
    }

    private void updateScanIcon() {
        if (CommonUtils.isDarkTheme() || CommonUtils.isColorfulTheme()) {
            scanButton.setImageResource(R.mipmap.btn_scan_light);
        } else {
            scanButton.setImageResource(R.mipmap.btn_scan_dark);
        }
    }

    private void setupViews() {
        // The search hint box is not touched here and keeps the layout's visibility until
        // setSearchMode.
        setViewVisible(this.returnButton, this.showReturn);
        setViewVisible(this.menuButton, this.showMenu);
        setViewVisible(this.scanButton, this.showScan);
        setViewVisible(this.searchButton,this.showSearch);
        setViewVisible(this.msgButton, this.showMsg);
        setViewVisible(this.switchButton, this.showSwitch);
        setViewVisible(this.titleText, this.showTitle);
        setViewVisible(this.shareButton, this.showShare);
        setViewVisible(this.secondChannelButton, this.showSecondChannel);
        this.returnButton.setPadding((int) returnPadding, 0, 0, 0);

        updateReturnIcon();
        updateMsgIcon();
        updateScanIcon();

        ViewUtils.setText(this.titleText, this.titleString);
        
        // Without the attribute the layout's own background stays.
        if (this.useBrandBackground) {
            this.setBackgroundColor(BaseApplication.instance.themeInfo.themeColor);
        }
        
        // Listeners are set on every view, shown or not, so a button made visible later works
        // without more setup.
        this.returnButton.setOnClickListener(this);
        this.menuButton.setOnClickListener(this);
        this.scanButton.setOnClickListener(this);
        this.searchButton.setOnClickListener(this);
        this.switchButton.setOnClickListener(this);
        this.msgButton.setOnClickListener(this);
        this.shareButton.setOnClickListener(this);
        this.searchHintLayout.setOnClickListener(this);
        this.secondChannelButton.setOnClickListener(this);
    }

    private void setBtnMsgVisibility(View v) {
        if (null != v) {
            // Only msgSwitch 1 shows the button and any other value hides it; setBtnScanVisibility
            // does the same with scanSwitch.
            v.setVisibility(BaseApplication.instance.appInfo.msgSwitch == 1 ? View.VISIBLE : View.GONE);
        }
    }

    private void setBtnScanVisibility(View v) {
        if (null != v) {
            v.setVisibility(BaseApplication.instance.appInfo.scanSwitch == 1 ? View.VISIBLE : View.GONE);
        }
    }

    public void hideShareButton() {
        shareButton.setVisibility(View.GONE);
    }

    public void setSearchMode(int mode, String hintText) {
        // Mode 1 shows the plain search icon; any other mode shows the hint box with hintText
        // instead. Both end in onSearchClick.
        if (mode == 1) {
            searchHintLayout.setVisibility(View.GONE);
            searchButton.setVisibility(View.VISIBLE);
        } else {
            searchButton.setVisibility(View.GONE);
            searchHintLayout.setVisibility(View.VISIBLE);
            ViewUtils.setText(searchHintText, hintText);
        }
    }

    public void setShareLight(boolean light) {
        // Also forces the button visible, whatever the layout flag said.
        if (light) {
            this.shareButton.setImageResource(R.mipmap.btn_share_light);
        } else {
            this.shareButton.setImageResource(R.mipmap.btn_share_dark);
        }
        this.shareButton.setVisibility(View.VISIBLE);
    }

    public void setPageStyle(boolean isShowing, int screenPosition) {
        // change color of top bar
        if (isShowing && screenPosition == 0) {
            setBackgroundColor(BaseApplication.instance.themeInfo.themeColor);
        } else {
            setBackgroundColor(Color.TRANSPARENT);
        }
    }

    public void setupTitle(boolean isMp3, int position, int contentState, boolean needChangeIcon) {

        // Non-MP3 content never shows the switch. For MP3 content it shows only at position 0.
        // With needChangeIcon the icon follows contentState, 0 giving the cover icon and any other
        // value the content icon; without it the icon stays as it was.
        if (!isMp3) {
            this.switchButton.setVisibility(View.GONE);
            return;
        }

        if (position == 0) {
            this.switchButton.setVisibility(View.VISIBLE);
        } else {
            this.switchButton.setVisibility(View.GONE);
        }

        if (!needChangeIcon) {
            return;
        }

        if (contentState == 0) {
            this.switchButton.setImageResource(R.mipmap.btn_book_package_switch_cover);
        } else {
            this.switchButton.setImageResource(R.mipmap.btn_book_package_switch_content);
        }

    }

    public void hideScanAndMsg() {
        // INVISIBLE keeps the buttons' room, so the rest of the bar does not shift.
        scanButton.setVisibility(View.INVISIBLE);
        msgButton.setVisibility(View.INVISIBLE);
    }

    public void applyLightTheme() {
        // applyLightTheme and applyDefaultTheme set the same icons and white title and differ only
        // in background: the gradient here, defaultBg there.
        setBackgroundResource(R.drawable.bg_gradient_baby_title);
        returnButton.setImageResource(R.mipmap.btn_return_cube_light);
        searchButton.setImageResource(R.mipmap.viewer_btn_search_title_bar);
        msgIcon.setImageResource(R.mipmap.btn_title_msg_light);
        scanButton.setImageResource(R.mipmap.btn_scan_light);
        shareButton.setImageResource(R.mipmap.btn_share_light);
        setTitleTextColor(Color.WHITE);
    }

    public void applyDefaultTheme() {
        setBackgroundColor(defaultBg);
        returnButton.setImageResource(R.mipmap.btn_return_cube_light);
        searchButton.setImageResource(R.mipmap.viewer_btn_search_title_bar);
        msgIcon.setImageResource(R.mipmap.btn_title_msg_light);
        scanButton.setImageResource(R.mipmap.btn_scan_light);
        shareButton.setImageResource(R.mipmap.btn_share_light);
        setTitleTextColor(Color.WHITE);
    }

    public void showBookSetTitle() {
        // Here the app configuration, not the layout flags, decides these two buttons.
        setBtnScanVisibility(scanButton);
        setBtnMsgVisibility(msgButton);
    }

    public void switchPackagePageOn() {
        switchButton.setImageResource(R.mipmap.btn_book_package_switch_content);
    }

    public void switchPackagePageOff() {
        switchButton.setImageResource(R.mipmap.btn_book_package_switch_cover);
    }

    @Override
    public void onClick(View v) {

        // With no listener every click is ignored.
        if (listener == null) {
            return;
        }

        int id = v.getId();
        switch (id) {
            //点击返回
            case R.id.btn_super_title_return:
                listener.onReturnClick();
                break;
            case R.id.btn_super_title_book_set_menu:
                listener.onMenuClick();
                break;
            case R.id.btn_super_title_scan:
                listener.onScanClick();
                break;
            // The hint box and the search icon share one callback.
            case R.id.cl_stb_search_hint:
            case R.id.btn_super_title_search:
                listener.onSearchClick();
                break;
            case R.id.btn_super_title_switch:
                listener.onSwitchClick();
                break;
            case R.id.btn_super_title_msg:
                listener.onMsgClick();
                break;
            case R.id.btn_super_title_share:
                listener.onShareClick();
                break;
            case R.id.btn_super_title_second_channel:
                listener.onSecondChannelClick();
                break;
            default:
                break;
        }
    }

    public void setBtnMenuImgRes(int resId) {
        menuButton.setImageResource(resId);
    }

    public void setBtnMenuVisible(int visibility) {
        menuButton.setVisibility(visibility);
    }

    public void setBtnSearchClickable(boolean clickable) {
        searchButton.setClickable(clickable);
    }

    public void setBtnSecondChannel(int couldShow) {
        if (couldShow == 1) {
            secondChannelButton.setVisibility(VISIBLE);
        } else {
            secondChannelButton.setVisibility(GONE);
        }
    }

    /**
     * 设置消息红点可见性
     *
     * @param visibility 可见性
     */
    public void setRedDotVisible(int visibility) {
        msgRedDot.setVisibility(visibility);
    }


    public void setTVMsgCount(int count) {
        // Only zero against non-zero matters: count 3 shows the dot when msgSwitch is 1 and hides
        // it when msgSwitch is 0.
        if (BaseApplication.instance.appInfo.msgSwitch == 1 && count != 0) {
            setRedDotVisible(View.VISIBLE);
        } else {
            setRedDotVisible(View.GONE);
        }
    }

    public void hideReturnButton() {
        returnButton.setVisibility(View.GONE);
    }

    /** The personal page has its own header: the bar keeps no scan or message button over it. */
    public void showPersonalTitle() {
        hideScanAndMsg();
    }

    /** Shows or hides the share button, whatever the layout asked for. */
    public void showShareButton(boolean show) {
        setViewVisible(shareButton, show);
    }

    /**
     * The title look a book asks for on its detail page (Book.titleStyle 1): light icons and a
     * white title on the gradient; showShare tells whether this bar offers the share button.
     */
    public void setupTitleButtons(boolean showShare) {
        applyLightTheme();
        setViewVisible(shareButton, showShare);
    }

    /** The default detail look, with the share button the layout asked for. */
    public void setupTitleButtons() {
        applyDefaultTheme();
        // Unlike the other overload, this one falls back to the layout's share flag.
        setViewVisible(shareButton, showShare);
    }

    /** The app's own configuration is known: the bar shows in the app's theme colour. */
    public void showWithAppStyle() {
        setBackgroundColor(BaseApplication.instance.themeInfo.themeColor);
        setVisibility(VISIBLE);
    }

    /** In the baby app the title names the signed-in user's baby, once its profile is set up. */
    public void showBabyInfo() {
        BabyInfo baby = BaseApplication.instance.babyProfile;
        // With no valid profile or an empty name the title is left as it was.
        if (baby != null && baby.isValid() && !TextUtils.isEmpty(baby.name)) {
            ViewUtils.setText(titleText, baby.name);
            titleText.setVisibility(VISIBLE);
        }
    }

    /** Drops what earlier content put on the bar: the title, its image and the second channel button. */
    public void resetViews() {
        // The cast picks the String overload of ViewUtils.setText for the null argument.
        ViewUtils.setText(titleText, (String) null);
        titleText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        secondChannelButton.setVisibility(GONE);
    }

    /**
     * The app's title: its text, and its image (a URL) in front of the text. Either may be empty;
     * the title shows when one of them is set.
     */
    public void setTitleContent(String text, String imageUrl) {
        ViewUtils.setText(titleText, text);
        boolean hasImage = !TextUtils.isEmpty(imageUrl);
        setViewVisible(titleText, hasImage || !TextUtils.isEmpty(text));
        if (hasImage) {
            // Glide loads the image asynchronously into the title's left compound drawable;
            // onLoadCleared removes it when Glide clears the request, so a released drawable does
            // not stay on screen.
            Glide.with(getContext()).load(imageUrl).into(new CustomTarget<Drawable>() {
                @Override
                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                    titleText.setCompoundDrawablesWithIntrinsicBounds(resource, null, null, null);
                }

                @Override
                public void onLoadCleared(Drawable placeholder) {
                    titleText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }
            });
        }
    }

    public void setTitle(String title) {
        // Unlike setTitleContent, this leaves the title's visibility and image untouched.
        ViewUtils.setText(titleText, title);
    }

    public void setTitleBg(int color) {
        setBackgroundColor(color);
    }

    public void setTitleClickListener(TitleBarListener listener) {
        // May be null; onClick then ignores every click.
        this.listener = listener;
    }

    public void setTitleTextColor(int color) {
        titleText.setTextColor(color);
    }
}
