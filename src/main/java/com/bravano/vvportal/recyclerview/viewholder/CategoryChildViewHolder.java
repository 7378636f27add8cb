/*
 * Shows one child category name as a clickable row, in bold with a highlight colour when the item
 * is selected. bind stores the position and the item and flags the all-category entry. A click
 * then passes those three values to the listener.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.model.CategoryChildItem;

public class CategoryChildViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private boolean isAllCategory;
    private int position;
    private CategoryChildItem categoryItem;
    private final TextView nameText;
    private final CategoryChildClickListener clickListener;

    public CategoryChildViewHolder(View itemView, CategoryChildClickListener clickListener) {
        super(itemView);
        this.clickListener = clickListener;
        nameText = itemView.findViewById(R.id.tv_category_child_item);
        itemView.setOnClickListener(this);
    }

    public void bind(int position, CategoryChildItem item) {
        this.position = position;
        // A categoryId of -1 marks the all-category entry; the flag is worked out here so onClick
        // passes it without looking at the item again.
        isAllCategory = item.categoryId == -1;
        categoryItem = item;
        nameText.setText(item.name);
        // Both branches set the colour and the typeface, so a recycled row never keeps the bold
        // style of an earlier selected item.
        if (item.selected) {
            nameText.setTextColor(BaseApplication.instance.getResources().getColor(R.color.text_child_category_img_name_high_light));
            nameText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        } else {
            nameText.setTextColor(BaseApplication.instance.getResources().getColor(R.color.text_child_category_img_name));
            nameText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }
    }

    @Override
    public void onClick(View v) {
        // With no listener, clicks are ignored.
        if (clickListener != null) {
            clickListener.onChildClicked(position, isAllCategory, categoryItem);
        }
    }

    public interface CategoryChildClickListener {
        void onChildClicked(int position, boolean isAllCategory, CategoryChildItem item);
    }
}
