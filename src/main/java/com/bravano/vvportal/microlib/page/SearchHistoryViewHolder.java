/*
 * Shows one search history keyword and posts a SearchTextEvent carrying it on the default EventBus
 * when tapped.
 */
package com.bravano.vvportal.microlib.page;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.microlib.event.SearchTextEvent;
import com.bravano.vvportal.microlib.model.ListItem;
import com.bravano.vvportal.model.PageExtend;
import com.bravano.vvportal.util.ClickGuard;

import org.greenrobot.eventbus.EventBus;

/**
 * 多书库搜索历史记录ViewHolder
 */
public class SearchHistoryViewHolder extends RecyclerView.ViewHolder {

    private final TextView textView;
    /**
     * Replaced on each bind, so the listener set once in the constructor always posts the keyword
     * currently shown.
     */
    private ListItem item;

    public SearchHistoryViewHolder(View itemView) {
        super(itemView);
        textView = itemView.findViewById(R.id.tv_microlib_search_history);
        textView.setOnClickListener(v -> {
            // Rapid repeated taps are dropped before any event is posted.
            if (ClickGuard.isFastClick()) return;
            if (item != null) EventBus.getDefault().post(new SearchTextEvent(item.keyword));
        });
    }

    public void bindItem(ListItem item, PageExtend colorConfig) {
        this.item = item;
        // With a null colorConfig the color is not reset, so a recycled row keeps the color it
        // last had.
        if (colorConfig != null) textView.setTextColor(colorConfig.textColor);
        textView.setText(item.keyword);
    }
}
