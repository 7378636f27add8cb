/*
 * Shows a member's filled-in answer in tvBlank, with an optional result icon and a correct-answer
 * label (tvCorrect) placed outside the blank. setupLayout must run before bindAnswer or applyScale
 * rely on sizes: it measures the correct answer into blankSize and correctWidth, and picks
 * bottom-right placement for types 1, 2 and 3 or top placement for the rest. bindAnswer decides
 * whether a result is shown and fills the blank text. updateCorrectMargin pushes the label out of
 * the blank with a negative margin and runs again on resize and scaling. Child views are null
 * until onFinishInflate binds them.
 */
package com.bravano.vvportal.viewer.questionbank;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.device.DeviceUtil;
import com.bravano.vvportal.util.ClickGuard;
import com.bravano.vvportal.viewer.questionbank.model.bean.AnswerItem;
import com.bravano.vvportal.viewer.questionbank.model.bean.QuestionObj;

public class QuestionBlank extends RelativeLayout {
    @BindView(R.id.tv_answer_blank)
    TextView tvBlank;
    @BindView(R.id.tv_answer_correct)
    TextView tvCorrect;
    @BindView(R.id.iv_answer_blank_status)
    ImageView iv;

    /**
     * Two density-independent pixels converted to pixels once, used as the gap between the blank
     * and a right-aligned label.
     */
    private final float twoDp;

    /**
     * The bottom value from setupLayout; caps how far a top-placed label is raised.
     */
    private float maxHeight;
    private int correctWidth;
    private int correctTextSize;
    /**
     * Sizes from ClickGuard.measureText, of which only index 0 is read, as the label height; null
     * until setupLayout, so applyScale skips label sizing before then.
     */
    private int[] blankSize;
    /**
     * Chosen in setupLayout; tells updateCorrectMargin whether to set the right margin or the top
     * margin.
     */
    private boolean rightAligned;
    boolean selected = false;

    public QuestionBlank(Context context, AttributeSet attrs) {
        super(context, attrs);
        twoDp = DeviceUtil.getDisplayMetrics().density * 2;
        // Child views are not bound yet, so only the background is set here; selected starts
        // false, giving the default border.
        setSelectStatus(selected);
    }

    public void setSelectStatus(boolean selected){
        this.selected = selected;
        setBackground(selected ? getResources().getDrawable(R.drawable.border_answer_blank_select) : getResources().getDrawable(R.drawable.border_answer_blank_def));
    }

    /**
     * Scales the icon around its bottom-right corner, then resizes the label to match, e.g.
     * blankSize[0] 40 and scale 1.5 give a height of 60; the width changes only for right-aligned
     * labels, since top-placed labels fill the parent width.
     */
    public void applyScale(float scale, float drawHeight, float bottomY, int yOffset, int xOffset) {
        iv.setPivotX(iv.getWidth());
        iv.setPivotY(iv.getHeight());
        iv.setScaleX(scale);
        iv.setScaleY(scale);
        if (blankSize != null) {
            float h = blankSize[0] * scale;
            float w = correctWidth * scale;

            int correctH = (int) h;
            tvCorrect.getLayoutParams().height = correctH;

            if (rightAligned) {
                int correctW = (int) w;
                tvCorrect.getLayoutParams().width = correctW;
            }
            // Margins are recomputed from the scaled size so the label still sits just outside the
            // blank.
            updateCorrectMargin(correctH, (int) w);
        }
    }

    public void setupLayout(int fontSize, int elemWidth, int realHeight, float bottom, float scale, QuestionObj questionObj) {
        maxHeight = bottom;
        tvBlank.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);

        // The label font is 18sp on pads and 11sp otherwise; this size also becomes the minimum
        // for auto-sizing below.
        correctTextSize = DeviceUtil.isPad() ? 18 : 11;
        tvCorrect.setTextSize(TypedValue.COMPLEX_UNIT_SP, correctTextSize);

        blankSize = ClickGuard.measureText(getContext(), questionObj.correctAnswer, correctTextSize, elemWidth);
        // Adds 10 px of padding to the measured width, e.g. a measured 80 becomes 90.
        correctWidth = ClickGuard.measureTextWidth(getContext(), questionObj.correctAnswer, correctTextSize, blankSize[0]) + 10;

