/*
 * Shows the first ChapterInfo of a channel as a pager of its books, with a page indicator and an
 * action button. The constructor copies the page geometry from ViewConfig, builds the pager
 * adapter and wires the pager, indicator and button once. bind swaps the model and refreshes the
 * indicator and the button mode. A tap dispatches on actionType: 1 expands, 2 sends the package to
 * onBookAction, and any other value does nothing. Page selections are reported with the sourceType
 * stored at the last bind.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.rd.PageIndicatorView;
import com.bravano.aFUEa02.R;
import com.bravano.vvportal.listener.BookActionListener2;
import com.bravano.vvportal.listener.BookDataListener;
import com.bravano.vvportal.config.ViewConfig;
import com.bravano.vvportal.model.Channel;
import com.bravano.vvportal.model.ChapterInfo;
import com.bravano.vvportal.pager.PackageContentPagerAdapter;
import com.bravano.vvportal.util.ViewUtils;

public class BookPackageViewHolder extends RecyclerView.ViewHolder implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private ViewPager pager;
    private PageIndicatorView indicator;
    private ImageView actionButton;
    /**
     * Set from the first item of the bound channel. A bind that hides the row for an empty item
     * list returns first, so the previous package and actionType stay in place.
     */
    private ChapterInfo bookPackage;
    private PackageContentPagerAdapter pagerAdapter;
    private int actionType;
    private int rightMargin;
    private int sourceType;

    private final BookActionListener2 packageListener;
    private final BookDataListener actionListener;
    private final Activity activity;
    private final int pageWidth;
    private final int pageHeight;
    private final float pageScale;
    private final float pageOffset;

    public BookPackageViewHolder(View itemView, Activity activity, BookDataListener actionListener, BookActionListener2 packageListener, ViewConfig viewConfig) {
        super(itemView);
        this.activity = activity;
        this.actionListener = actionListener;
        this.packageListener = packageListener;
        pageWidth = viewConfig.pageWidth;
        pageHeight = viewConfig.pageHeight;
        pageScale = viewConfig.pageScale;
        pageOffset = viewConfig.pageOffset;
        // The cast truncates toward zero, e.g. 12.7 becomes 12.
        rightMargin = (int) viewConfig.rightMargin;
        // Starts in mode 2, so a tap before any bind calls onBookAction with a null package.
        actionType = 2;
        bindViews(itemView);
        setupPager();
    }

    public void bind(int sourceType, Channel channel, int position) {
        this.sourceType = sourceType;
        // Channels with no items, or a package with no books, hide the row so the previous
        // contents are not shown.
        if (channel.itemList.isEmpty()) { itemView.setVisibility(View.GONE); return; }
        bookPackage = channel.itemList.get(0);
        if (bookPackage.books.isEmpty()) { itemView.setVisibility(View.GONE); return; }
        itemView.setVisibility(View.VISIBLE);
        // The model is replaced before setCurrentItem, so position is applied to the new package's
        // pages.
        pagerAdapter.setModel(bookPackage);
        pager.setCurrentItem(position);
        ViewUtils.bindIndicator(bookPackage.books, indicator, pageWidth, false);
        // Taken from the button binding, so onClick acts on the mode the button now shows for this
        // package.
        actionType = ViewUtils.bindActionButton(bookPackage, actionButton);
    }

    private void bindViews(View itemView) {
        pager = itemView.findViewById(R.id.vp_book_package);
        indicator = itemView.findViewById(R.id.indicator_book_set_book_package);
        actionButton = itemView.findViewById(R.id.btn_book_package_action);
    }

    private void setupPager() {
        // Built once and reused; later binds only call setModel on it.
        pagerAdapter = new PackageContentPagerAdapter(activity, pageWidth, pageHeight, null, pageScale, pageOffset, packageListener);
        pager.setAdapter(pagerAdapter);
        // The indicator tracks the pager directly and needs the adapter already set to know the
        // page count.
        indicator.setViewPager(pager);
        pager.addOnPageChangeListener(this);
        ((RelativeLayout.LayoutParams) actionButton.getLayoutParams()).rightMargin = rightMargin;
        actionButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // actionType is the button mode reported by ViewUtils.bindActionButton
        if (actionType == 1) {
            packageListener.onPackageExpand();
        } else if (actionType == 2) {
            packageListener.onBookAction(bookPackage, "");
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

    @Override
    public void onPageScrollStateChanged(int state) { }

    /**
     * Reports each selected page with the sourceType of the most recent bind.
     */
    @Override
    public void onPageSelected(int position) {
        actionListener.onPageChanged(position, sourceType);
    }
}
