// Stand-in for tagcloudlib (com.moxun.tagcloudlib), not the real library: a still tag cloud with
// only the members that the app's code uses.
package com.moxun.tagcloudlib.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.Arrays;

/**
 * Lays its adapter's tags out on a sphere seen from the front, without rotation: front tags are
 * full size and dark, back tags smaller and lighter. A tap on a tag is reported with its position.
 */
public class TagCloudView extends ViewGroup {

    /** Reports a tap on a tag. */
    public interface OnTagClickListener {
        void onItemClick(ViewGroup parent, View view, int position);
    }

    private static final int FRONT_COLOR = Color.BLACK;
    private static final int BACK_COLOR = Color.LTGRAY;

    private TagsAdapter adapter;
    private OnTagClickListener onTagClickListener;
    /** Depth of each tag, from -1 (back) to 1 (front). */
    private float[] depths = new float[0];
    private float[] xs = new float[0];
    private float[] ys = new float[0];

    public TagCloudView(Context context) {
        super(context);
    }

    public TagCloudView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TagCloudView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Shows this adapter's tags in place of the present ones. */
    public void setAdapter(TagsAdapter adapter) {
        this.adapter = adapter;
        removeAllViews();
        int count = adapter.getCount();
        placeOnSphere(count);
        for (int i = 0; i < count; i++) {
            final int position = i;
            View tag = adapter.getView(getContext(), i, this);
            // A reused tag view may still sit in an earlier cloud.
            if (tag.getParent() instanceof ViewGroup) ((ViewGroup) tag.getParent()).removeView(tag);
            float nearness = (depths[i] + 1f) / 2f;
            // The colour is set once here because no tag ever moves, whereas tagcloudlib's view
            // calls onThemeColorChanged again each time it updates the tags as the cloud rotates.
            adapter.onThemeColorChanged(tag, blend(BACK_COLOR, FRONT_COLOR, nearness));
            float scale = 0.6f + 0.4f * nearness;
            tag.setScaleX(scale);
            tag.setScaleY(scale);
            tag.setOnClickListener(v -> {
                if (onTagClickListener != null) onTagClickListener.onItemClick(this, v, position);
            });
            addView(tag);
        }
        requestLayout();
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        onTagClickListener = listener;
    }

    /**
     * Spreads the tags evenly over a unit sphere (a Fibonacci spiral), the most popular ones
     * turned to the front.
     */
    private void placeOnSphere(int count) {
        depths = new float[count];
        xs = new float[count];
        ys = new float[count];
        Integer[] order = new Integer[count];
        for (int i = 0; i < count; i++) order[i] = i;
        Arrays.sort(order, (a, b) -> adapter.getPopularity(b) - adapter.getPopularity(a));
        double golden = Math.PI * (3 - Math.sqrt(5));
        for (int k = 0; k < count; k++) {
            double z = count == 1 ? 1 : 1 - 2.0 * k / (count - 1);
            double r = Math.sqrt(Math.max(0, 1 - z * z));
            double angle = golden * k;
            int tag = order[k];
            depths[tag] = (float) z;
            xs[tag] = (float) (r * Math.cos(angle));
            ys[tag] = (float) (r * Math.sin(angle));
        }
    }

    private static int blend(int from, int to, float amount) {
        int r = (int) (Color.red(from) + (Color.red(to) - Color.red(from)) * amount);
        int g = (int) (Color.green(from) + (Color.green(to) - Color.green(from)) * amount);
        int b = (int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * amount);
        return Color.rgb(r, g, b);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        float centerX = (r - l) / 2f;
        float centerY = (b - t) / 2f;
        float radius = Math.min(centerX, centerY) * 0.8f;
        for (int i = 0; i < getChildCount() && i < xs.length; i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            int left = (int) (centerX + xs[i] * radius - w / 2f);
            int top = (int) (centerY + ys[i] * radius - h / 2f);
            child.layout(left, top, left + w, top + h);
        }
    }
}
