/*
 * Turns the category's children list into one cell per child, each built from the
 * holder_category_child layout and given the same click listener. The holder receives the raw
 * position along with the child, so it can tell position 0 apart.
 */
package com.bravano.vvportal.recycler.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.model.BookAttribute;
import com.bravano.vvportal.recyclerview.viewholder.CategoryChildViewHolder;

/**
 * The horizontal row of a category page's child categories (the first is the whole category); the selected
 * child is drawn highlighted, and a tap goes to the page.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryChildViewHolder> {
    private final LayoutInflater inflater;
    private final BookAttribute category;
    private final CategoryChildViewHolder.CategoryChildClickListener listener;

    public CategoryAdapter(Context context, BookAttribute category, CategoryChildViewHolder.CategoryChildClickListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.category = category;
        this.listener = listener;
    }

    @Override
    public CategoryChildViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CategoryChildViewHolder(inflater.inflate(R.layout.holder_category_child, parent, false), listener);
    }

    @Override
    public void onBindViewHolder(CategoryChildViewHolder holder, int position) {
        // Indexes the children list directly, so getItemCount must match it. This is never reached
        // for a null category, because the count is 0 then.
        holder.bind(position, category.children.get(position));
    }

    @Override
    public int getItemCount() {
        // A null category or a null children list both give an empty row instead of failing.
        return category == null || category.children == null ? 0 : category.children.size();
    }
}
