/*
 * A text view for one answer option. On click it toggles its own selected flag, redraws its
 * background and posts ItemClickEvent so the fragment can enforce single choice. bind sets the
 * option, the initial selection and the text, and the background depends on both the text length
 * and the selection. Colors are filled by ButterKnife in onFinishInflate.
 */
package com.bravano.vvportal.viewer.questionbank;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import butterknife.BindColor;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.device.DeviceUtil;
import com.bravano.vvportal.util.ClickGuard;
import com.bravano.vvportal.viewer.questionbank.event.ItemClickEvent;
import com.bravano.vvportal.viewer.questionbank.model.bean.QuestionObj;
import com.bravano.vvportal.viewer.questionbank.model.bean.QuestionOption;

import org.greenrobot.eventbus.EventBus;

public class QuestionSelectionItem extends AppCompatTextView {

    /**
     * Both colors are zero until onFinishInflate resolves them.
     */
    @BindColor(R.color.question_item_select)
    int COLOR_SELECT;
    @BindColor(R.color.question_item_def)
    int COLOR_DEF;

    /**
     * Public so the fragment can clear it directly; it must call updateBackground afterwards.
     */
    public boolean selected;
    public QuestionOption option;

    public QuestionSelectionItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupMaxWidth(context);
    }

    /**
     * The width limit is the screen width minus four item margins, e.g. 1080 - 4 × 24 = 984 px.
     */
    private void setupMaxWidth(Context context) {
        int of = getResources().getDimensionPixelSize(R.dimen.question_item_margin_l);
        int max = DeviceUtil.getScreenWidth() - (of * 4);
        setMaxWidth(max);
    }

    public void bind(QuestionObj questionObj, QuestionOption option, boolean selected) {
        this.option = option;
        this.selected = selected;
        setTextColor(COLOR_DEF);
        setText(this.option.content);
        updateBackground();
    }

    /**
     * Text of one character or fewer gets the single icon, and longer text gets the multi icon,
     * e.g. "A" is single and "Yes" is multi; it must run after setText.
     */
    public void updateBackground() {
        Drawable backgroundDrawable;
        if (getText().toString().length() <= 1) {
            backgroundDrawable = selected ? getResources().getDrawable(R.mipmap.ic_answer_single_select) :
                    getResources().getDrawable(R.mipmap.ic_answer_single_def);
        } else {
            backgroundDrawable = selected ? getResources().getDrawable(R.mipmap.ic_answer_multi_select) :
                    getResources().getDrawable(R.mipmap.ic_answer_multi_def);
        }
        setBackground(backgroundDrawable);
    }

    /**
     * The flag is toggled before the event is posted, so subscribers see the new state.
     */
    @OnClick
    public void onQuestionItemClick(QuestionSelectionItem item) {
        if (ClickGuard.isFastClick()) return;
        this.selected = !selected;
        updateBackground();
        EventBus.getDefault().post(new ItemClickEvent(this));
    }

    /**
     * Binding here resolves the colors and attaches the click listener to this view.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
    }
}
