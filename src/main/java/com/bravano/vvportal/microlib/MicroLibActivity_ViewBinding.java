/*
 * Binds MicroLibActivity's views from its layout. The constructor looks up each required view,
 * stores it in the activity's fields, and wires the five buttons to the activity's click methods
 * through debouncing listeners. It also reads the title bar height into titleH. unbind clears
 * those fields and listeners, and it may run only once, since a second call throws.
 */
package com.bravano.vvportal.microlib;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.android.volley.toolbox.NetworkImageView;
import com.bravano.aFUEa02.R;

public class MicroLibActivity_ViewBinding implements Unbinder {
    /**
     * The activity whose fields are filled. unbind sets it to null and checks it to detect a
     * repeated call.
     */
    private MicroLibActivity target;

    /**
     * These button views are kept only so that unbind can detach their click listeners.
     */
    private View viewBuy;
    private View viewShare;
    private View viewFav;
    private View viewReturn;
    private View viewPersonal;

    public MicroLibActivity_ViewBinding(MicroLibActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws when the id is absent from source. The description string names
        // the field and the method in that error.
        view = Utils.findRequiredView(source, R.id.btn_micro_lib_buy, "field 'btnBuy' and method 'onBuyClick'");
        target.btnBuy = Utils.castView(view, R.id.btn_micro_lib_buy, "field 'btnBuy'", ImageView.class);
        viewBuy = view;
        // The debouncing listener ignores a repeat click that comes before its reset is posted to
        // the main thread, so a quick double tap runs onBuyClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onBuyClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_micro_lib_share, "field 'btnShare' and method 'onShareClick'");
        target.btnShare = Utils.castView(view, R.id.btn_micro_lib_share, "field 'btnShare'", ImageView.class);
        viewShare = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onShareClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_micro_lib_fav, "field 'btnFav' and method 'onFavClick'");
        target.btnFav = Utils.castView(view, R.id.btn_micro_lib_fav, "field 'btnFav'", ImageView.class);
        viewFav = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onFavClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_return_micro_lib, "field 'btnReturn' and method 'onReturnClick'");
        target.btnReturn = Utils.castView(view, R.id.btn_return_micro_lib, "field 'btnReturn'", ImageView.class);
        viewReturn = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onReturnClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_personal_micro_lib, "field 'btnPersonal' and method 'onPersonalClick'");
        target.btnPersonal = Utils.castView(view, R.id.btn_personal_micro_lib, "field 'btnPersonal'", ImageView.class);
        viewPersonal = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onPersonalClick();
            }
        });
        // findRequiredViewAsType also checks the view's class, and it fails with the field
        // description if the layout holds another type there.
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_micro_page_title, "field 'tvTitle'", TextView.class);
        target.titleBar = Utils.findRequiredView(source, R.id.title_bar_micro_lib, "field 'titleBar'");
        target.ivBg = Utils.findRequiredViewAsType(source, R.id.iv_bg_micro_lib, "field 'ivBg'", NetworkImageView.class);
        target.viewBg = Utils.findRequiredView(source, R.id.view_bg_micro_lib, "field 'viewBg'");
        target.containerMicroLib = Utils.findRequiredView(source, R.id.frag_container_micro_lib, "field 'containerMicroLib'");

        // This is not a view but a pixel size, read from the dimension resources through the
        // source view's context and converted to whole pixels.
        target.titleH = source.getContext().getResources().getDimensionPixelSize(R.dimen.title_bar_height);
    }

    @Override
    public void unbind() {
        MicroLibActivity target = this.target;
        // A null target means the fields were already cleared by an earlier unbind.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;


        target.btnBuy = null;
        target.btnShare = null;
        target.btnFav = null;
        target.btnReturn = null;
        target.btnPersonal = null;
        target.tvTitle = null;
        target.titleBar = null;
        target.ivBg = null;
        target.viewBg = null;
        target.containerMicroLib = null;

        // Removing the listeners drops the views' references to the activity, whose own view
        // fields were nulled just above.
        viewBuy.setOnClickListener(null);
        viewBuy = null;
        viewShare.setOnClickListener(null);
        viewShare = null;
        viewFav.setOnClickListener(null);
        viewFav = null;
        viewReturn.setOnClickListener(null);
        viewReturn = null;
        viewPersonal.setOnClickListener(null);
        viewPersonal = null;
    }
}
