/*
 * Binds one list row for a promo item. The image size and source depend on whether the item is a
 * checkout, downloadable, or neither, and the text shows a signed, coloured price. Because rows
 * are recycled, each branch sets colour, visibility and size explicitly instead of relying on the
 * previous row's state.
 */
package com.bravano.vvportal.promo;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindColor;
import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.toolbox.NetworkImageView;
import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.customview.stickyitemdecoration.StickyItem;
import com.bravano.vvportal.image.ImageHelper;
import com.bravano.vvportal.promo.model.PromoEntry;
import com.bravano.vvportal.promo.model.PromoItem;
import com.bravano.vvportal.util.ViewUtils;

public class PromoHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.iv_promo_holder)
    NetworkImageView iv;
    @BindView(R.id.tv_promo_holder_p)
    TextView tvPrice;
    @BindView(R.id.tv_promo_holder_n)
    TextView tvName;
    @BindView(R.id.tv_promo_holder_c)
    TextView tvCustomer;
    @BindView(R.id.tv_promo_holder_d)
    TextView date;

    /**
     * Pixel sizes: width is always cubeSize, while height is used only for items that are neither
     * checkouts nor downloadable.
     */
    @BindDimen(R.dimen.promo_data_img)
    int height;
    @BindDimen(R.dimen.promo_data_img_cube)
    int cubeSize;

    @BindColor(R.color.orange)
    int cOrange;
    @BindColor(com.luck.picture.lib.R.color.black)
    int cBlack;

    public PromoHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    /**
     * Expects an item entry, not a section header, because it reads getData().item directly.
     */
    public void bind(StickyItem<PromoEntry> promoEntryStickyItem) {
        PromoItem item = promoEntryStickyItem.getData().item;

        bindImageSize(item);
        bindText(item);
    }

    /**
     * Supported types get a URL and a loader keyed by book type; anything else uses the booklist
     * image URL.
     */
    private void loadImage(PromoItem item) {
        if (item.isSupportedType()) {
            String imagePath = ImageHelper.getResourceUrl(
                    item.itemBookType, item.companyIdentify,
                    item.itemIdentify, item.itemCover
            );
            ImageHelper.loadNetworkImageByType(iv, imagePath, item.itemBookType);
        } else {
            String imagePath = ImageHelper.getBooklistImageUrl(
                    item.companyIdentify, item.itemIdentify, item.itemCover
            );
            ImageHelper.loadNetworkImage(iv, imagePath);
        }
    }

    /**
     * Checkout rows are square and get a fixed icon set as both default and error image.
     * Downloadable rows are square but load their image. All others are cubeSize wide and height
     * tall.
     */
    private void bindImageSize(PromoItem item) {
        ViewGroup.LayoutParams layoutParams = iv.getLayoutParams();
        if (item.isCheckout() || item.isDownloadable()) {
            layoutParams.width = layoutParams.height = cubeSize;
            if (item.isCheckout()) {
                iv.setDefaultImageResId(R.mipmap.ic_promo_checkout);
                iv.setErrorImageResId(R.mipmap.ic_promo_checkout);
                iv.setImageUrl("", null);
            } else {
                loadImage(item);
            }
        } else {
            layoutParams.width = cubeSize;
            layoutParams.height = height;
            loadImage(item);
        }
        iv.setLayoutParams(layoutParams);
    }

    /**
     * Checkout rows show a fixed label, a black price with a minus sign and no customer line.
     * Income rows show the item name, an orange price with a plus sign and the buyer line. For
     * example, a priceString of 5.00 shows as -5.00 or +5.00.
     */
    private void bindText(PromoItem item) {
        if (item.isCheckout()) {
            ViewUtils.setTextRes(tvName, R.string.s0046);
            tvPrice.setTextColor(cBlack);
            ViewUtils.setText(tvPrice, "-" + item.priceString);
            tvCustomer.setVisibility(View.GONE);
        } else {
            ViewUtils.setText(tvName, item.itemName);
            tvPrice.setTextColor(cOrange);
            ViewUtils.setText(tvPrice, "+" + item.priceString);
            tvCustomer.setVisibility(View.VISIBLE);

            String customer = BaseApplication.instance.getString(R.string.s0060, item.buyerName);
            ViewUtils.setText(tvCustomer, customer);
        }
        ViewUtils.setText(date, item.dateString);
    }

}
