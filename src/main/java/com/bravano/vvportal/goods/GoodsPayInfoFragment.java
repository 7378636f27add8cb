/*
 * Declares a fragment that holds one bound RecyclerView; attaching it to a context throws
 * AbstractMethodError from onAttachContext.
 */
package com.bravano.vvportal.goods;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseFragment;

public class GoodsPayInfoFragment extends BaseFragment {
    @BindView(R.id.rv_goods_pay_info)
    RecyclerView rvList;

    @Override
    protected void onAttachContext(Context context) {
        throw new AbstractMethodError();
    }
}
