/*
 * Binds each payment option row: it sets the option's title and a price built from the goods and
 * the app's currency unit, and picks the row background from the item's selected flag. Rows are
 * recycled, so the layout's starting constraints are captured once per row view and reapplied for
 * priced options. The lesson-select option instead centres its title vertically and shows no
 * price.
 */
package com.bravano.vvportal.goods;

import android.annotation.SuppressLint;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.goods.model.GoodsPayItem;
import com.bravano.vvportal.util.ViewUtils;

import java.util.List;

public class GoodsPayAdapter extends BaseQuickAdapter<GoodsPayItem, BaseViewHolder> {
    /**
     * layoutResId is the row layout, and it must contain the three view ids that convert reads.
     */
    public GoodsPayAdapter(int layoutResId, List<GoodsPayItem> data) {
        super(layoutResId, data);
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void convert(BaseViewHolder helper, GoodsPayItem item) {
        TextView tvContent = helper.getView(R.id.tv_goods_pay_item_price);
        TextView tvTitle = helper.getView(R.id.tv_goods_pay_item_title);
        ConstraintLayout root = helper.getView(R.id.root_goods_pay_item);
        // The layout's own constraints, kept on the row so priced rows can undo the centring.
        ConstraintSet original = (ConstraintSet) root.getTag(R.id.root_goods_pay_item);
        // Cloning happens on a row's first bind, before any set is applied, so the saved copy
        // matches the inflated layout. A recycled row that last showed option 3 has its centred
        // title undone by the applyTo calls below.
        if (original == null) {
            original = new ConstraintSet();
            original.clone(root);
            root.setTag(R.id.root_goods_pay_item, original);
        }

        helper.setBackgroundRes(R.id.root_goods_pay_item,
                item.selected ?
                R.drawable.bg_corner_goods_pay_selected :
                R.drawable.bg_corner_goods_pay_def);
        // Index 1 is shown for the whole option and index 0 for the part option. The double is
        // concatenated as is, so a price of 30.0 prints as 30.0 followed by the unit.
        double[] price = ViewUtils.getPrices(item.goods);
        String unit = BaseApplication.instance.appInfo.currencyUnit;
        // type 1: whole purchase, 2: part purchase, 3: select lessons
        switch (item.type) {
            case 1:
                tvTitle.setText(R.string.buy_whole);
                tvContent.setText(price[1] + unit);
                original.applyTo(root);
                break;
            case 2:
                tvTitle.setText(R.string.buy_part);
                tvContent.setText(price[0] + unit);
                original.applyTo(root);
                break;
            case 3:
                tvTitle.setText(R.string.buy_select);
                tvContent.setText("");
                ConstraintSet set = new ConstraintSet();
                set.clone(root);
                // Connecting the title's top and bottom to the parent (id 0) centres it
                // vertically, since this option leaves the price text empty.
                set.connect(R.id.tv_goods_pay_item_title, ConstraintSet.BOTTOM, 0, ConstraintSet.BOTTOM);
                set.connect(R.id.tv_goods_pay_item_title, ConstraintSet.TOP, 0, ConstraintSet.TOP);
                set.applyTo(root);
                break;
        }
    }
}
