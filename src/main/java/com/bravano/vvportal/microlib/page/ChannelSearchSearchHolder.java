/*
 * bind paints the row's background with the given colour and remembers the channel's first
 * component for the click handler. The search button is wired by the ButterKnife binding, which
 * calls onSearchClick.
 */
package com.bravano.vvportal.microlib.page;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.microlib.event.SearchFilterEvent;
import com.bravano.vvportal.microlib.model.MicroLibComponent;
import com.bravano.vvportal.model.Channel;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Search row of a channel. Tapping its button posts a SearchFilterEvent for the channel's first
 * component.
 */
public class ChannelSearchSearchHolder extends RecyclerView.ViewHolder {

    private final View view;
    private MicroLibComponent firstItem;

    public ChannelSearchSearchHolder(View itemView) {
        super(itemView);

        this.view = itemView;
        ButterKnife.bind(this, itemView);
    }

    public void bind(Channel channel, int color) {
        view.setBackgroundColor(color);

        List<MicroLibComponent> components = channel.components;
        // A null or empty component list leaves firstItem as it was, so a click then posts the
        // earlier component or null.
        if (components != null && !components.isEmpty()) {
            firstItem = channel.components.get(0);
        }
    }

    @OnClick(R.id.btn_micro_lib_search_search)
    public void onSearchClick() {
        EventBus.getDefault().post(new SearchFilterEvent(firstItem));
    }
}
