/*
 * Shows one lesson of a course menu and works out which action a tap performs. bind saves the
 * lesson's media state, and bindStatus picks one show method from the book's purchase status and
 * the lesson's state code. Each show method sets the icons, the text and actionState. onClick then
 * reads actionState to lock the tap, play, open the course lesson, or pause or start a download.
 * actionState 1 means no download action, 2 pause, 3 start, 5 locked and 6 trial-locked.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.util.BookTypes;
import com.bravano.vvportal.helper.BookViewHelper;
import com.bravano.vvportal.listener.CourseActionListener;
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.multimedia.model.Course;
import com.bravano.vvportal.multimedia.model.MediaItem;
import com.bravano.vvportal.multimedia.model.MediaItem2;
import com.bravano.vvportal.util.ViewUtils;
import com.bravano.vvportal.bookopen.DurationFormatter;

/**
 * 课程课件
 */
public class LessonViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private final CourseActionListener actionListener;
    /**
     * Both colour fields hold resource ids, not colour values; setTextColorRes resolves them.
     */
    private final int selectedColor = R.color.text_news_title;
    private final int priceColor = R.color.text_ori_price;
    private final boolean isCourseMode;
    private final int paddingLeft;
    private final int paddingTop;
    private final int paddingRight;
    /**
     * Holds the Book passed to bind, which is forwarded to onCourseLessonClick.
     */
    private Book course;
    private int actionState;
    private ImageView typeIcon;
    private ImageView actionIcon;
    private TextView nameView;
    private TextView durationView;
    private TextView actionText;
    private View lessonBlock;

    private MediaItem2 lessonState;
    private int status;

    //可以购买
    private boolean canBuy = false;

    private View rootView;

    public LessonViewHolder(View v, boolean includeProductViewStyle, CourseActionListener actionListener, int paddingLeft, int paddingTop, int paddingRight) {
        super(v);
        isCourseMode = includeProductViewStyle;
        this.paddingLeft = paddingLeft;
        this.paddingTop = paddingTop;
        this.paddingRight = paddingRight;
        this.actionListener = actionListener;
        initViews(v);
        setupClicks();
    }

    /**
     * A playing lesson always gets the blue name and the selected type icon, whatever colour id is
     * passed in.
     */
    private void setNameColor(int colorId) {
        if (lessonState.isPlaying()) {
            setTextColorRes(nameView, com.luck.picture.lib.R.color.blue);
            setTypeIconSelected();
        } else {
            setTextColorRes(nameView, colorId);
            setTypeIcon();
        }
    }

    /**
     * Audio gets actionState 1, so its action icon does nothing. Video gets 2, so a tap on its
     * action icon calls pauseDownload.
     */
    private void showPlayingStatus(Resources r) {
        if (lessonState.isAudio()) {
            actionState = 1;
        } else {
            actionState = 2;
        }

        actionIcon.setVisibility(View.VISIBLE);
        actionText.setVisibility(View.VISIBLE);

        actionIcon.setImageResource(R.mipmap.btn_multimedia_list_pause);
        // Fills the lesson's progress into the sts_20000 format string.
        ViewUtils.setText(actionText, String.format(r.getString(R.string.sts_20000), lessonState.progress));
        setNameColor(selectedColor);
    }

    private void initViews(View v) {
        rootView = v.findViewById(R.id.root_course_menu_lesson);
        typeIcon = v.findViewById(R.id.ic_course_menu_lesson_type);
        actionIcon = v.findViewById(R.id.ic_course_menu_lesson_action);
        actionText = v.findViewById(R.id.tv_course_menu_lesson_action);
        nameView = v.findViewById(R.id.tv_course_menu_lesson_name);
        durationView = v.findViewById(R.id.tv_course_menu_lesson_duration);

        lessonBlock = v.findViewById(R.id.bl_course_menu_lesson);
    }

    private void setTextColorRes(TextView text, int color8Id) {
        text.setTextColor(BaseApplication.instance.getResources().getColor(color8Id));
    }

    private void bindStatus(Book book, Course course) {
        // A purchased or trial book whose freeLessonIds contains this lesson's id is forced to
        // status 0, which can never lock.
        status = BookViewHelper.getBookStatus(book, book.chargeType, book.getPeriodState());
        if ((book.isPurchased() || book.isTrial()) && book.freeLessonIds.contains(String.valueOf(lessonState.id))) {
            status = 0;
        }

        // 状态为1或2且课件序号超出可用范围时加锁
        boolean showLock = (status == 2 || status == 1)
                && (BookTypes.isSeriesBook(book) ? lessonState.globalIndex > book.trialCount : lessonState.index > book.trialCount);

        if (showLock) {
            showLocked();
        } else {
            Resources r = BaseApplication.instance.getResources();
            // State codes 1, 4, 2, 3 and 5 each have their own display; any other value shows the
            // plain download action.
            if (lessonState.state == 1) {
                showPlayingStatus(r);
            } else if (lessonState.state == 4) {
                showDownloadPaused(r);
            } else if (lessonState.state == 2) {
                showDownloadPending(r);
            } else if (lessonState.state == 3) {
                showNoAction();
            } else if (lessonState.state == 5) {
                showDownloadFailed(r);
            } else {
                showDownloadAvailable();
            }
        }
    }

    /**
     * Failed, pending and paused downloads share one pattern: audio hides the action and does
     * nothing, while video shows a status text and sets the action the icon will perform.
     */
    private void showDownloadFailed(Resources r) {
        if (lessonState.isAudio()) {
            actionState = 1;
            actionIcon.setVisibility(View.INVISIBLE);
            actionText.setVisibility(View.INVISIBLE);
        } else {
            actionState = 3;
            actionIcon.setVisibility(View.VISIBLE);
            actionText.setVisibility(View.VISIBLE);
            ViewUtils.setText(actionText, r.getString(R.string.sts_18007));
        }

        actionIcon.setImageResource(R.mipmap.btn_multimedia_list_download);
        setNameColor(selectedColor);
    }

    private void showLocked() {
        // Status 1 maps to 6, the trial-locked state. Any other status that reaches here maps to
        // 5.
        actionState = status == 1 ? 6 : 5;

        // The part-buy icon and canBuy apply only to state 5 books whose periodGoods is non-null
        // and allows part buying; every other lock shows the plain lock icon.
        if (actionState == 5 && course.periodGoods != null && course.periodGoods.isPartBuyEnabled()) {
            canBuy = true;
            actionIcon.setImageResource(R.mipmap.ic_part_buy);
        } else {
            canBuy = false;
            actionIcon.setImageResource(R.mipmap.btn_multimedia_list_lock);
        }

        actionIcon.setVisibility(View.VISIBLE);
        actionText.setVisibility(View.INVISIBLE);
        setNameColor(priceColor);
    }

    private void showDownloadPending(Resources r) {
        if (lessonState.isAudio()) {
            actionState = 1;
            actionIcon.setVisibility(View.INVISIBLE);
            actionText.setVisibility(View.INVISIBLE);
        } else {
            actionState = 3;
            actionIcon.setVisibility(View.VISIBLE);
            actionText.setVisibility(View.VISIBLE);
            ViewUtils.setText(actionText, r.getString(R.string.sts_14010));
        }

        actionIcon.setImageResource(R.mipmap.btn_multimedia_list_download);
        setNameColor(selectedColor);
    }

    private void showDownloadPaused(Resources r) {
        if (lessonState.isAudio()) {
            actionState = 1;
            actionIcon.setVisibility(View.INVISIBLE);
            actionText.setVisibility(View.INVISIBLE);
        } else {
            actionState = 2;
            actionIcon.setVisibility(View.VISIBLE);
            actionText.setVisibility(View.VISIBLE);
            ViewUtils.setText(actionText, r.getString(R.string.sts_18001));
        }

        actionIcon.setImageResource(R.mipmap.btn_multimedia_list_download);
        setNameColor(selectedColor);
    }

    private void setTypeIcon() {
        if (lessonState.isAudio()) {
            typeIcon.setImageResource(R.mipmap.ic_course_menu_audio);
        } else {
            typeIcon.setImageResource(R.mipmap.ic_course_menu_video);
        }
    }

    private void setTypeIconSelected() {
        if (lessonState.isAudio()) {
            typeIcon.setImageResource(R.mipmap.ic_course_menu_audio_selected);
        } else {
            typeIcon.setImageResource(R.mipmap.ic_course_menu_video_selected);
        }
    }

    /**
     * Audio hides the icon and gets actionState 1; video shows it with 3, so a tap starts a
     * download. The text is hidden in both cases.
     */
    private void showDownloadAvailable() {
        if (lessonState.isAudio()) {
            actionState = 1;
            actionIcon.setVisibility(View.INVISIBLE);
        } else {
            actionState = 3;
            actionIcon.setVisibility(View.VISIBLE);
        }

        actionText.setVisibility(View.INVISIBLE);

        actionIcon.setImageResource(R.mipmap.btn_multimedia_list_download);
        setNameColor(selectedColor);
    }

    /**
     * Sets the plain download icon even though it is hidden, so a rebind with a hidden icon still
     * leaves it in a defined state.
     */
    private void showNoAction() {
        actionState = 1;
        actionIcon.setVisibility(View.INVISIBLE);
        actionText.setVisibility(View.INVISIBLE);
        actionIcon.setImageResource(R.mipmap.btn_multimedia_list_download);
        setNameColor(selectedColor);
    }

    private void setupClicks() {
        rootView.setOnClickListener(this);
        actionIcon.setOnClickListener(this);
    }

    public void bind(MediaItem item, Book book, Course course, boolean isSpread) {
        this.course = book;
        // isSpread true hides lessonBlock.
        lessonBlock.setVisibility(isSpread ? View.GONE : View.VISIBLE);
        lessonState = item.media;
        // The padding values set in the constructor are passed on as the indent arguments.
        BookViewHelper.bindItemIndent(item, paddingLeft, paddingTop, paddingRight, rootView);
        ViewUtils.setText(nameView, lessonState.name);
        DurationFormatter.setDuration(durationView, lessonState.duration);
        // Must run last, because the show methods it calls read lessonState and course as set
        // above.
        bindStatus(book, course);
    }

    @Override
    public void onClick(View v) {
        // With no listener, every tap is ignored.
        if (actionListener == null) return;

        int vId = v.getId();
        if (vId == R.id.root_course_menu_lesson) {

            if (actionState == 5) {
                actionListener.onLockedLessonClick(canBuy, lessonState);
            } else if (actionState == 6) {
                actionListener.onTrialLockedClick();
            } else {
                if (isCourseMode) {
                    actionListener.onCourseLessonClick(course, lessonState);
                } else {
                    // In player mode a tap on the row starts playback only when the lesson is not
                    // already playing, and always opens the player.
                    if (!lessonState.isPlaying()) {
                        actionListener.playLesson(lessonState);
                    }
                    actionListener.showPlayer();
                }
            }

        } else if (vId == R.id.ic_course_menu_lesson_action) {

            if (actionState == 5) {
                actionListener.onLockedLessonClick(canBuy, lessonState);
            } else if (actionState == 6) {
                actionListener.onTrialLockedClick();
            } else {
                if (isCourseMode) {
                    actionListener.onCourseLessonClick(course, lessonState);
                } else if (actionState == 2) {
                    actionListener.pauseDownload(lessonState);
                } else if (actionState == 3) {
                    actionListener.startDownload(lessonState);
                }
            }

        }
    }
}