        LayoutParams params = (LayoutParams) tvCorrect.getLayoutParams();
        int type = questionObj.type;
        // Types 1, 2 and 3 pin the label to the bottom end at its own width; any other type spans
        // the full width above the blank.
        if (type == 1
                || type == 3
                || type == 2) {
            rightAligned = true;
            params.addRule(ALIGN_PARENT_END);
            params.addRule(ALIGN_PARENT_BOTTOM);

            params.width = correctWidth;
            tvCorrect.setGravity(Gravity.START);
        } else {
            rightAligned = false;
            params.addRule(ALIGN_PARENT_TOP);
            params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            tvCorrect.setGravity(Gravity.CENTER);
        }

        // Uniform auto-sizing is enabled first, then the next calls set its range: from the base
        // size up to 250sp, in 1sp steps.
        TextViewCompat.setAutoSizeTextTypeWithDefaults(tvBlank, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        TextViewCompat.setAutoSizeTextTypeWithDefaults(tvCorrect, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(tvBlank, fontSize, 250, 1, TypedValue.COMPLEX_UNIT_SP);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(tvCorrect, correctTextSize, 250, 1, TypedValue.COMPLEX_UNIT_SP);
    }

    /**
     * A null rightAnswer counts as false, which hides both the icon and the label.
     */
    public void bindAnswer(Boolean rightAnswer, QuestionObj questionObj) {
        boolean rightAnswerTemp = rightAnswer == null ? false : rightAnswer;
        // A fill-in question without options never shows a result mark
        if (questionObj.type == 4 && questionObj.options.isEmpty()) {
            rightAnswerTemp = false;
        }

        updateCorrectStatus(rightAnswerTemp, questionObj);
        setMemberAnswer(questionObj);
    }

    /**
     * With isRight, a correct member answer shows the correct icon alone, and an incorrect one
     * also shows the correct answer in the label at blankSize[0] height. This reads
     * memberAnswer.correct and blankSize, so it needs memberAnswer set and setupLayout already
     * run; without isRight, both views are hidden.
     */
    private void updateCorrectStatus(boolean isRight, QuestionObj questionObj) {
        if (isRight) {
            if (questionObj.memberAnswer.correct) {
                iv.setImageResource(R.mipmap.answer_status_correct);
                tvCorrect.setVisibility(GONE);
            } else {
                ViewGroup.LayoutParams lp = tvCorrect.getLayoutParams();
                lp.height = blankSize[0];
                tvCorrect.setLayoutParams(lp);

                tvCorrect.setText(questionObj.correctAnswer);
                updateCorrectMargin(blankSize[0], correctWidth);
                iv.setImageResource(R.mipmap.answer_status_false);
                tvCorrect.setVisibility(VISIBLE);
            }

            iv.setVisibility(VISIBLE);
        } else {
            iv.setVisibility(GONE);
            tvCorrect.setVisibility(GONE);
        }
    }

    /**
     * Right-aligned: the right margin becomes -(w + twoDp), e.g. w 90 and twoDp 4 give -94, moving
     * the label fully past the end edge. Otherwise the top margin becomes -min(maxHeight, h), e.g.
     * h 40 and maxHeight 30 give -30.
     */
    private void updateCorrectMargin(int h, int w) {
        if (rightAligned) {
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) tvCorrect.getLayoutParams();
            mlp.rightMargin = (int) (-w - twoDp);
        } else {
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) tvCorrect.getLayoutParams();
            mlp.topMargin = (int) -Math.min(maxHeight, h);
        }
    }

    /**
     * After each resize, the margin is reapplied using the label's last measured size.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateCorrectMargin(tvCorrect.getMeasuredHeight(), tvCorrect.getMeasuredWidth());
    }

    /**
     * Joins the answer contents with commas, e.g. "a" and "b" give "a,b"; the trailing comma is
     * removed, an empty list clears the blank, and a null memberAnswer leaves the text unchanged.
     */
    private void setMemberAnswer(QuestionObj questionObj) {
        if (questionObj.memberAnswer != null) {
            StringBuilder sb = new StringBuilder();
            for (AnswerItem answerItem : questionObj.memberAnswer.answers) {
                sb.append(answerItem.content);
                sb.append(',');
            }
            if (sb.length() != 0) {
                sb.deleteCharAt(sb.length() - 1);
            }
            setQuestionBlankContent(sb.toString());
        }
    }

    private void setQuestionBlankContent(String text) {
        tvBlank.setText(text);
    }

    /**
     * ButterKnife fills tvBlank, tvCorrect and iv here, so no method that touches them may run
     * before inflation ends.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
    }
}
