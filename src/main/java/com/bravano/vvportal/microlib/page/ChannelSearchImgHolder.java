/*
 * Renders a channel's image-style search header: a logo sized by ViewUtils, a hint taken from the
 * channel's first component, an optional category button and a wrapping list of saved search
 * entries. bind fills these from a Channel and announces itself with a
 * SearchImgViewHolderBindEvent, while updateHistory refreshes the history list from outside. Taps
 * leave the holder only as event-bus posts: the search bar posts a SearchFilterEvent for the first
 * component, and the category button posts a CateClickEvent for the bound channel.
 */
package com.bravano.vvportal.microlib.page;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.toolbox.NetworkImageView;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.image.ImageHelper;
import com.bravano.vvportal.microlib.event.CateClickEvent;
import com.bravano.vvportal.microlib.event.SearchFilterEvent;
import com.bravano.vvportal.microlib.event.SearchImgViewHolderBindEvent;
import com.bravano.vvportal.microlib.model.ListItem;
import com.bravano.vvportal.microlib.model.MicroLibComponent;
import com.bravano.vvportal.model.Channel;
import com.bravano.vvportal.model.PageExtend;
import com.bravano.vvportal.helper.ViewHelper;
import com.bravano.vvportal.util.ViewUtils;
import com.bravano.vvportal.util.ClickGuard;
import com.bravano.vvportal.util.ListUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ChannelSearchImgHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.btn_micro_lib_search_img)
    View btnSearchImg;

    @BindView(R.id.iv_search_img_logo)
    NetworkImageView ivLogo;

    @BindView(R.id.rv_micro_lib_search_history)
    RecyclerView rvHistory;

    @BindView(R.id.tv_search_img_hint)
    TextView tvHint;

    @BindView(R.id.btn_search_img_cate)
    View btnCate;

    private MicroLibComponent firstItem;
    private SearchHistoryAdapter historyAdapter;
    private PageExtend theme;
    private Channel channel;

    public ChannelSearchImgHolder(View itemView, int groupId, String tag, String uniqueTag) {
        super(itemView);

        ButterKnife.bind(this, itemView);

        setupViews();
    }

    @SuppressLint("CheckResult")
    private void setupViews() {
        float[] wh = ViewUtils.getLogoSize();

        ViewGroup.LayoutParams lp = ivLogo.getLayoutParams();
        // Sizes the logo from the width and height pair returned by getLogoSize, truncating each
        // float to whole pixels.
        lp.width = (int) wh[0];
        lp.height = (int) wh[1];

        ViewHelper.applyStyle(btnSearchImg, 5);

        // theme is still null here because setupViews runs from the constructor; updateHistory
        // passes the bound channel's theme with every update.
        historyAdapter = new SearchHistoryAdapter(BaseApplication.instance, theme);
        // Row direction with wrapping lays history entries out left to right and starts a new line
        // when one is full.
        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(BaseApplication.instance, FlexDirection.ROW, FlexWrap.WRAP);
        rvHistory.setHasFixedSize(true);
        rvHistory.setLayoutManager(layoutManager);
        rvHistory.setAdapter(historyAdapter);
    }

    public void bind(Channel channel) {
        this.channel = channel;

        // With no components nothing is touched, so a reused holder keeps what an earlier bind
        // showed.
        if (ListUtils.isNotEmpty(channel.components)) {
            if (channel.category != null) {
                btnCate.setVisibility(View.VISIBLE);
            } else {
                btnCate.setVisibility(View.GONE);
            }

            theme = channel.theme;
            firstItem = channel.components.get(0);

            tvHint.setText(firstItem.hint);

            // The URL is built from the company and channel ids and identifiers plus the first
            // component's image path. ImageHelper gets a bundled placeholder image along with it.
            String url = ImageHelper.resolveWeikuChannelImageUrl(String.valueOf(channel.companyId), channel.companyIdentifier, String.valueOf(channel.channelId), channel.channelIdentifier, firstItem.imagePath, true, true);

            ImageHelper.loadNetworkImageWithPlaceholder(ivLogo, url, R.mipmap.bg_def_microlib_logo);

            EventBus.getDefault().post(new SearchImgViewHolderBindEvent());
        }
    }

    public void updateHistory(List<ListItem> savedSearchItems) {
        historyAdapter.updateItems(savedSearchItems, theme);
    }

    @OnClick(R.id.btn_search_img_cate)
    public void onCateClick() {
        EventBus.getDefault().post(new CateClickEvent(channel));
    }

    @OnClick(R.id.btn_micro_lib_search_img)
    public void onSearchBarClick() {
        // On top of ButterKnife's debouncing, ClickGuard drops rapid repeat taps. Before any bind
        // with components, firstItem is null and nothing is posted.
        if (ClickGuard.isFastClick()) return;

        if (firstItem != null) {
            EventBus.getDefault().post(new SearchFilterEvent(firstItem));
        }
    }
}
