/*
 * Static helpers that share no state: null-safe collection checks, cutting a list into pages,
 * collapsing whitespace, releasing an ImageView's picture, and reading single entries of a Matrix.
 */
package com.bravano.vvportal.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Small helpers for lists, page images and their zoom matrix, and search text.
 */
public class ListUtils {

    public static boolean isNotEmpty(Collection<?> collection) {
        // A null collection counts as empty.
        return collection != null && !collection.isEmpty();
    }

    public static boolean hasItems(Collection<?> collection) {
        // This is an alias of isNotEmpty.
        return isNotEmpty(collection);
    }

    /** The items of page {@code position} when the list is cut into pages of pageSize. */
    public static <T> ArrayList<T> getPageItems(int position, int pageSize, List<T> items) {
        ArrayList<T> page = new ArrayList<>();
        // Bad arguments give an empty page instead of an exception.
        if (items == null || pageSize <= 0 || position < 0) {
            return page;
        }
        // For example, position 2 with pageSize 4 over 10 items gives from 8 and to 10, so items 8
        // and 9. Position 3 gives from 12, past to, so the loop adds nothing.
        int from = position * pageSize;
        int to = Math.min(items.size(), from + pageSize);
        for (int i = from; i < to; i++) {
            page.add(items.get(i));
        }
        return page;
    }

    /** Trims the text and turns each run of blanks into one space. */
    public static String normalize(String text) {
        // Trimming comes before collapsing: "  a \t b " becomes "a b".
        return text == null ? "" : text.trim().replaceAll("\\s+", " ");
    }

    /** Takes the picture off the view. */
    public static void clearImage(ImageView view) {
        if (view != null) {
            // This only detaches the drawable, and the bitmap is left untouched.
            view.setImageDrawable(null);
        }
    }

    /** Takes the picture off the view and frees its bitmap, which only this view shows. */
    public static void recycleImage(ImageView view) {
        if (view == null) {
            return;
        }
        Drawable drawable = view.getDrawable();
        // The drawable is read before it is detached, so by the time the bitmap is recycled no
        // view is drawing it.
        view.setImageDrawable(null);
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                // A recycled bitmap cannot be drawn again, which is why isRecycled is checked
                // first. It is also why no other view or cache may still hold this bitmap.
                bitmap.recycle();
            }
        }
    }

    private static float value(Matrix matrix, int index) {
        // Each call copies all nine matrix entries into a new array, so reading the scale and both
        // translations makes three copies.
        float[] values = new float[9];
        matrix.getValues(values);
        return values[index];
    }

    public static float getScale(Matrix matrix) {
        // Only the X scale entry is read, so the value is the zoom only while the matrix scales
        // both axes equally and has no rotation.
        return value(matrix, Matrix.MSCALE_X);
    }

    public static float getTranslateX(Matrix matrix) {
        return value(matrix, Matrix.MTRANS_X);
    }

    public static float getTranslateY(Matrix matrix) {
        return value(matrix, Matrix.MTRANS_Y);
    }
}
