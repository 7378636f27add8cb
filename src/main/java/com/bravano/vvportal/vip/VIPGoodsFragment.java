/*
 * Lists VIP goods fetched from the network as selectable VIPGoodsItem rows and opens the payment
 * dialog for the chosen one. onCreate makes the disposable set; onCreateView restores the selected
 * index and starts loadGoods. The response is parsed off the main thread, then showGoods builds
 * the rows on the UI thread. selectedIndex, an index into goodsList, is shared by showGoods,
 * selectGoodsItem, onPayClick and the saved state, and VIPFragment closes agreement pages through
 * closeAgreementIfShown.
 */
package com.bravano.vvportal.vip;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.activity.BaseAppActivity;
import com.bravano.vvportal.customview.PopupFragmentTitle;
import com.bravano.vvportal.pay.ErrorReporter;
import com.bravano.vvportal.fragment.AgreementFragment;
import com.bravano.vvportal.logs.LogFiles;
import com.bravano.vvportal.model.PeriodGoods;
import com.bravano.vvportal.network.ActionLogger;
import com.bravano.vvportal.network.NetworkUtils;
import com.bravano.vvportal.bookopen.AlertDialogHelper;
import com.bravano.vvportal.util.FragmentHelper2;
import com.bravano.vvportal.util.ListUtils;
import com.bravano.vvportal.util.ViewUtils;
import com.bravano.vvportal.vip.event.CloseGoodsEvent;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VIPGoodsFragment extends BaseFragment {
    /**
     * Bundle key under which selectedIndex is saved and restored.
     */
    private static final String IS_ITEM_SELECTED = "a2";

    /**
     * Agreement and privacy pages share this tag and container, so one lookup finds whichever is
     * shown.
     */
    private String agreementTag = "FRAG_AGREEMENT_VIP";
    private int agreementContainerId = R.id.container_agreement_vip;

    // popup title bar
    @BindView(R.id.pft_vip_goods) PopupFragmentTitle pft;
    // container
    @BindView(R.id.container_vip_goods_content) View viewContent;
    // container for goods item
    @BindView(R.id.container_vip_goods) LinearLayout container;

    private BaseAppActivity activity;

    private Unbinder unbinder;
    private CompositeDisposable disposables;
    // goods info from network
    private List<VIPGoodsInfo> goodsList;
    /**
     * Index into goodsList, not into the shown rows; it defaults to 0, so the first entry starts
     * selected.
     */
    private int selectedIndex;
    private VIPGoodsItem selectedItem;

    /**
     * The request runs on the io scheduler and its (result, error) callback runs there too, so
     * parsing happens off the UI thread and only showGoods is posted to it. A null result, no
     * network or an exception while subscribing all end in showFeatureUnavailable; the early
     * return skips that once subscribed.
     */
    private void loadGoods() {
        if (NetworkUtils.isNetworkAvailable()) {
            try {
                disposables.add(NetworkUtils.getVipGoods()
                        .subscribeOn(Schedulers.io())
                        .subscribe((rel, throwable) -> {
                            if (rel != null) {
                                goodsList = ActionLogger.parseVipGoods(rel);
                                activity.runOnUiThread(this::showGoods);
                            } else {
                                activity.showFeatureUnavailable();
                            }
                        }));
                return;
            } catch (Exception e) {
                LogFiles.logError(e);
            }
        }
        activity.showFeatureUnavailable();
    }

    public static VIPGoodsFragment newInstance() {
        Bundle args = new Bundle();
        VIPGoodsFragment fragment = new VIPGoodsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void showGoods() {
        // Leaves viewContent hidden when ListUtils.isNotEmpty reports false.
        if (!ListUtils.isNotEmpty(goodsList)) return;

        for (int i = 0; i < goodsList.size(); i++) {
            VIPGoodsInfo goods = goodsList.get(i);
            // Entries that fail to convert are skipped, but each tag stays the list index: if
            // entry 1 fails, the second row is tagged 2, so selectedIndex still matches goodsList.
            PeriodGoods clientGoods = ErrorReporter.toPeriodGoods(goods.getGoodsData());
            if (clientGoods != null) {
                VIPGoodsItem item = (VIPGoodsItem) LayoutInflater.from(activity).inflate(R.layout.layout_vip_goods_item_template, container, false);
                if (i == selectedIndex) {
                    item.setSelected(true);
                    selectedItem = item;
                }
                // Runs for every row, so unselected rows also get the default style.
                item.updateSelectedState();
                // the second price is shown as the current price
                double[] price = ViewUtils.getPrices(clientGoods);
                String priceLS = String.valueOf(price[1]);
                item.bindGoodsInfo(String.valueOf(clientGoods.originalPrice), priceLS, goods.getName(), goods.getDesc());

                container.addView(item);
                item.setTag(i);
                item.setOnClickListener(this::selectGoodsItem);
            }
        }

        // The return callback is set only after goods load; it posts CloseGoodsEvent so
        // VIPFragment removes this page.
        pft.setPTFReturnCallback(() -> EventBus.getDefault().post(new CloseGoodsEvent()));

        viewContent.setVisibility(View.VISIBLE);
    }

    /**
     * Clicking the selected row does nothing; otherwise the previous row is restyled as unselected
     * and this row's tag becomes selectedIndex.
     */
    private void selectGoodsItem(View v) {
        if (!v.isSelected()) {
            v.setSelected(true);
            if (selectedItem != null) {
                selectedItem.setSelected(false);
                selectedItem.updateSelectedState();
            }
            selectedItem = (VIPGoodsItem) v;
            Object tag = v.getTag();
            selectedIndex = (int) tag;
            selectedItem.updateSelectedState();
        }
    }

    private void restoreSelection(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            selectedIndex = savedInstanceState.getInt(IS_ITEM_SELECTED);
        }
    }

    /**
     * True when an agreement or privacy page was shown and has now been removed, so VIPFragment
     * consumes the key.
     */
    public boolean closeAgreementIfShown() {
        //键盘事件，处理回退是否需要处理返回
        if (getChildFragmentManager().findFragmentByTag(agreementTag) != null) {
            onCloseAgreement(null);
            return true;
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Restored before loadGoods so showGoods marks the saved row as selected.
        restoreSelection(savedInstanceState);

        View rootView = inflater.inflate(R.layout.fragment_vip_goods, container, false);

        // An empty listener makes the root consume clicks so they don't fall through to views
        // beneath.
        rootView.setOnClickListener(v -> {
        });

        unbinder = ButterKnife.bind(this, rootView);

        // Registration lets AgreementFragment's ReturnEvent reach onCloseAgreement.
        EventBus.getDefault().register(this);

        loadGoods();

        return rootView;
    }

    @Override
    protected void onAttachContext(Context context) {
        activity = (BaseAppActivity) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate before onCreateView starts loading, and disposed in onDestroyView so a late response
        // is dropped.
        disposables = new CompositeDisposable();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(IS_ITEM_SELECTED, selectedIndex);
    }

    @OnClick(R.id.btn_vip_goods_agreement)
    public void onAgreementClick() {
        FragmentHelper2.showAgreement(getChildFragmentManager(), 3, agreementTag, agreementContainerId);
    }

    /**
     * Also called directly from closeAgreementIfShown with null; the event is never read.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloseAgreement(AgreementFragment.ReturnEvent event) {
        FragmentHelper2.removeFragment(getChildFragmentManager(), agreementTag);
    }

    @OnClick(R.id.btn_vip_goods)
    public void onPayClick() {
        VIPGoodsInfo goods = null;
        // A null goodsList or an out-of-range selectedIndex throws here; the error is logged and
        // no dialog opens.
        try {
            goods = goodsList.get(selectedIndex);
        } catch (Exception e) {
            LogFiles.logError(e);
        }
        if (goods != null) {
            PeriodGoods clientGoods = ErrorReporter.toPeriodGoods(goods.getGoodsData());
            if (clientGoods == null) return;
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            // The goods id goes in as payBig and the converted goods id fills both following id
            // slots; the remaining arguments are fixed.
            int payBig = goods.getId();
            int payGoodsId = clientGoods.goodsId;
            AlertDialogHelper.showPayDialog(fragmentManager, payBig, payGoodsId, payGoodsId, goods.getName(), -1, "", "", "", activity, clientGoods, goods.getDesc(), "", null, 1, false);
        }
    }

    @OnClick(R.id.btn_vip_goods_privacy)
    public void onPrivacyClick() {
        FragmentHelper2.showAgreement(getChildFragmentManager(), 2, agreementTag, agreementContainerId);
    }

    @Override
    public void onDestroyView() {
        // Unregistering first keeps event handlers from running after the views are cleared.
        EventBus.getDefault().unregister(this);
        disposables.clear();
        unbinder.unbind();
        super.onDestroyView();
    }
}
