/*
 * Shows a year heading in the filter list by formatting filter.year into the s0003 string, with no
 * click handling.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.model.SpecialFilter;
import com.bravano.vvportal.util.ViewUtils;

public class SpecialFilterYearHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.tv_special_filter_year)
    TextView tv;

    public SpecialFilterYearHolder(View v) {
        super(v);
        ButterKnife.bind(this, v);
    }

    public void bind(SpecialFilter filter) {
        // Only year is read, and the filter is not stored because nothing later needs it.
        ViewUtils.setText(tv, R.string.s0003, filter.year);
    }
}
