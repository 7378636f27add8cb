/*
 * Builds the rows of a course menu list. Each MediaItem is drawn either as a unit header (view
 * type 1) or as a lesson row (view type 2). Before drawing, convert recomputes the item's state
 * from the book and derives its locked and accessible flags, so every styling branch reads fresh
 * flags. isShowRecord picks the mode: with it, unit rows get progress text and the record
 * highlight; without it, lesson rows do. The row matching the current MediaRecord stores its
 * adapter position while binding, so refreshRecordItem can redraw just that row after
 * updateRecord.
 */
package com.bravano.vvportal.course.ui;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.device.DeviceUtil;
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.multimedia.model.MediaItem;
import com.bravano.vvportal.multimedia.model.MediaItem2;
import com.bravano.vvportal.record.MediaRecord;
import com.bravano.vvportal.record.RecordHelper;
import com.bravano.vvportal.state.CourseStateHelper;
import com.bravano.vvportal.util.ViewUtils;

import java.util.ArrayList;

public class CourseMenuUnitAdapter extends BaseMultiItemQuickAdapter<MediaItem, BaseViewHolder> {

    private Book book;
    private MediaRecord mediaRecord;
    /**
     * Adapter position of the last bound row that matched mediaRecord. It starts at 0 and is only
     * overwritten when such a row is bound, so until then refreshRecordItem redraws row 0.
     */
    private int mediaRecordItemPosition;
    /**
     * Pixel sizes converted once from the dp value in each name; they are used for both horizontal
     * and vertical padding and for divider margins.
     */
    private final int vPaddingEdge_20_dp;
    private final int vPaddingInside_10_dp;
    private final int hPaddingInside_40_dp;
    private final int vPaddingInside_8_dp;
    /**
     * When true, units show progress and the record highlight and lessons do not; when false, the
     * roles swap.
     */
    private final boolean isShowRecord;

