/*
 * Binds one preview row inside a special column block, with an icon and a title chosen by whether
 * the MediaItem2 is an article. bind stores the column and item, then derives the access mode and
 * the item's index through ColumnHelper. onItemClick later posts a LessonSelectionHolder carrying
 * that index, column and item on the default EventBus.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.holder.LessonSelectionHolder;
import com.bravano.vvportal.helper.ColumnHelper;
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.multimedia.model.MediaItem2;
import com.bravano.vvportal.util.ClickGuard;
import com.bravano.vvportal.util.ViewUtils;

import org.greenrobot.eventbus.EventBus;

public class SpecialColumnListItemHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.iv_special_list_item)
    ImageView iv;
    @BindView(R.id.tv_special_list_item)
    TextView tv;

    private Book column;
    private MediaItem2 media;

    /**
     * Both are worked out at bind time so the click handler posts the values that match what was
     * shown.
     */
    private int mode;
    private int index;

    public SpecialColumnListItemHolder(View v) {
        super(v);
        ButterKnife.bind(this, v);
    }

    public void bind(Book specialColumn, MediaItem2 mediaItem2) {
        // media must be set before bindTitleAndIcon, which reads the field rather than a
        // parameter.
        this.media = mediaItem2;
        this.column = specialColumn;
        bindTitleAndIcon(specialColumn);
    }

    private void bindTitleAndIcon(Book specialColumn) {
        // 获取专栏状态
        mode = ColumnHelper.getAccessState(specialColumn, specialColumn.chargeType, specialColumn.getPurchaseStatus());

        // 获取index
        index = ColumnHelper.getMediaIndex(mode, media, specialColumn.trialCount);

        // Articles use articleTitle and the article icon; every other item uses name and the media
        // icon, with the same text style in both cases.
        if (media.isArticle()) {
            iv.setImageResource(R.mipmap.ic_special_article_dark);
            tv.setTextAppearance(BaseApplication.instance, R.style.tv_special_list_item);
            ViewUtils.setText(tv, media.articleTitle);
        }
        else {
            iv.setImageResource(R.mipmap.ic_special_media_dark);
            tv.setTextAppearance(BaseApplication.instance, R.style.tv_special_list_item);
            ViewUtils.setText(tv, media.name);
        }
    }

    @OnClick(R.id.btn_item_special_list_item)
    public void onItemClick() {
        // Fast repeated clicks are dropped before anything is posted.
        if (ClickGuard.isFastClick()) {
            return;
        }

        EventBus.getDefault().post(new LessonSelectionHolder(index, column, media));
    }

}
