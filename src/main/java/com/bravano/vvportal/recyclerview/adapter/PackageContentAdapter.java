/*
 * Copies the given books once at construction, where null gives an empty grid. There is no setter,
 * so a new list needs a new adapter. One GoodsActions, built from the package and the listener, is
 * shared by every holder along with the activity, the cell size and the package. Each bind passes
 * the position and that book.
 */
package com.bravano.vvportal.recyclerview.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.listener.BookActionListener2;
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.model.ChapterInfo;
import com.bravano.vvportal.recycler.adapter.GoodsActions;
import com.bravano.vvportal.recyclerview.viewholder.PackageContentViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a package's content grid: the books of the package (the goods), each with its cover and name;
 * a tap opens the book, or the package's purchase when the book is only sold with it.
 */
public class PackageContentAdapter extends RecyclerView.Adapter<PackageContentViewHolder> {
    private final LayoutInflater inflater;
    private final Activity activity;
    private final List<Book> books = new ArrayList<>();
    private final float itemWidth;
    private final float itemHeight;
    private final ChapterInfo goods;
    private final GoodsActions actions;

    public PackageContentAdapter(Activity activity, List<Book> books, float itemWidth, float itemHeight,
                                 ChapterInfo goods, BookActionListener2 listener) {
        this.inflater = LayoutInflater.from(activity);
        this.activity = activity;
        if (books != null) {
            this.books.addAll(books);
        }
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
        this.goods = goods;
        this.actions = new GoodsActions(listener, goods);
    }

    @Override
    public PackageContentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The holder takes the height before the width, the reverse of this constructor's order.
        return new PackageContentViewHolder(inflater.inflate(R.layout.holder_package_content, parent, false),
                activity, itemHeight, itemWidth, goods, actions);
    }

    @Override
    public void onBindViewHolder(PackageContentViewHolder holder, int position) {
        holder.bindBook(position, books.get(position));
    }

    @Override
    public int getItemCount() {
        return books.size();
    }
}