    public CourseMenuUnitAdapter(ArrayList<MediaItem> data, Book book, boolean isShowRecord, MediaRecord mediaRecord) {
        super(data);

        this.book = book;
        this.mediaRecord = mediaRecord;
        this.isShowRecord = isShowRecord;

        // The type number comes from each item, and convert tests the same number to choose
        // between the unit and lesson binders.
        addItemType(1, R.layout.holder_course_menu_unit);
        addItemType(2, R.layout.holder_course_menu_unit_lesson);

        // applyDimension returns a float that the int cast truncates; for example 20 dp is 40 px
        // at density 2.0 and 30 px at density 1.5.
        vPaddingEdge_20_dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, DeviceUtil.getDisplayMetrics());
        vPaddingInside_10_dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, DeviceUtil.getDisplayMetrics());
        hPaddingInside_40_dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, DeviceUtil.getDisplayMetrics());
        vPaddingInside_8_dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, DeviceUtil.getDisplayMetrics());
    }

    /**
     * Binds a unit header at nesting level 0, 1 or 2: padding, divider margins and title style
     * depend on the level. Record text and the trial label are reset in the branches because
     * RecyclerView reuses holders between rows.
     */
    private void bindUnitView(BaseViewHolder helper, final MediaItem item) {
        TextView tvTitle = helper.getView(R.id.tv_course_menu_unit_title);

        ImageView btnUnit = helper.getView(R.id.btn_course_menu_unit);

        TextView tvTrial = helper.getView(R.id.btn_course_menu_unit_trial);

        View groupContent = helper.getView(R.id.group_content_course_menu);
        View blUnit = helper.getView(R.id.bl_course_menu_unit);
        View blUnitTop = helper.getView(R.id.bl_course_menu_unit_top);

        TextView tvRecord = helper.getView(R.id.tv_course_menu_unit_record);

        ViewUtils.setTextSafely(tvTitle, item.title);

        // set the visibility of bottom line
        int topPosition = helper.getAdapterPosition();

        // The bottom divider shows only for an expanded unit that has children and is not the last
        // row, so a collapsed unit with three children keeps it invisible. INVISIBLE keeps the
        // line's space in the layout.
        if (item.children.isEmpty() || topPosition == getItemCount() - 1 || !item.expanded) {
            blUnit.setVisibility(View.INVISIBLE);
        } else {
            blUnit.setVisibility(View.VISIBLE);
        }

        // set the visibility of top line
        if (item.level == 0 && topPosition != 0) {
            // Every level-0 row except the first gets a top divider.
            blUnitTop.setVisibility(View.VISIBLE);
        } else {
            blUnitTop.setVisibility(View.INVISIBLE);
        }

        // Margins are edited on the existing params object: level 0 spans the full width, level 1
        // is inset 20 dp on each side and level 2 is inset 40 dp.
        ViewGroup.MarginLayoutParams blParams = (ViewGroup.MarginLayoutParams) blUnit.getLayoutParams();

        // Levels outside 0 to 2 match no case and keep whatever padding and styles the reused
        // holder already had.
        switch (item.level) {
            case 0:
                groupContent.setPadding(vPaddingEdge_20_dp, vPaddingInside_10_dp, vPaddingEdge_20_dp, vPaddingInside_10_dp);

                blParams.leftMargin = 0;
                blParams.rightMargin = 0;

                tvTrial.setVisibility(View.GONE);

                // Inaccessible units never show progress. In record mode the card check chooses
                // between the shared locked style, which may show the trial label, and a lock-card
                // title.
                if (!item.accessible) {
                    clearText(tvRecord);

                    if (isShowRecord) {
                        if (item.isCardAvailable()) {
                            applyLockedUnitStyle(item, tvTitle, tvTrial);
                        } else {
                            tvTitle.setTextAppearance(BaseApplication.instance, R.style.tv_course_menu_unit_l0_lock_card);
                        }
                    } else {
                        tvTitle.setTextAppearance(BaseApplication.instance, R.style.tv_course_menu_unit_l0_lock);
                    }
                } else if (!isShowRecord) {
                    tvTitle.setTextAppearance(BaseApplication.instance, R.style.tv_course_menu_unit_l0);
                    clearText(tvRecord);
                } else {
                    // In record mode, an accessible unit without an available card gets a card
                    // title and no progress. Only with a card does it get the highlight check and
                    // progress text.
                    if (!item.isCardAvailable()) {
                        tvTitle.setTextAppearance(BaseApplication.instance, R.style.tv_course_menu_unit_l0_card);
                        clearText(tvRecord);
                    } else {
                        applyUnitStyle(item, tvTitle, tvTrial, helper);
                        applyUnitRecordStyle(item, tvRecord);
                    }
                }
                break;
            // Unlike level 0, level 1 skips the card check, so every locked level-1 unit in record
            // mode goes through applyLockedUnitStyle.
            case 1:
                groupContent.setPadding(vPaddingEdge_20_dp, vPaddingInside_10_dp, vPaddingEdge_20_dp, vPaddingInside_10_dp);

                blParams.rightMargin = blParams.leftMargin = vPaddingEdge_20_dp;

                if (!item.accessible) {
                    clearText(tvRecord);

                    if (isShowRecord) {
                        applyLockedUnitStyle(item, tvTitle, tvTrial);
                    } else {
                        tvTitle.setTextAppearance(BaseApplication.instance, R.style.tv_course_menu_unit_l1_lock);
                    }
                } else if (!isShowRecord) {
                    tvTitle.setTextAppearance(BaseApplication.instance, R.style.tv_course_menu_unit_l1);
                    clearText(tvRecord);
                } else {
                    applyUnitStyle(item, tvTitle, tvTrial, helper);
                    applyUnitRecordStyle(item, tvRecord);
                }
                break;
            case 2:
                clearText(tvRecord);
                tvTrial.setVisibility(View.GONE);

                blParams.leftMargin = blParams.rightMargin = hPaddingInside_40_dp;
                groupContent.setPadding(hPaddingInside_40_dp, vPaddingInside_8_dp, hPaddingInside_40_dp, vPaddingInside_8_dp);

                if (item.accessible) {
                    tvTitle.setTextAppearance(BaseApplication.instance, R.style.tv_course_menu_unit_l2);
                } else {
                    tvTitle.setTextAppearance(BaseApplication.instance, R.style.tv_course_menu_unit_l2_lock);
                }
                break;
        }

        // The expand arrow appears only on level-0 units with children, and in record mode the
        // item must also report itself expandable. The icon follows item.expanded, so changing
        // that flag needs a rebind of this row.
        if (item.level == 0 && !item.children.isEmpty() && (!isShowRecord || item.isExpandable())) {
            btnUnit.setVisibility(View.VISIBLE);
            btnUnit.setImageResource(item.expanded ? R.mipmap.ic_course_menu_expand : R.mipmap.ic_course_menu_collapse);
        } else {
            btnUnit.setVisibility(View.GONE);
        }
    }

    /**
     * Empties progress text left by an earlier row in a reused holder.
     */
    private static void clearText(TextView tvRecord) {
        tvRecord.setText("");
    }

    /**
     * Shows the label with resId only when isTextTrial is true. Otherwise resId is not read, which
     * is why callers pass 0 then.
     */
    private static void setOptionalText(TextView btnUnitTrial, int resId, boolean isTextTrial) {
        if (isTextTrial) {
            btnUnitTrial.setVisibility(View.VISIBLE);
            btnUnitTrial.setText(resId);
        } else {
            btnUnitTrial.setVisibility(View.GONE);
        }
    }

    /**
     * The trial label shows text s0067 only when item.locked is true.
     */
    private void applyLockedUnitStyle(MediaItem item, TextView tvTitle, TextView tvTrial) {
        tvTitle.setTextAppearance(BaseApplication.instance, R.style.tv_course_menu_unit_l1_lock_card);

        tvTrial.setTextAppearance(BaseApplication.instance, R.style.tv_course_menu_unit_lesson_btn_lock);
        tvTrial.setBackground(BaseApplication.instance.getResources().getDrawable(R.drawable.bg_tv_course_menu_btn_lock));
        setOptionalText(tvTrial, R.string.s0067, item.locked);
    }

    /**
     * Picks the highlighted card title when this unit matches the record on both unitId and
     * unitIndex, and stores this row's position for refreshRecordItem.
     */
    private void applyUnitStyle(MediaItem item, TextView tvTitle, TextView tvTrial, BaseViewHolder helper) {
        if (isShowRecord && null != mediaRecord
                && item.unitId == mediaRecord.unitId && item.unitIndex == mediaRecord.unitIndex) {
            tvTitle.setTextAppearance(BaseApplication.instance, R.style.tv_course_menu_unit_l1_card_has_record);
            mediaRecordItemPosition = helper.getAdapterPosition();
        } else {
            tvTitle.setTextAppearance(BaseApplication.instance, R.style.tv_course_menu_unit_l1_card);
        }

        tvTrial.setTextAppearance(BaseApplication.instance, R.style.tv_course_menu_unit_lesson_btn);
        tvTrial.setBackground(BaseApplication.instance.getResources().getDrawable(R.drawable.bg_tv_course_menu_btn));
        setOptionalText(tvTrial, R.string.s0067, item.locked);
    }

    private void applyUnitRecordStyle(MediaItem item, TextView tvRecord) {
        RecordHelper.updateGroupProgress(item, false);

        long progress = RecordHelper.showProgressText(item.progress, tvRecord);
        // The returned value is compared with 100 for the finished style. A return of 0 sets no
        // style, so the text view keeps the appearance it was last given.
        if (progress == 100) {
            tvRecord.setTextAppearance(BaseApplication.instance, R.style.tv_course_menu_record_progress_finish);
        } else if (progress != 0) {
            tvRecord.setTextAppearance(BaseApplication.instance, R.style.tv_course_menu_record_progress);
        }
    }

    /**
     * States 1 and 2 lock each unit that is not hidden, and other states unlock all units. A unit
     * is inaccessible only when the state is nonzero and the unit is not locked. Example: state 2
     * with hidden false gives locked true, accessible true; state 2 with hidden true gives locked
     * false, accessible false; state 0 gives locked false, accessible true.
     */
    private void updateUnitState(MediaItem item) {
        if (item.state == 2 || item.state == 1) {
            item.locked = !item.hidden;
        } else {
            item.locked = false;
        }

        if (item.state != 0 && !item.locked) {
            item.accessible = false;
        } else {
            item.accessible = true;
        }
    }

    /**
     * Binds a lesson row: padding by level, then the title, then title and button styles by
     * accessibility, then the icon and button label by media type. Returns before touching any
     * view when the item has no media.
     */
    private void bindLessonView(BaseViewHolder helper, final MediaItem item) {
        if (null == item.media) return;
        View rootLessonView = helper.getView(R.id.root_course_menu_unit_lesson);

        TextView tvLessonTitle = helper.getView(R.id.tv_course_menu_unit_lesson_title);

        TextView tvTrial = helper.getView(R.id.btn_course_menu_unit_lesson);

        TextView tvRecord = helper.getView(R.id.tv_course_menu_lesson_record);

        if (item.level == 2) {
            rootLessonView.setPadding(hPaddingInside_40_dp, vPaddingInside_10_dp, vPaddingEdge_20_dp, vPaddingInside_10_dp);
        } else {
            rootLessonView.setPadding(vPaddingEdge_20_dp, vPaddingInside_10_dp, vPaddingEdge_20_dp, vPaddingInside_10_dp);
        }

        String title;
        if (item.media.usesUnitTitle()) {
            title = item.title;
        } else {
            title = item.media.title;
        }

        ViewUtils.setTextSafely(tvLessonTitle, title);

        // set title style
        if (item.accessible) {
            // Outside record mode, the lesson whose lessonId equals the record's is highlighted
            // and its position saved for refreshRecordItem.
            if (!isShowRecord && null != mediaRecord && item.media.lessonId == mediaRecord.lessonId) {
                tvLessonTitle.setTextAppearance(BaseApplication.instance, R.style.tv_course_menu_unit_lesson_record);
                mediaRecordItemPosition = helper.getAdapterPosition();
            } else {
                tvLessonTitle.setTextAppearance(BaseApplication.instance, R.style.tv_course_menu_unit_lesson);
            }

            if (!isShowRecord) {
                applyLessonRecordStyle(item.media, tvRecord);
            } else {
                clearText(tvRecord);
            }

            tvTrial.setTextAppearance(BaseApplication.instance, R.style.tv_course_menu_unit_lesson_btn);
            tvTrial.setBackground(BaseApplication.instance.getResources().getDrawable(R.drawable.bg_tv_course_menu_btn));
        } else {
            tvLessonTitle.setTextAppearance(BaseApplication.instance, R.style.tv_course_menu_unit_lesson_lock);

            tvTrial.setTextAppearance(BaseApplication.instance, R.style.tv_course_menu_unit_lesson_btn_lock);
            tvTrial.setBackground(BaseApplication.instance.getResources().getDrawable(R.drawable.bg_tv_course_menu_btn_lock));
        }

        // set icon and text at btn
        switch (item.media.type) {
            // Each case sets the icon's visibility itself because holders are reused. Types 4, 2
            // and 3 differ only in icon; when accessible they show the s0067 label if locked, and
            // when inaccessible they hide it.
            case 4:
                // pdf
                helper.setGone(R.id.iv_course_menu_unit_lesson, true);
                if (item.accessible) {
                    helper.setImageResource(R.id.iv_course_menu_unit_lesson, R.mipmap.ic_course_menu_unit_pdf);
                    setOptionalText(tvTrial, R.string.s0067, item.locked);
                } else {
                    helper.setImageResource(R.id.iv_course_menu_unit_lesson, R.mipmap.ic_course_menu_unit_pdf_lock);
                    setOptionalText(tvTrial, 0, false);
                }
                break;
            case 2:
                // audio
                helper.setGone(R.id.iv_course_menu_unit_lesson, true);
                if (item.accessible) {
                    helper.setImageResource(R.id.iv_course_menu_unit_lesson, R.mipmap.ic_course_menu_unit_audio);
                    setOptionalText(tvTrial, R.string.s0067, item.locked);
                } else {
                    helper.setImageResource(R.id.iv_course_menu_unit_lesson, R.mipmap.ic_course_menu_unit_audio_lock);
                    setOptionalText(tvTrial, 0, false);
                }
                break;
            case 3:
                // video
                helper.setGone(R.id.iv_course_menu_unit_lesson, true);
                if (item.accessible) {
                    helper.setImageResource(R.id.iv_course_menu_unit_lesson, R.mipmap.ic_course_menu_unit_video);
                    setOptionalText(tvTrial, R.string.s0067, item.locked);
                } else {
                    helper.setImageResource(R.id.iv_course_menu_unit_lesson, R.mipmap.ic_course_menu_unit_video_lock);
                    setOptionalText(tvTrial, 0, false);
                }
                break;
            // These types always show a label: s0080 for special media, which also changes the
            // icon's visibility, and otherwise s0081 with a test icon.
            case 9999:
            case 16:
            case 17:
                helper.setGone(R.id.iv_course_menu_unit_lesson, true);
                if (item.media.isSpecial()) {
                    setOptionalText(tvTrial, R.string.s0080, true);
                    helper.setGone(R.id.iv_course_menu_unit_lesson, false);
                } else {
                    boolean isReallyAccessible = item.media.isAvailable() ? item.accessible : item.accessible;
                    if (isReallyAccessible) {
                        helper.setImageResource(R.id.iv_course_menu_unit_lesson, R.mipmap.ic_course_menu_lesson_test);
                    } else {
                        helper.setImageResource(R.id.iv_course_menu_unit_lesson, R.mipmap.ic_course_menu_lesson_test_lock);
                    }
                    setOptionalText(tvTrial, R.string.s0081, true);
                }
                break;
            // Type 12 shows a test icon but never the label.
            case 12:
                helper.setGone(R.id.iv_course_menu_unit_lesson, true);
                if (item.accessible) {
                    helper.setImageResource(R.id.iv_course_menu_unit_lesson, R.mipmap.ic_course_menu_lesson_test);
                } else {
                    helper.setImageResource(R.id.iv_course_menu_unit_lesson, R.mipmap.ic_course_menu_lesson_test_lock);
                }
                setOptionalText(tvTrial, 0, false);
                break;
            default:
                helper.setVisible(R.id.iv_course_menu_unit_lesson, false);
                setOptionalText(tvTrial, 0, false);
                break;
        }
    }

    /**
     * A missing material record gives 0, and a fileSize of exactly 1 counts as complete (1).
     * Otherwise the fraction is position over duration, so 45 of 180 gives 0.25, and a zero
     * position skips the division. The value returned by showProgressText is compared with 100, so
     * the fraction passed in and the value tested are on different scales.
     */
    private void applyLessonRecordStyle(MediaItem2 lesson, TextView tvRecord) {
        double progress = 0;
        if (null != lesson.materialRecord) {
            if (lesson.materialRecord.fileSize == 1) {
                progress = 1;
            } else {
                double position = lesson.materialRecord.materialPosition;
                if (position != 0) {
                    progress = position / lesson.materialRecord.mediaDuration;
                }
            }
        }

        progress = RecordHelper.showProgressText(progress, tvRecord);

        if (progress == 100) {
            tvRecord.setTextAppearance(BaseApplication.instance, R.style.tv_course_menu_record_progress_finish);
        } else if (progress != 0){
            tvRecord.setTextAppearance(BaseApplication.instance, R.style.tv_course_menu_record_progress);
        }
    }

    /**
     * In states 1 and 2, a lesson is locked when its media order is at or below book.freeOrder.
     * With freeOrder 3, order 3 gives locked true and accessible true, while order 4 gives locked
     * false and accessible false. State 0 makes each lesson unlocked and accessible.
     */
    private void updateLessonState(MediaItem item) {
        if (item.state == 2 || item.state == 1) {
            if (item.media.order <= book.freeOrder) {
                item.locked = true;
            } else {
                item.locked = false;
            }
        } else {
            item.locked = false;
        }

        if (item.state != 0 && !item.locked) {
            item.accessible = false;
        } else {
            item.accessible = true;
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, MediaItem item) {
        // The state is recomputed from the book on each bind and written into the item. It must
        // come before the update methods, which read item.state.
        int type = helper.getItemViewType();
        item.state = CourseStateHelper.getCourseState(book, book.bookType, book.getSourceType());
        if (type == 1) {
            updateUnitState(item);
            bindUnitView(helper, item);
        } else {
            updateLessonState(item);
            bindLessonView(helper, item);
        }
    }

    /**
     * Only swaps the record. Highlighting changes when refreshRecordItem or another bind redraws
     * the rows, and the new record's row stores its position when it is next bound.
     */
    public void updateRecord(MediaRecord record) {
        mediaRecord = record;
    }

    /**
     * Redraws the position stored during the last bind that matched a record.
     */
    public void refreshRecordItem() {
        notifyItemChanged(mediaRecordItemPosition);
    }
}
