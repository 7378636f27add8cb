/*
 * Connects CourseDetailFragment to its layout. The constructor looks up each view by id in the
 * given root, casts it to the field's type and assigns it to the fragment. It attaches debounced
 * click listeners to four of those views, which call the fragment's click handlers. It keeps the
 * fragment and those four views so that unbind can null every bound field and remove the
 * listeners; unbind may run only once.
 */
package com.bravano.vvportal.course.ui;

import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.android.volley.toolbox.NetworkImageView;
import com.flyco.tablayout.SlidingTabLayout;
import com.bravano.aFUEa02.R;
import com.bravano.vvportal.customview.RoundRectProgressBar;
import com.bravano.vvportal.customview.StickyHeaderLayout;
import com.bravano.vvportal.customview.commontitlebar.SuperTitleBar;

public class CourseDetailFragment_ViewBinding implements Unbinder {

    /**
     * Nulled by the first unbind, and that null is what makes a second unbind throw.
     */
    private CourseDetailFragment target;

    /**
     * The four clickable views are kept apart from the fragment's fields because unbind nulls
     * those fields before it removes the listeners.
     */
    private View btnLeftView;
    private View btnRightView;
    private View btnFavView;
    private View btnVipView;

    public CourseDetailFragment_ViewBinding(final CourseDetailFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType fails, naming the quoted field, when the id is missing or the
        // view has another type, so the layout must contain every id bound here.
        target.stb = Utils.findRequiredViewAsType(source, R.id.stb_course_detail, "field 'stb'", SuperTitleBar.class);
        target.nsll = Utils.findRequiredViewAsType(source, R.id.ns_layout_course_detail, "field 'nsll'", StickyHeaderLayout.class);

        target.bgStb = Utils.findRequiredViewAsType(source, R.id.view_course_detail_title_bg, "field 'bgStb'", SuperTitleBar.class);
        View view;

        //left button
        view = Utils.findRequiredView(source, R.id.btn_course_detail_left, "field 'btnLeft' and method 'onLeftBtnClick'");
        // Lookup and cast are split so the same view can also be kept in btnLeftView for listener
        // removal.
        target.btnLeft = Utils.castView(view, R.id.btn_course_detail_left, "field 'btnLeft'", TextView.class);
        btnLeftView = view;
        // DebouncingOnClickListener drops clicks that arrive before the previous one has been
        // handled; onLeftBtnClick adds its own ClickGuard check on top.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onLeftBtnClick();
            }
        });
        //right button
        view = Utils.findRequiredView(source, R.id.btn_course_detail_right, "field 'btnRight' and method 'onRightBtnClick'");
        target.btnRight = Utils.castView(view, R.id.btn_course_detail_right, "field 'btnRight'", TextView.class);
        btnRightView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onRightBtnClick();
            }
        });

        //cover
        target.ivCover = Utils.findRequiredViewAsType(source, R.id.iv_course_detail_cover, "field 'ivCover'", NetworkImageView.class);
        //book name
        target.tvBookName = Utils.findRequiredViewAsType(source, R.id.tv_course_detail_book_name, "field 'tvBookName'", TextView.class);
        //sale amount
        target.tvCustomSaleCount = Utils.findRequiredViewAsType(source, R.id.tv_course_detail_custom_sale_count, "field 'tvCustomSaleCount'", TextView.class);
        //record progress
        target.tvRecordPro = Utils.findRequiredViewAsType(source, R.id.tv_book_detail_record_pro, "field 'tvRecordPro'", TextView.class);
        target.rrpbRecordPro = Utils.findRequiredViewAsType(source, R.id.rrpb_book_detail_record_pro, "field 'rrpbRecordPro'", RoundRectProgressBar.class);

        //fav
        view = Utils.findRequiredView(source, R.id.btn_course_detail_fav, "field 'btnFav' and method 'onFavClick'");
        // btnFav is declared as a plain View, so the view found by id is assigned without a cast.
        target.btnFav = view;
        btnFavView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onFavClick();
            }
        });

        //custom1
        target.tvCustom1 = Utils.findRequiredViewAsType(source, R.id.tv_course_detail_custom_1, "field 'tvCustom1'", TextView.class);
        //custom2
        target.tvCustom2 = Utils.findRequiredViewAsType(source, R.id.tv_course_detail_custom_2, "field 'tvCustom2'", TextView.class);
        //custom3
        target.tvCustom3 = Utils.findRequiredViewAsType(source, R.id.tv_course_detail_custom_3, "field 'tvCustom3'", TextView.class);
        //custom4
        target.tvCustom4 = Utils.findRequiredViewAsType(source, R.id.tv_course_detail_custom_4, "field 'tvCustom4'", TextView.class);
        //old price
        target.tvOriPrice = Utils.findRequiredViewAsType(source, R.id.tv_course_detail_ori_price, "field 'tvOriPrice'", TextView.class);
        //cur price
        target.tvCurPrice = Utils.findRequiredViewAsType(source, R.id.tv_course_detail_cur_price, "field 'tvCurPrice'", TextView.class);

        //tab layout
        target.tabLayout = Utils.findRequiredViewAsType(source, R.id.stl_course_detail, "field 'tabLayout'", SlidingTabLayout.class);
        //view pager
        target.viewPager = Utils.findRequiredViewAsType(source, R.id.pager_course_detail, "field 'viewPager'", ViewPager.class);

        //vip button
        view = Utils.findRequiredView(source, R.id.btn_course_detail_vip, "field 'btnVip' and method 'onVipClick'");
        // btnVip is also a plain View; its click opens the VIP centre through onVipClick.
        target.btnVip = view;
        btnVipView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onVipClick();
            }
        });

        //vip bot button
        target.btnVipBot = Utils.findRequiredView(source, R.id.bot_view_course_detail, "field 'btnVipBot'");
    }

    @Override
    public void unbind() {
        // Copies the target and clears the field before anything else, so a repeated call sees
        // null and throws.
        CourseDetailFragment _target = target;
        if (_target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;

        // After these assignments every bound field on the fragment is null, and fragment code
        // reading a view after onDestroyView gets a NullPointerException.
        _target.stb = null;
        _target.nsll = null;

        _target.bgStb = null;
        _target.btnLeft = null;
        _target.btnRight = null;
        _target.ivCover = null;
        _target.tvBookName = null;
        _target.tvCustomSaleCount = null;
        _target.tvRecordPro = null;
        _target.rrpbRecordPro = null;
        _target.btnFav = null;
        _target.tvCustom1 = null;
        _target.tvCustom2 = null;
        _target.tvCustom3 = null;
        _target.tvCustom4 = null;
        _target.tvOriPrice = null;
        _target.tvCurPrice = null;
        _target.tabLayout = null;
        _target.viewPager = null;
        _target.btnVip = null;
        _target.btnVipBot = null;

        // Removing each listener drops the reference to the fragment that the listener holds
        // through target.
        btnLeftView.setOnClickListener(null);
        btnLeftView = null;

        btnRightView.setOnClickListener(null);
        btnRightView = null;

        btnFavView.setOnClickListener(null);
        btnFavView = null;

        btnVipView.setOnClickListener(null);
        btnVipView = null;
    }
}
