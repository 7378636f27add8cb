/*
 * Draws a two-tab switch, read and join, whose highlighted tab follows the mode field, and
 * forwards taps on either tab to a SwitchListener.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseApplication;

public class ServiceSwitchViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private final SwitchListener listener;

    private TextView readTab;
    private TextView joinTab;
    /**
     * -1 selects the read tab and any other value selects the join tab, so mode 0 highlights join.
     */
    private int mode;

    public ServiceSwitchViewHolder(View itemView, int mode, SwitchListener listener) {
        super(itemView);
        this.mode = mode;
        this.listener = listener;
        bindViews(itemView);
        // setupTabs runs after bindViews because updateTabs styles both tab views.
        setupTabs();
    }

    private void bindViews(View view) {
        readTab = (TextView) view.findViewById(R.id.tv_service_read);
        joinTab = (TextView) view.findViewById(R.id.tv_service_join);
    }

    /**
     * The selected tab gets its selected background and white text, the other its plain background
     * and blue text; resources come from the application instance.
     */
    private void updateTabs() {
        Resources resources = BaseApplication.instance.getResources();
        if (mode == -1) {
            readTab.setBackground(resources.getDrawable(R.drawable.bg_corner_list_switch_left_selected));
            joinTab.setBackground(resources.getDrawable(R.drawable.bg_corner_list_switch_right));
            readTab.setTextColor(resources.getColor(com.luck.picture.lib.R.color.white));
            joinTab.setTextColor(resources.getColor(com.luck.picture.lib.R.color.blue));
        } else {
            readTab.setBackground(resources.getDrawable(R.drawable.bg_corner_list_switch_left));
            joinTab.setBackground(resources.getDrawable(R.drawable.bg_corner_list_switch_right_selected));
            readTab.setTextColor(resources.getColor(com.luck.picture.lib.R.color.blue));
            joinTab.setTextColor(resources.getColor(com.luck.picture.lib.R.color.white));
        }
    }

    private void setupTabs() {
        updateTabs();
        readTab.setOnClickListener(this);
        joinTab.setOnClickListener(this);
    }

    /**
     * Clicks do not change the mode by themselves; the owner must call this to move the highlight.
     */
    public void setMode(int mode) {
        this.mode = mode;
        updateTabs();
    }

    @Override
    public void onClick(View v) {
        // Views other than the two tabs fall through without a callback.
        switch (v.getId()) {
            case R.id.tv_service_read:
                listener.onReadClick();
                break;
            case R.id.tv_service_join:
                listener.onJoinClick();
                break;
        }
    }

    public interface SwitchListener {
        void onReadClick();

        void onJoinClick();
    }

}
