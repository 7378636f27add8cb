/*
 * Bottom navigation bar with four tabs (recommend, discover, bookshelf, personal), each an icon
 * plus a label. The constructor inflates the layout, looks up the views and colors, and resets
 * every tab to its unselected look. It then sets the labels and routes clicks on the four tab
 * buttons to one listener. The host calls the select methods to move the highlight. currentTab
 * holds the selected index (0 recommend, 1 discover, 2 bookshelf, 3 personal), and each select
 * method restores the old tab's unselected look before highlighting the new one. A baby-app flag
 * read from BaseApplication chooses an alternate icon set, highlight color and labels.
 */
package com.bravano.vvportal.customview;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.percentlayout.widget.PercentLayoutHelper;
import androidx.percentlayout.widget.PercentRelativeLayout;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.device.DeviceUtil;
import com.bravano.vvportal.common.CommonUtils;
import com.bravano.vvportal.preference.AppSettings;

public class BookStoreBottomBar extends PercentRelativeLayout implements View.OnClickListener {
    /**
     * Index of the highlighted tab. It starts at 0 even though construction leaves every tab
     * unselected.
     */
    public int currentTab;

    public ImageView ivRecommend;
    public ImageView ivPersonal;
    public ImageView ivDiscover;
    public ImageView ivBookshelf;

    private TextView tvRecommend;
    private TextView tvPersonal;
    private TextView tvDiscover;
    private TextView tvBookshelf;

    /**
     * Label colors: colorTabSelected highlights in the normal app, colorBaby highlights in the
     * baby app, and colorTabDefault marks unselected tabs in both.
     */
    private int colorTabSelected;
    private int colorBaby;

    private int colorTabDefault;

    private View btnRecommend;
    private View btnDiscover;
    private View btnBookshelf;
    private View btnPersonal;
    private View redDotView;

    private OnBottomBarClickListener bottomBarClickListener;

    public interface OnBottomBarClickListener {
        void onTabClick(int id);
    }

