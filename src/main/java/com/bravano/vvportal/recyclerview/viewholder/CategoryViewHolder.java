/*
 * Shows one discover category as a header, with its name and book count, above a grid of child
 * categories. bind rebuilds the grid each time: it inflates one horizontal LinearLayout per row
 * and one cell per column, with 6 columns on tablets and 3 elsewhere. Cells past the last child
 * are added blank and cannot be clicked. Every click goes through ClickGuard and then to
 * BookCategoryNavigator.openCategory. The category fields saved by the last bind are used for
 * header clicks, and the tagged CategoryChildItem is used for child clicks.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.device.DeviceUtil;
import com.bravano.vvportal.listener.BookCategoryNavigator;
import com.bravano.vvportal.model.BookAttribute;
import com.bravano.vvportal.model.CategoryChildItem;
import com.bravano.vvportal.model.Channel;
import com.bravano.vvportal.util.ClickGuard;
import com.bravano.vvportal.util.ViewUtils;

public class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private final LayoutInflater inflater;
    private final BookCategoryNavigator clickListener;
    private TextView titleView;
    private TextView countView;
    private LinearLayout childContainer;

    /**
     * Passed unchanged with every openCategory call.
     */
    private Channel listInfo;
    private BookAttribute category;
    private int categoryId;
    private String categoryName;

    public CategoryViewHolder(View v, LayoutInflater inflater, BookCategoryNavigator clickListener) {
        super(v);
        this.inflater = inflater;

        childContainer = v.findViewById(R.id.ll_discover_category_child);
        initViews(v);

        countView.setOnClickListener(this);
        titleView.setOnClickListener(this);

        this.clickListener = clickListener;
    }

    private void initViews(View v) {
        titleView = v.findViewById(R.id.tv_discover_category_title);
        countView = v.findViewById(R.id.tv_discover_category_count);
    }

    /**
     * A null child leaves the cell blank, with no tag and no click listener. This keeps the last
     * row's unused cells out of onClick's child branch.
     */
    private void bindChildCategory(View childRootView, CategoryChildItem child) {
        if (child != null) {
            childRootView.setOnClickListener(this);

            // The tag lets onClick find the child for this cell, since a single listener handles
            // every cell.
            childRootView.setTag(R.id.child_category_id, child);

            TextView title = childRootView.findViewById(R.id.tv_discover_category_child_name);
            ViewUtils.setText(title, child.name);

            TextView count = childRootView.findViewById(R.id.tv_discover_category_child_count);
            ViewUtils.setText(count, String.valueOf(child.count));
        }
    }

    private void bindChildren(BookAttribute category) {
        int childCnt = category.children.size();
        int column = DeviceUtil.isTablet() ? 6 : 3;
        // Rounds up. Example: 7 children on a phone gives 7 / 3 = 2 rows with a remainder, so 3
        // rows. Indices 7 and 8 of the third row stay empty.
        int row = childCnt % column == 0 ? childCnt / column : childCnt / column + 1; //行数

        // Removes the previous bind's rows so they do not pile up when the holder is recycled.
        childContainer.removeAllViews();

        if (childCnt != 0) {
            for (int i = 0; i < row; i++) {
                LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.layout_view_group_linear_layout, null);
                for (int j = 0; j < column; j++) {
                    CategoryChildItem childItem = null;
                    if (i * column + j < childCnt)
                        childItem = category.children.get(i * column + j);
                    View childRoot = inflater.inflate(R.layout.item_discover_category_child, null);
                    // Each cell has weight 1 and a fixed height taken from the
                    // category_item_height dimension, so the cells in a row share its width
                    // equally.
                    linearLayout.addView(childRoot,
                            new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    (int) BaseApplication.instance.getResources().getDimension(R.dimen.category_item_height),
                                    1));
                    bindChildCategory(childRoot, childItem);
                }

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                childContainer.addView(linearLayout, layoutParams);
            }
        }
    }

    private void bindHeader(BookAttribute category) {
        ViewUtils.setText(titleView, categoryName);

        // A count of zero hides the count view rather than showing 0.
        if (category.count == 0)
            countView.setVisibility(View.GONE);
        else {
            countView.setVisibility(View.VISIBLE);
            countView.setText(String.valueOf(category.count));
        }
    }

    public void bind(BookAttribute category, Channel listInfo) {
        this.listInfo = listInfo;

        this.category = category;
        categoryId = category.id;
        categoryName = category.name;

        bindHeader(category);
        bindChildren(category);
    }

    @Override
    public void onClick(View v) {
        // Fast repeated taps are dropped before any navigation happens.
        if (ClickGuard.isFastClick())
            return;

        int vId = v.getId();
        // The count and the title open the parent category with the same arguments, except that
        // the count passes 1 and the title passes 2.
        if (vId == R.id.tv_discover_category_count) {
            CategoryViewHolder.this.clickListener.openCategory(
                    categoryId,
                    "",
                    category.companyId,
                    category.companyIdentifier,
                    1,
                    categoryName,
                    listInfo);

        } else if (vId == R.id.tv_discover_category_title) {
            CategoryViewHolder.this.clickListener.openCategory(
                    categoryId,
                    "",
                    category.companyId,
                    category.companyIdentifier,
                    2,
                    categoryName,
                    listInfo);
        } else {
            // Any other click comes from a child cell. Only non-blank cells have this listener, so
            // the tag is set here.
            CategoryChildItem childItem = (CategoryChildItem) v.getTag(R.id.child_category_id);
            CategoryViewHolder.this.clickListener.openCategory(
                    childItem.id,
                    "",
                    childItem.companyId,
                    childItem.companyIdentifier,
                    1,
                    childItem.name,
                    listInfo);
        }
    }
}
