/*
 * Connects the search fragment to its layout. The constructor finds each required view by id,
 * stores it in the fragment's field, and attaches click listeners that call the fragment's
 * history-clear, delete, return and advanced handlers. unbind reverses this by nulling every bound
 * field and detaching the four listeners, and it can succeed only once.
 */
package com.bravano.vvportal.microlib.search;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.customview.VVPSlidingTabLayout;

public class MicroLibSearchFragment_ViewBinding implements Unbinder {
    /**
     * Held until unbind; null afterwards marks the bindings as cleared.
     */
    private MicroLibSearchFragment target;

    /**
     * The four clickable views are kept separately so unbind can remove their listeners after the
     * fragment fields are nulled.
     */
    private View viewHistoryClear;

    private View viewDelete;

    private View viewReturn;

    private View viewAdv;

    public MicroLibSearchFragment_ViewBinding(final MicroLibSearchFragment target, View source) {
        this.target = target;

        // Each lookup raises an error naming the field, and the bound method where there is one,
        // when the id is absent from the layout. The typed variant also checks the view's class.
        target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout_micro_lib_search, "field 'tabLayout'", VVPSlidingTabLayout.class);
        target.groupTitle = Utils.findRequiredView(source, R.id.group_micro_lib_search_title, "field 'groupTitle'");
        target.groupHistory = Utils.findRequiredView(source, R.id.group_micro_lib_search_item_history, "field 'groupHistory'");
        target.rvHistory = Utils.findRequiredViewAsType(source,
                R.id.rv_micro_lib_search_item_history,
                "field 'rvHistory'",
                RecyclerView.class);
        target.tvHistoryHint = Utils.findRequiredViewAsType(source, R.id.tv_micro_lib_search_history_hint, "field 'tvHistoryHint'",
                TextView.class);
        View view = Utils.findRequiredView(source, R.id.tv_micro_lib_search_history_clear, "field 'btnHistoryClear' and method 'onHisClear'");
        target.btnHistoryClear = view;
        viewHistoryClear = view;
        // The debouncing listener drops clicks that arrive too soon after another; onDelClick and
        // onBtnReturnClick also check ClickGuard themselves.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onHisClear();
            }
        });
        target.editText = Utils.findRequiredViewAsType(source, R.id.et_micro_lib_search, "field 'editText'", EditText.class);
        view = Utils.findRequiredView(source, R.id.btn_micro_lib_search_delete, "field 'btnDel' and method 'onDelClick'");
        target.btnDel = view;
        viewDelete = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onDelClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_micro_lib_search_return, "field 'btnReturn' and method 'onBtnReturnClick'");
        target.btnReturn = view;
        viewReturn = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBtnReturnClick();
            }
        });
        target.root = Utils.findRequiredViewAsType(source, R.id.root_micro_lib_search, "field 'root'", ViewGroup.class);
        target.viewPager = Utils.findRequiredViewAsType(source, R.id.vp_micro_lib_search, "field 'viewPager'", ViewPager.class);
        view = Utils.findRequiredView(source, R.id.btn_micro_lib_search_adv, "field 'btnAdv' and method 'onAdvClick'");
        target.btnAdv = view;
        viewAdv = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onAdvClick();
            }
        });
        target.containerRaw = Utils.findRequiredView(source, R.id.container_micro_lib_search_raw, "field 'containerRaw'");
        target.content = Utils.findRequiredView(source, R.id.container_micro_lib_search_content, "field 'content'");
    }

    @Override
    public void unbind() {
        MicroLibSearchFragment target = this.target;
        // A second unbind throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tabLayout = null;
        target.groupTitle = null;
        target.groupHistory = null;
        target.rvHistory = null;
        target.tvHistoryHint = null;
        target.btnHistoryClear = null;
        target.editText = null;
        target.btnDel = null;
        target.btnReturn = null;
        target.root = null;
        target.viewPager = null;
        target.btnAdv = null;
        target.containerRaw = null;
        target.content = null;

        // Removing the listeners drops their references to the fragment held through target.
        viewHistoryClear.setOnClickListener(null);
        viewHistoryClear = null;
        viewDelete.setOnClickListener(null);
        viewDelete = null;
        viewReturn.setOnClickListener(null);
        viewReturn = null;
        viewAdv.setOnClickListener(null);
        viewAdv = null;
    }
}
