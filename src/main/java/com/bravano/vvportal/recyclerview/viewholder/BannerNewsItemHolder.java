/*
 * Binds a BookLoadEvent news item to a row that can take one of four shapes: LEFT, RIGHT, TOP or
 * TEXT. bind picks the shape with resolveLayout and fills the title, author, time and count.
 * bindLayout then applies a ConstraintSet cloned from the matching layout resource, and it loads
 * the cover unless the shape is TEXT. The click listener set in the constructor reads the stored
 * news item at click time and passes it to the ActivityCallback, skipping clicks that ClickGuard
 * flags as fast repeats. The item view must be a ConstraintLayout, because applyLayout casts it to
 * one.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.listener.ActivityCallback;
import com.bravano.vvportal.util.DateFormats;
import com.bravano.vvportal.helper.ViewHelper;
import com.bravano.vvportal.image.ImageHelper;
import com.bravano.vvportal.model.BookLoadEvent;
import com.bravano.vvportal.model.Channel;
import com.bravano.vvportal.util.ClickGuard;
import com.bravano.vvportal.util.ViewUtils;

public class BannerNewsItemHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.tv_news_title_v2)
    TextView tvTitle;
    @BindView(R.id.tv_news_time_v2)
    TextView tvTime;
    @BindView(R.id.tv_news_author_v2)
    TextView tvAuthor;
    @BindView(R.id.tv_news_count_v2)
    TextView tvCount;
    @BindView(R.id.iv_news_v2)
    ImageView iv;

    @BindDimen(R.dimen.news_v2_item_holder_h)
    int itemViewH;

    private final ActivityCallback callback;

    /**
     * Item from the latest bind; the click listener does nothing while this is null.
     */
    private BookLoadEvent news;

    public BannerNewsItemHolder(View itemView, ActivityCallback callback) {
        super(itemView);
        this.callback = callback;
        ButterKnife.bind(this, itemView);
        // The listener is set once per holder but reads news when the click happens, so after
        // recycling it acts on the most recently bound item.
        itemView.setOnClickListener(v -> {
            if (ClickGuard.isFastClick()) {
                return;
            }
            if (news != null) {
                this.callback.onBookSelected(news);
            }
        });
    }

    /**
     * Resolves the layout type for this item.
     * Priority: channel override > item layoutType > text fallback (no cover).
     */
    private BookLoadEvent.LayoutType resolveLayout(Channel channel, int position) {
        // A missing cover forces TEXT before any channel flag is checked. If a channel is given
        // but none of its four flags is set, control falls through to the item's own layoutType
        // below.
        if (channel != null) {
            if (TextUtils.isEmpty(news.coverUrl)) {
                return BookLoadEvent.LayoutType.TEXT;
            }
            if (channel.isLeft()) {
                return BookLoadEvent.LayoutType.LEFT;
            } else if (channel.isRight()) {
                return BookLoadEvent.LayoutType.RIGHT;
            } else if (channel.isTop()) {
                return BookLoadEvent.LayoutType.TOP;
            } else if (channel.isText()) {
                return BookLoadEvent.LayoutType.TEXT;
            }
        }
        // No channel override — use the item's layoutType or default
        if (TextUtils.isEmpty(news.coverUrl)) {
            return BookLoadEvent.LayoutType.TEXT;
        }
        // Maps the numeric type as 1 to LEFT, 2 to RIGHT and 3 to TOP; any other value, including
        // 0, gives TEXT. For example, with no channel, layoutType 2 and a non-empty coverUrl give
        // RIGHT.
        int apiType = news.layoutType;
        if (apiType == 2) {
            return BookLoadEvent.LayoutType.RIGHT;
        } else if (apiType == 1) {
            return BookLoadEvent.LayoutType.LEFT;
        } else if (apiType == 3) {
            return BookLoadEvent.LayoutType.TOP;
        } else {
            return BookLoadEvent.LayoutType.TEXT;
        }
    }

    /**
     * Truncates author name based on layout type.
     * TOP/TEXT layouts: max 12 chars. LEFT/RIGHT layouts: max 4 chars.
     */
    private String truncateAuthor(BookLoadEvent news, BookLoadEvent.LayoutType layoutType) {
        String author = news.author;
        switch (layoutType) {
            case TOP:
            case TEXT:
                // A 15-character author in a TOP row becomes its first 12 characters plus "...". A
                // name of exactly 12 characters stays as it is.
                if (author.length() > 12) author = author.substring(0, 12) + "...";
                break;
            case LEFT:
            case RIGHT:
                // Image rows cut sooner: "Alexander" becomes "Alex...".
                if (author.length() > 4) author = author.substring(0, 4) + "...";
                break;
        }
        return author;
    }

    public void bind(Channel channel, BookLoadEvent news, int position) {
        this.news = news;

        // The shape is resolved first because both the author truncation and the constraint set
        // applied at the end depend on it.
        BookLoadEvent.LayoutType layoutType = resolveLayout(channel, position);

        // title
        ViewUtils.setTextOrGone(tvTitle, news.title);

        // author — truncated
        boolean isAuthorEmpty = true;
        if (news.showAuthor == 1) {
            String truncatedAuthor = truncateAuthor(news, layoutType);
            ViewUtils.setTextOrGone(tvAuthor, truncatedAuthor);
            // isAuthorEmpty is passed on to applyLayout, which hides the author view and drops the
            // time view's start margin when it is true.
            isAuthorEmpty = TextUtils.isEmpty(truncatedAuthor);
            // This visibility is not final: applyLayout later sets the author view's visibility
            // again through the constraint set's setVisibility and applyTo.
            tvAuthor.setVisibility(View.VISIBLE);
        } else {
            tvAuthor.setVisibility(View.GONE);
        }

        // time
        if (news.showTime == 1) {
            String time = DateFormats.getDateTimeFormat().format(news.publishTime);
            ViewUtils.setTextOrGone(tvTime, time);
        } else {
            ViewUtils.setTextOrGone(tvTime, null);
        }
        // This runs after both branches, so the time view is set VISIBLE even when showTime is not
        // 1.
        tvTime.setVisibility(View.VISIBLE);

        // count — only shown when the item has a count and showCount is 1
        if (news.hasCount() && news.showCount == 1) {
            // Both hasCount and showCount == 1 must hold; otherwise the else branch hides the
            // count view, which also clears a count left over from a recycled row.
            ViewUtils.setTextOrGone(tvCount, ViewHelper.formatCount(news.countValue));
            tvCount.setVisibility(View.VISIBLE);
        } else {
            tvCount.setVisibility(View.GONE);
        }

        // The layout is applied last, after all text is set, and it uses the author flag worked
        // out above.
        bindLayout(layoutType, isAuthorEmpty);
    }

    private void bindLayout(BookLoadEvent.LayoutType layoutType, boolean isAuthorEmpty) {
        applyLayout(layoutType, isAuthorEmpty);
        // TEXT rows make no image request.
        if (layoutType != BookLoadEvent.LayoutType.TEXT) {
            ImageHelper.loadImageWithFallback(iv, iv, news.coverUrl);
        }
    }

    private void applyLayout(BookLoadEvent.LayoutType layoutType, boolean isAuthorEmpty) {
        // A fresh set is built on every bind, so a recycled row that changes shape gets the new
        // layout's constraints rather than the old ones.
        ConstraintSet constraintSet = new ConstraintSet();

        // inflate new layout
        switch (layoutType) {
            case LEFT:
                // clone(Context, int) reads the constraints from the layout resource without
                // adding that layout to the screen. The view ids in that resource must match the
                // ids in this row.
                constraintSet.clone(BaseApplication.instance, R.layout.holder_news_v2_left);
                break;
            case RIGHT:
                constraintSet.clone(BaseApplication.instance, R.layout.holder_news_v2_right);
                break;
            case TOP:
                constraintSet.clone(BaseApplication.instance, R.layout.holder_news_v2_top);
                break;
            case TEXT:
                constraintSet.clone(BaseApplication.instance, R.layout.holder_news_v2_text);
                break;
        }

        // without an author, the time view's start side (6) is set to 0, except in the LEFT layout
        if (isAuthorEmpty && layoutType != BookLoadEvent.LayoutType.LEFT) {
            // Sets the margin on constraint side 6 (START) to 0.
            constraintSet.setMargin(R.id.tv_news_time_v2, 6, 0);
        }

        // author为空, 则隐藏
        constraintSet.setVisibility(R.id.tv_news_author_v2, isAuthorEmpty ? View.GONE : View.VISIBLE);

        // LEFT and RIGHT rows get the fixed height itemViewH; TOP and TEXT rows use WRAP_CONTENT.
        boolean needSetHeight = layoutType == BookLoadEvent.LayoutType.LEFT ||
                layoutType == BookLoadEvent.LayoutType.RIGHT;

        ConstraintLayout clRoot = (ConstraintLayout) itemView;
        ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
        // The height is set on every bind because a recycled holder can move between a
        // fixed-height shape and a wrapped one.
        layoutParams.height = needSetHeight ? itemViewH : ViewGroup.LayoutParams.WRAP_CONTENT;
        itemView.setLayoutParams(layoutParams);
        // applyTo writes the cloned constraints, margins and the author visibility onto the child
        // views of the root.
        constraintSet.applyTo(clRoot);
    }
}