    public BookStoreBottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflating with this as root attaches the layout's views as children, so the lookups
        // below search this bar.
        View view = View.inflate(context, R.layout.layout_bottom_bar, this);
        initViews(view);
        initTabs();
        setClickListeners();
    }

    private void initViews(View v) {
        ivRecommend = (ImageView) v.findViewById(R.id.iv_recommend);
        ivDiscover = (ImageView) v.findViewById(R.id.iv_discover);
        ivBookshelf = (ImageView) v.findViewById(R.id.iv_bookshelf);
        ivPersonal = (ImageView) v.findViewById(R.id.iv_personal);
        tvRecommend = (TextView) v.findViewById(R.id.tv_recommend);
        tvDiscover = (TextView) v.findViewById(R.id.tv_discover);
        tvBookshelf = (TextView) v.findViewById(R.id.tv_bookshelf);
        tvPersonal = (TextView) v.findViewById(R.id.tv_personal);
        btnRecommend = v.findViewById(R.id.btn_recommend);
        wrapLayout = v.findViewById(R.id.wrap_rl);
        btnDiscover = v.findViewById(R.id.btn_discover);
        btnBookshelf = v.findViewById(R.id.btn_bookshelf);
        btnPersonal = v.findViewById(R.id.btn_personal);

        redDotView = v.findViewById(R.id.iv_bot_red_dot);

        // Colors are resolved through the application's resources, not the context passed to the
        // constructor.
        colorTabSelected = BaseApplication.instance.getResources().getColor(R.color.bottom_grey_selected);
        colorBaby = BaseApplication.instance.getResources().getColor(R.color.baby_color);
        colorTabDefault = BaseApplication.instance.getResources().getColor(R.color.c_b2b2b2);
    }

    private void initTabs() {
        setRecommendDefault();
        setBookshelfDefault();
        setPersonalDefault();
        setDiscoverDefault();
        // When discover is hidden, its button is removed from layout with GONE, and
        // updateWrapLayout narrows the tab container to match.
        if (CommonUtils.isDiscoverHidden()) {
            btnDiscover.setVisibility(View.GONE);
        } else {
            btnDiscover.setVisibility(View.VISIBLE);
        }
        updateWrapLayout();

        // In the baby app the first two labels come from string resources; otherwise they come
        // from titles stored in AppSettings.
        if (BaseApplication.instance.appInfo.isBabyApp()) {
            tvRecommend.setText(R.string.main_page);
            tvDiscover.setText(R.string.get_knowledge);
        } else {
            tvRecommend.setText(AppSettings.getRecommendTitle());
            tvDiscover.setText(AppSettings.getDiscoverTitle());
        }
        // The bookshelf label is the title that BaseApplication read from its setting at start.
        tvBookshelf.setText(BaseApplication.instance.bookshelfTitle);
        tvPersonal.setText(AppSettings.getPersonalTitle());
    }

    private void setBookshelfDefault() {
        if (BaseApplication.instance.appInfo.isBabyApp()) {
            ivBookshelf.setImageResource(R.mipmap.ic_baby_bot_bs_def);
        } else {
            ivBookshelf.setImageResource(R.mipmap.ic_bookshelf);
        }
        tvBookshelf.setTextColor(colorTabDefault);
    }

    /**
     * Selected looks differ by variant in both icon and text color, while the unselected look
     * always uses colorTabDefault.
     */
    private void setBookshelfSelected() {
        if (BaseApplication.instance.appInfo.isBabyApp()) {
            ivBookshelf.setImageResource(R.mipmap.ic_baby_bot_bs);
            tvBookshelf.setTextColor(colorBaby);
        } else {
            ivBookshelf.setImageResource(R.mipmap.ic_bookshelf_selected);
            tvBookshelf.setTextColor(colorTabSelected);
        }
    }

    private void setDiscoverDefault() {
        if (BaseApplication.instance.appInfo.isBabyApp()) {
            ivDiscover.setImageResource(R.mipmap.ic_baby_bot_dis_def);
        } else {
            ivDiscover.setImageResource(R.mipmap.ic_discover);
        }
        tvDiscover.setTextColor(colorTabDefault);
    }

    private void setDiscoverSelected() {
        if (BaseApplication.instance.appInfo.isBabyApp()) {
            ivDiscover.setImageResource(R.mipmap.ic_baby_bot_dis);
            tvDiscover.setTextColor(colorBaby);
        } else {
            ivDiscover.setImageResource(R.mipmap.ic_discover_selected);
            tvDiscover.setTextColor(colorTabSelected);
        }
    }

    private void setPersonalDefault() {
        if (BaseApplication.instance.appInfo.isBabyApp()) {
            ivPersonal.setImageResource(R.mipmap.ic_baby_bot_per_def);
        } else {
            ivPersonal.setImageResource(R.mipmap.ic_personal);
        }
        tvPersonal.setTextColor(colorTabDefault);
    }

    private void setPersonalSelected() {
        if (BaseApplication.instance.appInfo.isBabyApp()) {
            ivPersonal.setImageResource(R.mipmap.ic_baby_bot_per);
            tvPersonal.setTextColor(colorBaby);
        } else {
            ivPersonal.setImageResource(R.mipmap.ic_personal_selected);
            tvPersonal.setTextColor(colorTabSelected);
        }
    }

    private void setRecommendDefault() {
        if (BaseApplication.instance.appInfo.isBabyApp()) {
            ivRecommend.setImageResource(R.mipmap.ic_baby_bot_rec_def);
        } else {
            ivRecommend.setImageResource(R.mipmap.ic_recommend);
        }
        tvRecommend.setTextColor(colorTabDefault);
    }

    private void setRecommendSelected() {
        if (BaseApplication.instance.appInfo.isBabyApp()) {
            ivRecommend.setImageResource(R.mipmap.ic_baby_bot_rec);
            tvRecommend.setTextColor(colorBaby);
        } else {
            ivRecommend.setImageResource(R.mipmap.ic_recommend_selected);
            tvRecommend.setTextColor(colorTabSelected);
        }
    }

    private void setClickListeners() {
        btnRecommend.setOnClickListener(this);
        btnDiscover.setOnClickListener(this);
        btnBookshelf.setOnClickListener(this);
        btnPersonal.setOnClickListener(this);
    }

    /**
     * A visibility argument of 0 hides the dot with GONE, and any other value shows it. Nothing
     * happens if the layout has no dot view.
     */
    public void setRedDot(int visibility){
        if(redDotView != null){
            redDotView.setVisibility(visibility == 0 ? GONE : VISIBLE);
        }
    }

    public void selectRecommend() {
        // Returns early if recommend is already selected. Because currentTab starts at 0, this
        // returns at once right after construction and leaves recommend unselected.
        if (currentTab == 0) return;
        Resources res = BaseApplication.instance.getResources();
        setCurrentTabDefault(res);
        setRecommendSelected();
        currentTab = 0;
    }

    public void resetToRecommend() {
        // Highlights recommend without the early-return check and without un-highlighting the
        // previous tab. It therefore works on the initial state, where currentTab is already 0 but
        // nothing is highlighted.
        setRecommendSelected();
        currentTab = 0;
    }

    public void selectDiscover() {
        if (currentTab == 1) return;
        Resources res = BaseApplication.instance.getResources();
        setCurrentTabDefault(res);
        setDiscoverSelected();
        currentTab = 1;
    }

    public void selectPersonal() {
        // Personal is index 3 and bookshelf is index 2, matching the cases in setCurrentTabDefault
        // and setCurrentTabSelected.
        if (currentTab == 3) return;
        Resources res = BaseApplication.instance.getResources();
        setCurrentTabDefault(res);
        setPersonalSelected();
        currentTab = 3;
    }

    public void selectBookshelf() {
        if (currentTab == 2) return;
        Resources res = BaseApplication.instance.getResources();
        setCurrentTabDefault(res);
        setBookshelfSelected();
        currentTab = 2;
    }

    /**
     * Sets the container's width percent from device type and discover visibility. Tablets get
     * 0.63 with discover hidden and 0.56 with it shown. Phones get 0.75 hidden and 1 (full width)
     * shown. The values are written into the percent info of the container's existing layout
     * params.
     */
    public void updateWrapLayout(){
        PercentRelativeLayout.LayoutParams layoutParams = (PercentRelativeLayout.LayoutParams) wrapLayout.getLayoutParams();
        PercentLayoutHelper.PercentLayoutInfo info = layoutParams.getPercentLayoutInfo();

        if (DeviceUtil.isTablet()) {
            if(CommonUtils.isDiscoverHidden()){
                info.widthPercent = 0.63f;
            }else {
                info.widthPercent = 0.56f;
            }
        } else {
            if(CommonUtils.isDiscoverHidden()){
                info.widthPercent = 0.75f;
            }else {
                info.widthPercent = 1f;
            }
        }
    }

    /**
     * The tab container resized by updateWrapLayout. It is looked up in initViews alongside the
     * buttons.
     */
    private View wrapLayout;

    @Override
    public void onClick(View view) {
        // Passes the clicked button's view id, so the listener tells tabs apart by layout id
        // rather than by currentTab index. The highlight is not changed here.
        if (bottomBarClickListener != null) {
            bottomBarClickListener.onTabClick(view.getId());
        }
    }

    /**
     * Restores the unselected look of the tab named by currentTab. Values outside 0 to 3 change
     * nothing.
     */
    public void setCurrentTabDefault(Resources res) {
        switch (currentTab) {
            case 0:
                setRecommendDefault();
                break;
            case 1:
                setDiscoverDefault();
                break;
            case 2:
                setBookshelfDefault();
                break;
            case 3:
                setPersonalDefault();
                break;
        }
    }

    /**
     * 设置当前为选中状态
     */
    public void setCurrentTabSelected() {
        // Re-applies the selected look to whichever tab currentTab names, without changing the
        // index or clearing other tabs.
        Resources res = BaseApplication.instance.getResources();
        switch (currentTab) {
            case 0:
                setRecommendSelected();
                break;
            case 1:
                setDiscoverSelected();
                break;
            case 2:
                setBookshelfSelected();
                break;
            case 3:
                setPersonalSelected();
                break;
        }
    }

    public void setOnBottomBarClickListener(OnBottomBarClickListener li) {
        // A null listener is ignored, so an existing listener stays in place.
        if (li != null)
            bottomBarClickListener = li;
    }
}
