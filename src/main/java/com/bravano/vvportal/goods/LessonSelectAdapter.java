/*
 * Binds one lesson row for purchase: it decides whether the lesson is already owned, picks a type
 * icon, and sets a flag and background from ownership and the user's selection. Ownership is
 * written back into item.purchased on every bind, and the hosting fragment reads that flag to
 * ignore clicks and to skip owned lessons.
 */
package com.bravano.vvportal.goods;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.helper.BookHelper;
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.multimedia.model.MediaItem2;

import java.util.List;

public class LessonSelectAdapter extends BaseQuickAdapter<MediaItem2, BaseViewHolder> {

    /**
     * Course the lessons belong to; it supplies the set of purchased ids, the VIP test and the
     * user's level.
     */
    private final Book courseData;
    private final int highlightColor;
    private final int defaultColor;

    public LessonSelectAdapter(int layoutResId, List<MediaItem2> data, Book mCategoryData) {
        super(layoutResId, data);
        this.courseData = mCategoryData;
        // Both colours are resolved once here rather than on every bind.
        this.highlightColor = BaseApplication.instance.getResources().getColor(R.color.orange_trans);
        this.defaultColor = BaseApplication.instance.getResources().getColor(com.luck.picture.lib.R.color.white);
    }

    @Override
    protected void convert(BaseViewHolder helper, MediaItem2 item) {
        // Purchased ids are held as strings, so the numeric itemId is converted before the lookup.
        boolean purchased = courseData.purchasedIds.contains(String.valueOf(item.itemId));
        //判断是否满足层级条件
        boolean meetLevel = BookHelper.isVip(courseData) ?
                item.vipMinLevel <= courseData.userLevel :  //vip体验
                item.minLevel <= courseData.userLevel;      //非vip体验

        // A lesson counts as owned if it was bought or is unlocked by level; e.g. a VIP course
        // with vipMinLevel 2 and userLevel 3 gives true even without a purchase.
        item.purchased = purchased || meetLevel;
        helper.setText(R.id.tv_lesson_select_item, item.title);
        if (item.isSpecialArticle()) {
            helper.setImageResource(R.id.iv_lesson_select_item, R.mipmap.ic_special_article_light);
        } else if (item.isAudio()) {
            helper.setImageResource(R.id.iv_lesson_select_item, R.mipmap.ic_course_menu_audio);
        } else if (item.isVideo()) {
            helper.setImageResource(R.id.iv_lesson_select_item, R.mipmap.ic_course_menu_video);
        }
        //是否购买过或满足层级条件
        int bgColor = defaultColor;
        if (item.purchased) {
            helper.setImageResource(R.id.iv_lesson_select_item_flag, R.mipmap.ic_part_pay);
        } else {
            if (item.selected) {
                helper.setImageResource(R.id.iv_lesson_select_item_flag, R.mipmap.ic_part_pay_select);
                bgColor = highlightColor;
            } else {
                helper.setImageResource(R.id.iv_lesson_select_item_flag, R.mipmap.ic_part_pay_def);
            }
        }

        helper.setBackgroundColor(R.id.root_holder_lesson_select, bgColor);
    }
}
