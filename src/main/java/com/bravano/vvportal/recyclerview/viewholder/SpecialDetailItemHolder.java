/*
 * Binds one row of a special column's detail list: icon, title, trial label, lock, download hint,
 * publish time with duration, and a marker for the last played item. bind stores the column and
 * item, then bindItem derives an access state through ColumnHelper, lowers it to 0 for items in a
 * trial folder, computes the index from that state and drives each view from it. The private
 * helpers set the lock and download views. Two click handlers post a LessonSelectionHolder on the
 * default EventBus, and the play button's handler also sets selected to true.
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
import com.bravano.vvportal.multimedia.PlaybackUtils;
import com.bravano.vvportal.multimedia.model.MediaItem2;
import com.bravano.vvportal.record.MediaRecord;
import com.bravano.vvportal.util.ClickGuard;
import com.bravano.vvportal.util.ViewUtils;

import org.greenrobot.eventbus.EventBus;

public class SpecialDetailItemHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.iv_special_detail_item)
    ImageView iv;
    @BindView(R.id.btn_special_detail_item_play)
    View btnPlay;
    @BindView(R.id.iv_special_detail_item_lock)
    ImageView ivLock;
    @BindView(R.id.tv_special_detail_item_title)
    TextView tvTitle;
    @BindView(R.id.tv_special_detail_item_trial)
    TextView tvTrial;
    @BindView(R.id.tv_special_detail_item_download)
    TextView tvDownload;
    @BindView(R.id.tv_special_detail_item_time)
    TextView tvTime;
    @BindView(R.id.tv_special_detail_item_count)
    TextView tvCount;
    @BindView(R.id.tv_special_detail_record)
    TextView tvRecord;

    private Book column;
    private MediaItem2 media;

    /**
     * Computed in bindItem from the adjusted access state and reused by both click handlers.
     */
    private int index;
    private int accessState;

    public SpecialDetailItemHolder(View v) {
        super(v);
        ButterKnife.bind(this, v);
    }

    public void bind(Book specialColumn, MediaItem2 mediaItem2) {
        // The fields must be set before bindItem, because updateDownloadState and
        // showDownloadCount read media from the field.
        this.column = specialColumn;
        this.media = mediaItem2;

        bindItem(specialColumn, mediaItem2);
    }

    private void bindItem(Book specialColumn, MediaItem2 mediaItem2) {
        // 获取专栏状态
        accessState = ColumnHelper.getAccessState(specialColumn, specialColumn.chargeType, specialColumn.getPurchaseStatus());

        // 专栏试读文件夹
        if (specialColumn.trialFolderIds.contains(String.valueOf(mediaItem2.folderId))) {
            accessState = 0;
        }

        // 获取index
        index = ColumnHelper.getMediaIndex(accessState, mediaItem2, specialColumn.trialCount);

        // Reset first so a recycled row never keeps an old download hint; locked rows and articles
        // leave it hidden.
        tvDownload.setVisibility(View.GONE);
        // 状态1、2下，序号超出试读数量的条目加锁，其余标记试读
        if (accessState == 2 || accessState == 1) {
            // With trialCount 3, an item with index 4 is locked and an item with index 3 shows the
            // trial label.
            if (mediaItem2.index > specialColumn.trialCount) {
                tvTrial.setVisibility(View.GONE);
                updateLockIcon(specialColumn);
            }
            else {
                tvTrial.setVisibility(View.VISIBLE);
                hideLock();
                updateDownloadState();
            }
        }
        else {
            tvTrial.setVisibility(View.GONE);
            hideLock();
            updateDownloadState();
        }

        if (mediaItem2.isArticle()) {
            // Articles get their own trial label text and hide the play button; the label's
            // visibility was already decided above.
            ViewUtils.setText(tvTrial, R.string.sts_11016);
            iv.setImageResource(R.mipmap.ic_special_article_light);
            btnPlay.setVisibility(View.GONE);
            tvTitle.setTextAppearance(BaseApplication.instance, R.style.tv_special_detail_item_title);
            ViewUtils.setText(tvTitle, mediaItem2.articleTitle);
        }
        else {
            ViewUtils.setText(tvTrial, R.string.sts_13062);
            btnPlay.setVisibility(View.VISIBLE);
            // A playing item switches to the play icon and the selected title style.
            if (mediaItem2.isPlaying()) {
                iv.setImageResource(R.mipmap.ic_special_play_light);
                tvTitle.setTextAppearance(BaseApplication.instance, R.style.tv_special_detail_item_title_selected);
            }
            else {
                iv.setImageResource(R.mipmap.ic_special_media_light);
                tvTitle.setTextAppearance(BaseApplication.instance, R.style.tv_special_detail_item_title);
            }
            ViewUtils.setText(tvTitle, mediaItem2.name);
        }

        String timeText = ColumnHelper.formatPublishTime(BaseApplication.instance, mediaItem2.publishTime, true);
        // duration is divided by 1000 before formatting, so 125000 becomes 125 seconds. A duration
        // of zero or below leaves the suffix empty, and tvTime shows only the publish time.
        String durationText = mediaItem2.duration > 0 ? String.format(BaseApplication.instance.getString(R.string.s0012), PlaybackUtils.formatMinutesSeconds(mediaItem2.duration / 1000)) : "";
        ViewUtils.setText(tvTime, timeText + durationText);

        tvCount.setVisibility(View.GONE);

        MediaRecord mr = specialColumn.lastRecord;
        // mediaIndex is compared after adding one, so a record with mediaIndex 4 marks the item
        // whose index is 5.
        if (mr != null && (mr.mediaIndex + 1) == mediaItem2.index) {
            tvRecord.setVisibility(View.VISIBLE);
        }
        else {
            tvRecord.setVisibility(View.GONE);
        }
    }

    private void updateLockIcon(Book specialColumn) {
        ivLock.setVisibility(View.VISIBLE);
        // The part-buy icon needs state 2, a non-null periodGoods and isPartBuy; state 1 always
        // gets the plain lock.
        if (accessState == 2 && specialColumn.periodGoods != null && specialColumn.periodGoods.isPartBuy()) {
            ivLock.setImageResource(R.mipmap.ic_part_buy);
        }
        else {
            ivLock.setImageResource(R.mipmap.btn_multimedia_list_lock);
        }
    }

    private void hideLock() {
        ivLock.setVisibility(View.GONE);
    }

    private void showDownloadCount() {
        tvDownload.setVisibility(View.VISIBLE);
        // 显示下载总次数
        String print = BaseApplication.instance.getString(R.string.sts_13064, media.downloadCount);
        ViewUtils.setText(tvDownload, print);
    }

    private void hideDownload() {
        tvDownload.setVisibility(View.GONE);
    }

    private void showPendingDownload() {
        tvDownload.setVisibility(View.VISIBLE);
        ViewUtils.setText(tvDownload, R.string.sts_13063);
    }

    private void updateDownloadState() {
        // 文章不显示下载信息
        if (media.isArticle()) {
            return;
        }

        switch (media.downloadState) {
            // 隐藏下载次数
            case 3:
                hideDownload();
                break;
            // 显示下载总次数
            case 1:
                showDownloadCount();
                break;
            // 其余状态显示待下载提示
            default:
                showPendingDownload();
                break;
        }
    }

    @OnClick(R.id.root_special_detail_item)
    public void onItemClick() {
        if (ClickGuard.isFastClick()) {
            return;
        }

        EventBus.getDefault().post(new LessonSelectionHolder(index, column, media));
    }

    /**
     * Unlike onItemClick, this marks the posted selection as selected.
     */
    @OnClick(R.id.btn_special_detail_item_play)
    public void onPlayClick() {
        if (ClickGuard.isFastClick()) {
            return;
        }

        LessonSelectionHolder lessonSelectionHolder = new LessonSelectionHolder(index, column, media);
        lessonSelectionHolder.selected = true;

        EventBus.getDefault().post(lessonSelectionHolder);
    }

}
