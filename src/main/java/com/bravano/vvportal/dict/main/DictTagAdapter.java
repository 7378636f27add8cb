package com.bravano.vvportal.dict.main;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravano.vvportal.dict.DictTextFormatter;
import com.bravano.vvportal.dict.main.data.entry.HotWord;
import com.moxun.tagcloudlib.view.TagsAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Tag-cloud adapter that caches one TextView on each HotWord.
 */
public class DictTagAdapter extends TagsAdapter {

    private List<HotWord> items = new ArrayList<>();

    /**
     * A null list keeps the empty default, so getCount() returns 0.
     */
    public DictTagAdapter(List<HotWord> list) {
        if (null != list) {
            items = list;
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public int getPopularity(int i) {
        // Every tag gets the same value 0.
        return 0;
    }

    @Override
    public View getView(Context context, int i, ViewGroup viewGroup) {
        HotWord hotWord = (HotWord) getItem(i);
        // The view is reused across calls while it is detached and belongs to the same context,
        // so styling is applied only when it is created.
        if (hotWord.textView == null || hotWord.textView.getContext() != context
                || hotWord.textView.getParent() != null) {
            hotWord.textView = new TextView(context);
            hotWord.textView.setTextSize(16);
            hotWord.textView.setTypeface(DictTextFormatter.typeface);
            hotWord.textView.setPadding(0, 10, 0, 10);
        }
        hotWord.textView.setText(hotWord.getSpannedWord());
        return hotWord.textView;
    }

    @Override
    public void onThemeColorChanged(View view, int i) {
        TextView textView = (TextView) view;
        // Here i is a colour value, not a position.
        textView.setTextColor(i);
    }

    public Object getItem(int i) {
        return items.get(i);
    }
}
