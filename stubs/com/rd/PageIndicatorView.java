// Stand-in for PageIndicatorView (com.rd), not the real library: plain dots with only the members
// that the app's code uses.
package com.rd;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A row of dots, one per page of the ViewPager it follows, with the current page's dot
 * highlighted. The count follows the pager's adapter as it changes.
 */
public class PageIndicatorView extends View {

    private static final int SELECTED_COLOR = Color.parseColor("#ffffff");
    private static final int UNSELECTED_COLOR = Color.parseColor("#33ffffff");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float spacing;
    private ViewPager viewPager;
    private PagerAdapter observedAdapter;
    private int count;
    private int selected;

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // The highlight jumps only when a page is selected, whereas PageIndicatorView's own
            // view also follows onPageScrolled and animates the change while the pager scrolls.
            selected = position;
            invalidate();
        }
    };

    private final ViewPager.OnAdapterChangeListener adapterListener = (pager, oldAdapter, newAdapter) -> observe(newAdapter);

    private final DataSetObserver countObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            updateCount();
        }
    };

    public PageIndicatorView(Context context) {
        this(context, null);
    }

    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        radius = 3 * density;
        spacing = 8 * density;
    }

    /** Follows this pager: one dot per page, the current page highlighted. */
    public void setViewPager(ViewPager pager) {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageListener);
            viewPager.removeOnAdapterChangeListener(adapterListener);
        }
        viewPager = pager;
        if (pager == null) {
            observe(null);
            return;
        }
        pager.addOnPageChangeListener(pageListener);
        pager.addOnAdapterChangeListener(adapterListener);
        observe(pager.getAdapter());
    }

    private void observe(PagerAdapter adapter) {
        if (observedAdapter != null) observedAdapter.unregisterDataSetObserver(countObserver);
        observedAdapter = adapter;
        if (adapter != null) adapter.registerDataSetObserver(countObserver);
        updateCount();
    }

    private void updateCount() {
        count = observedAdapter == null ? 0 : observedAdapter.getCount();
        selected = viewPager == null ? 0 : Math.min(viewPager.getCurrentItem(), Math.max(0, count - 1));
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) (count * 2 * radius + Math.max(0, count - 1) * spacing) + getPaddingLeft() + getPaddingRight();
        int height = (int) (2 * radius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float total = count * 2 * radius + Math.max(0, count - 1) * spacing;
        float x = (getWidth() - total) / 2f + radius;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == selected ? SELECTED_COLOR : UNSELECTED_COLOR);
            canvas.drawCircle(x, y, radius, paint);
            x += 2 * radius + spacing;
        }
    }
}
