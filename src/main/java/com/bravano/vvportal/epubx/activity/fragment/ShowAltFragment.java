/*
 * Shows an image's alt text in a bubble placed next to the image. computeAltLayout turns the
 * image's screen rectangle and the measured text into an AltData holding the bubble's position,
 * size, arrow side and arrow offset. newInstance stores that AltData in arguments, onCreate reads
 * it back, and onCreateView applies it to the bubble's layout params, colours and text. Tapping
 * the background asks the host activity to dismiss the bubble.
 */
package com.bravano.vvportal.epubx.activity.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.customview.BubbleLayout;
import com.bravano.vvportal.epubx.activity.alt.AltData;
import com.bravano.vvportal.util.ClickGuard;
import com.bravano.vvportal.device.DeviceUtil;

public class ShowAltFragment extends BaseFragment {

    private AltData altData;

    /**
     * Implemented by the host activity, which onAttachContext casts to this type; the cast throws
     * if the activity does not implement it.
     */
    public interface AltDismissListener {
        void dismiss();
    }

    private AltDismissListener listener;

    public static ShowAltFragment newInstance(AltData altData) {
        return newInstance(altData, false);
    }

    public static ShowAltFragment newInstance(AltData altData, boolean isPdf) {
        Bundle args = new Bundle();
        args.putSerializable("KEY_EPUBX_ALT_DATA", altData);
        args.putSerializable("KEY_IS_PDF", isPdf);
        ShowAltFragment fragment = new ShowAltFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sizes and places the bubble in screen pixels. The box height is the measured text plus
     * margins, capped at the bubble height dimension. Above the image is preferred; if neither
     * side fits, the larger side is used and the box shrinks to it. The bubble is centred on the
     * image unless that would cross the nearer screen edge, where it is pinned and the arrow
     * shifts back.
     */
    public static AltData computeAltLayout(String altStringText, float imageViewTop, float imageViewLeft, float imageViewWidth, float imageViewHeight, int screenTextSize, float lineSpace, boolean isPdf, boolean isMinAlt) {

        int screenWidth = DeviceUtil.getScreenWidth();
        int screenHeight = DeviceUtil.getScreenHeight();

        final int ALT_VIEW_WIDTH = BaseApplication.instance.getResources().getDimensionPixelSize(R.dimen.epubx_alt_bubble_width);
        final int ALT_VIEW_HEIGHT = BaseApplication.instance.getResources().getDimensionPixelSize(R.dimen.epubx_alt_bubble_height);
        final int ALT_VIEW_TRIANGLE_LENGTH = BaseApplication.instance.getResources().getDimensionPixelSize(R.dimen.epubx_alt_bubble_triangle_size);
        final int ALT_VIEW_DY = BaseApplication.instance.getResources().getDimensionPixelSize(R.dimen.epubx_alt_bubble_margin);
        final int ALT_VIEW_WIDTH_MARGIN = BaseApplication.instance.getResources().getDimensionPixelSize(R.dimen.epubx_alt_bubble_tv_margin) * 2;
        final int ALT_VIEW_HEIGHT_MARGIN = ALT_VIEW_WIDTH_MARGIN;

        boolean isIllegal = false;
        // Text is measured at the width left inside the bubble, and index 0 of the result is used
        // as the text height.
        int[] textWidthAndHeight = ClickGuard.measureText(BaseApplication.instance, altStringText, screenTextSize, ALT_VIEW_WIDTH - ALT_VIEW_WIDTH_MARGIN, lineSpace, 1.0F);
        int altViewHeight = textWidthAndHeight[0] + ALT_VIEW_HEIGHT_MARGIN;
        if (altViewHeight > ALT_VIEW_HEIGHT) {
            altViewHeight = ALT_VIEW_HEIGHT;
            isIllegal = true;
        }
        // Vertical footprint is the box, two triangle lengths and the gap to the image; e.g. a 200
        // px box, 20 px triangle and 10 px gap give 250.
        int totalAltHeight = altViewHeight + ALT_VIEW_TRIANGLE_LENGTH * 2 + ALT_VIEW_DY;

        boolean shouldRenderUp = true;

        // On a 2000 px screen with a 400 px footprint: an image at top 100 and 300 high leaves
        // 1600 below, so the bubble goes down. An image at top 300 and 1600 high leaves 100 below,
        // less than 300 above, so the bubble goes up and its box shrinks to 300 - 40 - 10 = 250.
        if (totalAltHeight > imageViewTop) {
            float bottomSpace = screenHeight - imageViewTop - imageViewHeight;
            if (totalAltHeight > bottomSpace) {
                if (bottomSpace <= imageViewTop) {
                    shouldRenderUp = true;
                    altViewHeight = (int) (imageViewTop - ALT_VIEW_TRIANGLE_LENGTH * 2 - ALT_VIEW_DY);
                    totalAltHeight = altViewHeight + ALT_VIEW_TRIANGLE_LENGTH * 2 + ALT_VIEW_DY;
                } else {
                    shouldRenderUp = false;
                    altViewHeight = (int) (bottomSpace - ALT_VIEW_TRIANGLE_LENGTH * 2 - ALT_VIEW_DY);
                    totalAltHeight = altViewHeight + ALT_VIEW_TRIANGLE_LENGTH * 2 + ALT_VIEW_DY;
                }
                // Either shrunken branch sets the same flag as the height cap.
                isIllegal = true;
            } else {
                shouldRenderUp = false;
            }
        }

        int altViewCenterXScreen = (int)(imageViewLeft + imageViewWidth/2);

        // A centre at or left of the screen midpoint counts as the left half, and leftSpace is
        // then the distance to whichever edge is nearer.
        boolean shouldRenderLeft = (screenWidth / 2) >= altViewCenterXScreen;

        int leftSpace;
        boolean shouldAltViewCenter = true;

        if (shouldRenderLeft) {
            leftSpace = altViewCenterXScreen;
        } else {
            leftSpace = screenWidth - altViewCenterXScreen;
        }

        int totalAltViewWidth = ALT_VIEW_WIDTH + ALT_VIEW_TRIANGLE_LENGTH * 2;
        int halfTotalAltViewWidth = totalAltViewWidth/2;

        // On a 1080 px screen with a 600 px bubble and 20 px triangle, the total width is 640 and
        // half is 320. An image centred at 200 has only 200 px to its edge, so the bubble is
        // pinned at x 0. An image centred at 540 stays centred with its left at 220.
        if (halfTotalAltViewWidth > leftSpace) {
            shouldAltViewCenter = false;
        }

        int altViewLeftXScreen;

        if (shouldAltViewCenter) {
            altViewLeftXScreen = altViewCenterXScreen - halfTotalAltViewWidth;
        }
        else {
            if (shouldRenderLeft) {
                altViewLeftXScreen = 0;
            }
            else {
                altViewLeftXScreen = screenWidth - totalAltViewWidth;
            }
        }

        boolean isIgnoreImage = Math.max(imageViewWidth, imageViewHeight) > ALT_VIEW_TRIANGLE_LENGTH;
        //if it is min alt, the pointer will poit to the middle of the alt image.
        float imageBasedTop = (isMinAlt && isIgnoreImage) ? (shouldRenderUp ? (imageViewTop + imageViewHeight / 2) : (imageViewTop - imageViewHeight / 2)) : imageViewTop;
        // Going down, the min alt base is top minus half the height, and adding the full height
        // starts the box at top plus half the height; going up, the footprint ends at that same
        // midpoint.
        int altViewTopYScreen = (int) (shouldRenderUp ? (imageBasedTop - totalAltHeight) : (imageBasedTop + imageViewHeight));

        int altTrianglePointOffset = 0;

        // Left plus half the total width, which is the bubble's horizontal midpoint.
        int altViewRightXScreen = altViewLeftXScreen + halfTotalAltViewWidth;

        // Both branches set the offset to the image centre minus the bubble midpoint, or leave it
        // 0 when they match; in the pinned example, 200 - 320 = -120.
        if (altViewRightXScreen < altViewCenterXScreen) {
            altTrianglePointOffset = altViewCenterXScreen - altViewRightXScreen;
        }
        else if (altViewRightXScreen != altViewCenterXScreen) {
            altTrianglePointOffset = -(altViewRightXScreen - altViewCenterXScreen);
        }

        int altViewTriangleLengthForMath = ALT_VIEW_TRIANGLE_LENGTH/2;
        // With the example sizes, 320 - 10 - 20 = 290 is the largest positive offset kept.
        int maxTrianglePointOffset = halfTotalAltViewWidth - altViewTriangleLengthForMath - ALT_VIEW_TRIANGLE_LENGTH;

        if (altTrianglePointOffset > maxTrianglePointOffset) {
            altTrianglePointOffset = maxTrianglePointOffset;
        }

        // The height passed on is the box plus both triangle lengths, without the gap to the
        // image.
        return new AltData(altStringText, imageViewTop, imageViewLeft, imageViewWidth, imageViewHeight, screenTextSize, shouldRenderUp, shouldRenderLeft, shouldAltViewCenter, altViewLeftXScreen, altViewTopYScreen, altTrianglePointOffset, totalAltViewWidth, altViewHeight + ALT_VIEW_TRIANGLE_LENGTH * 2, lineSpace, isIllegal, isPdf);
    }

    @BindView(R.id.tv_viewer_alt)
    public TextView tvAlt;

    @BindView(R.id.bubble_epubx_alt)
    public BubbleLayout bubbleLayout;

    @BindView(R.id.epubx_alt_scrollview)
    public ScrollView altScrollview;

    private Unbinder unbinder;

    @Override
    protected void onAttachContext(Context context) {
        listener = (AltDismissListener) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = (View) inflater.inflate(R.layout.viewer_layout_epubx_alt_view, container, false);

        unbinder = ButterKnife.bind(this, v);

        // altData is read from the arguments in onCreate, which runs before this method; without
        // arguments it stays null.
        String altString = altData.text;

        if (!altString.isEmpty()) {
            tvAlt.setText(altString);
            tvAlt.setTextSize(altData.textSize);
            // The cast requires the bubble's parent to be a RelativeLayout, and the margins then
            // place the bubble at the computed screen coordinates.
            RelativeLayout.LayoutParams l = (RelativeLayout.LayoutParams) bubbleLayout.getLayoutParams();
            l.width = altData.width;
            if (altData.heightLimited) {
                l.height = altData.height;
            }
            l.setMargins(altData.left, altData.top, 0,0);

            if (altData.renderUp) {
                bubbleLayout.setArrowBottom();
            }
            else {
                bubbleLayout.setArrowTop();
            }

            bubbleLayout.setTriangleOffset(altData.triangleOffset);

            if (altData.nightMode) {
                tvAlt.setTextColor(getResources().getColor(R.color.viewer_alt_night_tv));
                bubbleLayout.setBackgroundColor(getResources().getColor(R.color.viewer_alt_night_rect));
            } else {
                tvAlt.setTextColor(getResources().getColor(R.color.c_333333));
                bubbleLayout.setBackgroundColor(getResources().getColor(R.color.viewer_alt_day_rect));
            }

            // Zero keeps the TextView's own spacing; other values add that many pixels with
            // multiplier 1.0, the same values passed to measureText.
            if(altData.lineSpace != 0F) {
                tvAlt.setLineSpacing(altData.lineSpace, 1.0F);
            }
        }

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle b = getArguments();
        if (null != b) {
            altData = (AltData) b.getSerializable("KEY_EPUBX_ALT_DATA");
            boolean isPdf = b.getBoolean("KEY_IS_PDF");
        }
    }

    @OnClick(R.id.viewer_alt_background)
    public void clickHideAltDialog() {
        if (ClickGuard.isFastClick()) return;

        // listener is null after onDetach, so a late tap does nothing.
        if (null != listener) {
            listener.dismiss();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        unbinder.unbind();
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }
}
