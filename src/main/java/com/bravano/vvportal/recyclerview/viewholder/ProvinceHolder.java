/*
 * Shows one province name in a list row and reports taps to a ProvinceSelectListener.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.util.ViewUtils;

public class ProvinceHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private TextView province;

    /**
     * Raw name from the latest bind, kept apart from the displayed text.
     */
    private String provinceStr;

    private final ProvinceSelectListener listener;

    public interface ProvinceSelectListener {
        void onProvinceSelected(String provinceStr, String currentSelectProvince);
    }

    public ProvinceHolder(View itemView, ProvinceSelectListener listener) {
        super(itemView);
        itemView.setOnClickListener(this);

        bindViews(itemView);
        this.listener = listener;
    }

    private void bindViews(View itemView) {
        province = itemView.findViewById(R.id.tv_province_item);
    }

    public void bind(String provinceStr, boolean isCN) {
        this.provinceStr = provinceStr;
        // When isCN is set, the name is inserted into the baby_info_blood string resource;
        // otherwise it is shown as is.
        String text = isCN ? BaseApplication.instance.getString(R.string.baby_info_blood, provinceStr) : provinceStr;
        ViewUtils.setText(province, text);
    }

    @Override
    public void onClick(View v) {
        // The listener gets both the text as displayed, which may be formatted, and the raw string
        // passed to bind.
        String provinceStr = province.getText().toString();
        listener.onProvinceSelected(provinceStr, this.provinceStr);
    }
}
