/*
 * Shows a recharge option tile with a real price and the matching virtual-coin amount, on a
 * selected or normal background. ButterKnife injects the views and the highlight colour in
 * onFinishInflate; setPrice then formats both texts from one decimal string and reapplies the
 * background from the selected flag. select and deselect change both background and flag, while
 * setSele changes only the flag until refreshSelection runs.
 */
package com.bravano.vvportal.customview;

import android.content.Context;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindColor;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseApplication;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class RechargePriceButton extends RelativeLayout {
    @BindView(R.id.tv_recharge_price_real)
    TextView tvReal;
    @BindView(R.id.tv_recharge_price_virtual)
    TextView tvVir;
    @BindColor(R.color.c_ff9631)
    int priceColor;

    private final DecimalFormat priceFormat, virtualFormat;
    private String price;
    private boolean selected;

    public RechargePriceButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating into this view here means the child views exist by the time onFinishInflate
        // binds them.
        LayoutInflater.from(context).inflate(R.layout.layout_recharge_price, this);

        readAttributes(context, attrs);

        // selected is still false here, so the tile starts with the normal background.
        refreshSelection();

        priceFormat = new DecimalFormat("0.00");
        virtualFormat = new DecimalFormat("0.##");
    }

    private void readAttributes(Context context, AttributeSet attrs) {
    }

    private void updatePriceText() {
        // price must be a decimal string: BigDecimal throws NumberFormatException on bad text and
        // NullPointerException on null. For "6.5" the real text gets "6.50" and the virtual text
        // "6.5" followed by the coin name.
        BigDecimal bigDecimal = new BigDecimal(price);
        double realPrice = bigDecimal.doubleValue();
        String realPriceStr = priceFormat.format(realPrice);
        tvReal.setText(getContext().getString(R.string.sts_13007, realPriceStr));

        double vPrice = bigDecimal.doubleValue();
        String vPriceStr = virtualFormat.format(vPrice);
        String vPriceText = vPriceStr + BaseApplication.instance.appInfo.coinName;
        SpannableString vPb = new SpannableString(vPriceText);
        RelativeSizeSpan vBigSize = new RelativeSizeSpan(1.5f);
        ForegroundColorSpan vBigColor = new ForegroundColorSpan(priceColor);
        // The spans cover only the number, so in "6.5" plus the coin name the number is 1.5 times
        // larger and in priceColor while the coin name stays plain.
        vPb.setSpan(vBigSize, 0, vPriceStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        vPb.setSpan(vBigColor, 0, vPriceStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        tvVir.setText(vPb);

        refreshSelection();
    }

    public void refreshSelection() {
        if (selected) select();
        else deselect();
    }

    public void select() {
        setBackground(getResources().getDrawable(R.drawable.bg_corner_recharge_price_select));
        selected = true;
    }

    public void deselect() {
        setBackground(getResources().getDrawable(R.drawable.bg_corner_recharge_price));
        selected = false;
    }

    public String getPrice() {
        return price;
    }

    public boolean getSele() {
        return selected;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binding happens only when the view is inflated from XML; without it tvReal and tvVir
        // stay null and setPrice would fail.
        ButterKnife.bind(this);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
    }

    public void setPrice(String price) {
        this.price = price;

        updatePriceText();
    }

    /**
     * Only the flag changes; call refreshSelection to update the background.
     */
    public void setSele(boolean sele) {
        selected = sele;
    }
}
