/*
 * Holds one row of a micro-library item list. bind writes an item's name and a text under or
 * beside it, choosing between a single-line, a two-line and a plain layout. A tap on the row posts
 * an ItemDetailEvent for the item last bound. Pixel sizes are worked out once per holder from the
 * display metrics. Each bind rebuilds the ConstraintLayout's constraints from their current state
 * and resets the ones an earlier item set on a reused holder.
 */
package com.bravano.vvportal.microlib.search;

import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.microlib.event.ItemDetailEvent;
import com.bravano.vvportal.microlib.model.MicroLibCategory;
import com.bravano.vvportal.util.ViewUtils;
import com.bravano.vvportal.device.DeviceUtil;

import org.greenrobot.eventbus.EventBus;

public class MicroLibItemHistoryHolder extends RecyclerView.ViewHolder {
    private final View view;
    private final int heightNormal;
    private final int heightCompact;
    private final int marginSmall;
    private final int spacing;
    @BindView(R.id.tv_micro_lib_item_his_title)
    TextView tvTitle;
    @BindView(R.id.tv_micro_lib_item_his_desc)
    TextView tvDesc;
    @BindView(R.id.group_micro_lib_his_content)
    ConstraintLayout group;

    private final int maxTitleWidth;

    public MicroLibItemHistoryHolder(View itemView) {
        super(itemView);
        this.view = itemView;
        ButterKnife.bind(this, itemView);

        DisplayMetrics dm = DeviceUtil.getDisplayMetrics();
        // The dp sizes are converted to pixels: at density 2, 60 dp is 120 px and 41 dp is 82 px.
        heightNormal = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, dm);
        heightCompact = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 41, dm);
        marginSmall = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, dm);
        spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, dm);

        int screenWidth = DeviceUtil.getScreenWidth();
        float marginWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 39, dm);
        // The screen width minus 39 dp, for example 1080 - 117 = 963 px at density 3; it limits
        // the title in the single-line layout.
        maxTitleWidth = (int) (screenWidth - marginWidth);

        // The listener reads the item field when the tap happens, so it always posts the item last
        // bound; a tap before any bind posts null.
        itemView.setOnClickListener(v -> EventBus.getDefault().post(new ItemDetailEvent(item, false)));
    }

    private MicroLibCategory item;

    public void bind(MicroLibCategory item) {
        this.item = item;
        ViewUtils.setText(tvTitle, item.name);
        // The third-level layout is used only when the style is present and enabled and the
        // third-level info has at least one item.
        if (item.thirdLevelStyle != null && item.thirdLevelStyle.isEnabled() &&
                item.thirdLevelInfo != null && item.thirdLevelInfo.items != null && !item.thirdLevelInfo.items.isEmpty()) {
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(group);
            int titleId = tvTitle.getId();
            int descId = tvDesc.getId();
            // Single-line: the description sits to the right of the title at the same height, 12
            // dp away, and the row is 41 dp high.
            if (item.thirdLevelStyle.isSingleLine()) {
                view.getLayoutParams().height = heightCompact;
                tvDesc.setTextSize(12);
                constraintSet.connect(descId, ConstraintSet.TOP, titleId, ConstraintSet.TOP);
                constraintSet.connect(descId, ConstraintSet.BOTTOM, titleId, ConstraintSet.BOTTOM);
                constraintSet.connect(descId, ConstraintSet.START, titleId, ConstraintSet.END, marginSmall);
                constraintSet.setMargin(descId, ConstraintSet.TOP, 0);
                tvTitle.setMaxWidth(maxTitleWidth);
            } else {
                // Two-line: the description sits 3 dp below the title at the parent's start, and
                // the row is 60 dp high.
                view.getLayoutParams().height = heightNormal;
                tvDesc.setTextSize(13);
                constraintSet.connect(descId, ConstraintSet.TOP, titleId, ConstraintSet.BOTTOM, spacing);
                constraintSet.connect(descId, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
                constraintSet.clear(descId, ConstraintSet.BOTTOM);
                constraintSet.setMargin(descId, ConstraintSet.START, 0);
            }
            // Nothing changes on screen until the edited set is applied to the group.
            constraintSet.applyTo(group);
            // In the third-level layouts the description view shows the summary instead of
            // item.description.
            ViewUtils.setText(tvDesc, item.thirdLevelInfo.summary.toString());
        } else {
            // The plain case puts back the layout's own row height and the description under the
            // title, so a reused holder does not keep the layout an earlier bind set.
            view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(group);
            constraintSet.connect(tvDesc.getId(), ConstraintSet.TOP, tvTitle.getId(), ConstraintSet.BOTTOM, 0);
            constraintSet.connect(tvDesc.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
            constraintSet.clear(tvDesc.getId(), ConstraintSet.BOTTOM);
            constraintSet.setMargin(tvDesc.getId(), ConstraintSet.START, 0);
            constraintSet.applyTo(group);
            tvDesc.setTextSize(13);
            ViewUtils.setText(tvDesc, item.description);
        }
    }
}
