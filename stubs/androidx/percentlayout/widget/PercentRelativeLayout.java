// Stand-in for androidx.percentlayout (not served here), not the real library: only the members
// that the app's code uses.
package androidx.percentlayout.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout whose children may take their width or height as a percentage of the layout's,
 * read from the app's {@code layout_widthPercent} / {@code layout_heightPercent} attributes
 * (fractions, e.g. "75%") or set in code through {@link LayoutParams#getPercentLayoutInfo()}.
 */
public class PercentRelativeLayout extends RelativeLayout {

    public PercentRelativeLayout(Context context) {
        super(context);
    }

    public PercentRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PercentRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected boolean checkLayoutParams(android.view.ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int height = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams params = (LayoutParams) child.getLayoutParams();
            params.getPercentLayoutInfo().fillLayoutParams(params, width, height);
        }
        // Unlike the library, this stub never re-measures children whose percent size measured too
        // small, and it restores their params here rather than after layout in onLayout.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The children keep their own params; the percent sizes are applied anew on each measure.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams params = (LayoutParams) child.getLayoutParams();
            params.getPercentLayoutInfo().restoreLayoutParams(params);
        }
    }

    /**
     * RelativeLayout params with the child's percentage sizes.
     */
    public static class LayoutParams extends RelativeLayout.LayoutParams {

        private final PercentLayoutHelper.PercentLayoutInfo percentLayoutInfo = new PercentLayoutHelper.PercentLayoutInfo();

        public LayoutParams(Context context, AttributeSet attrs) {
            // The library's params override setBaseAttributes so a child may omit layout_width or
            // layout_height; this stub does not, so RelativeLayout still requires both.
            super(context, attrs);
            // The attributes are the app's own (declared in its res), so they are looked up by name.
            int widthAttr = context.getResources().getIdentifier("layout_widthPercent", "attr", context.getPackageName());
            int heightAttr = context.getResources().getIdentifier("layout_heightPercent", "attr", context.getPackageName());
            if (attrs == null || (widthAttr == 0 && heightAttr == 0)) return;
            // obtainStyledAttributes wants the ids in ascending order.
            int[] ids = widthAttr <= heightAttr ? new int[]{widthAttr, heightAttr} : new int[]{heightAttr, widthAttr};
            TypedArray a = context.obtainStyledAttributes(attrs, ids);
            try {
                for (int i = 0; i < ids.length; i++) {
                    if (ids[i] == 0) continue;
                    float fraction = a.getFraction(i, 1, 1, -1f);
                    if (ids[i] == widthAttr) percentLayoutInfo.widthPercent = fraction;
                    else percentLayoutInfo.heightPercent = fraction;
                }
            } finally {
                a.recycle();
            }
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public PercentLayoutHelper.PercentLayoutInfo getPercentLayoutInfo() {
            return percentLayoutInfo;
        }
    }
}
