/*
 * Shows one favorite item as a row with a title, a description and an optional favorite button.
 * bind stores the item, picks spannable or plain text, and sets the button from the item's
 * sortOrder, where 1 means favorited. Tapping the row posts an ItemDetailEvent, and tapping the
 * button asks FavoriteManager to add or cancel the favorite. The holder keeps the group id, tag
 * and position it was built with and passes them on to FavoriteManager.
 */
package com.bravano.vvportal.microlib.favorite;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.microlib.persistence.FavoriteManager;
import com.bravano.vvportal.microlib.event.ItemDetailEvent;
import com.bravano.vvportal.microlib.model.MicroLibCategory;
import com.bravano.vvportal.microlib.model.MicroLibItemSettings;
import com.bravano.vvportal.util.ClickGuard;
import com.bravano.vvportal.util.ViewUtils;

import org.greenrobot.eventbus.EventBus;

public class FavoriteHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.tv_favorite_desc)
    public TextView tvDesc;

    @BindView(R.id.tv_favorite_title)
    public TextView tvTitle;

    @BindView(R.id.btn_favorite_action)
    public TextView btnAction;

    private final int groupId;
    private final String tag;
    private final int position;
    private final boolean showAction;
    private final boolean highlight;

    private MicroLibCategory item;

    public FavoriteHolder(View itemView, boolean showAction, boolean highlight, int groupId, String tag, int position) {
        super(itemView);
        this.groupId = groupId;
        this.tag = tag;
        this.position = position;

        // This must run before btnAction is used below, because binding is what assigns the view
        // fields.
        ButterKnife.bind(this, itemView);

        this.showAction = showAction;
        this.highlight = highlight;

        btnAction.setVisibility(showAction ? View.VISIBLE : View.GONE);

        // The listener reads item at click time, so it reports whatever bind stored last.
        itemView.setOnClickListener(v -> EventBus.getDefault().post(new ItemDetailEvent(item, highlight)));

        btnAction.setOnClickListener(v -> {
            // Ignores a tap that ClickGuard reports as coming too soon after the previous one.
            if (ClickGuard.isFastClick()) return;

            toggleFavorite();
        });
    }

    /**
     * The button's look is not changed here; it is redrawn only when bind runs again with the
     * updated item.
     */
    private void toggleFavorite() {
        if (item.sortOrder == 1) {
            FavoriteManager.getInstance().cancelFavorite(item, groupId, tag, position);
        } else {
            FavoriteManager.getInstance().addFavorite(item, groupId, tag, position);
        }
    }

    private void updateButton() {
        if (showAction) {
            if (item.sortOrder == 1) {
                ViewUtils.setText(btnAction, R.string.sts_15048);
                btnAction.setTextAppearance(BaseApplication.instance, R.style.tv_favorite_fav_enable);
                btnAction.setSelected(true);
            } else {
                ViewUtils.setText(btnAction, R.string.sts_15047);
                btnAction.setTextAppearance(BaseApplication.instance, R.style.tv_favorite_fav_disable);
                btnAction.setSelected(false);
            }
        }

        btnAction.setVisibility(showAction ? View.VISIBLE : View.GONE);
    }

    public void bind(MicroLibCategory item) {
        this.item = item;
        if (highlight && null != item.spannableTitle) {
            tvTitle.setText(item.spannableTitle);
        } else {
            ViewUtils.setText(tvTitle, item.name);
        }

        MicroLibItemSettings settings = item.firstLevelStyle;
        // The first-level summary wins when the item's style shows content and there is at least
        // one first-level entry. For example, a highlighted item with empty firstLevelInfo.items
        // falls through to spannableSubtitle, and a non-highlighted one falls through to
        // description.
        if (settings != null
                && settings.isContentShown() && item.firstLevelInfo != null
                && item.firstLevelInfo.items != null && !item.firstLevelInfo.items.isEmpty()) {
            tvDesc.setText(item.firstLevelInfo.summary.toString());
        } else if (highlight && null != item.spannableSubtitle) {
            tvDesc.setText(item.spannableSubtitle);
        } else {
            ViewUtils.setText(tvDesc, item.description);
        }

        updateButton();
    }
}
