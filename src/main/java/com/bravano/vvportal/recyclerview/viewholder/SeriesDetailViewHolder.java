/*
 * Fills a series detail header with an intro label, a cover image with an optional blurred
 * backdrop, and an original and a current price. The constructor looks up the views and sets the
 * cover height once. bind stores the ContentPosition before the cover and price helpers run,
 * because they read it. Prices show only when the book type and format both pass the BookTypes
 * checks, and ImageLoader2 callbacks fill each image or fall back to a default color.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.util.BookTypes;
import com.bravano.vvportal.common.ChannelViewHelper;
import com.bravano.vvportal.device.DeviceUtil;
import com.bravano.vvportal.image.ImageHelper;
import com.bravano.vvportal.image.ImageLoader2;
import com.bravano.vvportal.model.ContentPosition;
import com.bravano.vvportal.util.CacheKeyUtil;
import com.bravano.vvportal.util.ViewUtils;

public class SeriesDetailViewHolder extends RecyclerView.ViewHolder {
    private TextView introText;

    private View coverLayout;
    private ImageView coverImage;
    private ImageView blurImage;
    private View maskView;

    private View priceLayout;
    private TextView oriPriceText;
    private TextView curPriceText;

    /**
     * Last bound entry; hidePrice, bindPrices and bindCover read it, so they only work after bind
     * has set it.
     */
    private ContentPosition seriesInfo;

    public SeriesDetailViewHolder(View itemView) {
        super(itemView);
        bindViews(itemView);
        init();
        adjustCoverHeight();
    }

    private void bindViews(View itemView) {
        coverLayout = itemView.findViewById(R.id.rl_series_detail_series_cover);
        introText = (TextView) itemView.findViewById(R.id.series_detail_series_intro);
        priceLayout = itemView.findViewById(R.id.rl_series_detail_price);
        oriPriceText = (TextView) itemView.findViewById(R.id.tv_series_ori_price);
        curPriceText = (TextView) itemView.findViewById(R.id.tv_series_cur_price);

        coverImage = coverLayout.findViewById(R.id.iv_big_banner);
        maskView = coverLayout.findViewById(R.id.mask_big_banner);
        blurImage = coverLayout.findViewById(R.id.iv_big_banner_blur);
    }

    private void init() {

    }

    /**
     * Hides the price row, and hides the intro too but only when the label is empty; a non-empty
     * label keeps the intro visible.
     */
    private void hidePrice() {
        if (TextUtils.isEmpty(seriesInfo.label)) {
            introText.setVisibility(View.GONE);
        }

        priceLayout.setVisibility(View.GONE);
    }

    /**
     * Sets the cover container's height to ChannelViewHelper.scaleSize applied to the global
     * horizontal margin dimension, truncating the float to whole pixels.
     */
    private void adjustCoverHeight() {
        float scale = ChannelViewHelper.scaleSize(
                false,
                BaseApplication.instance.getResources().getDimensionPixelSize(R.dimen.global_margin_h)
        );
        coverLayout.getLayoutParams().height = (int) scale;
    }

    private void bindPrices(Resources res) {
        // bind price
        ViewUtils.setPriceText(res, oriPriceText, seriesInfo.location.oriPrice, seriesInfo.location.curPrice);
        ViewUtils.setPriceText(res, curPriceText, seriesInfo.location.curPrice);
    }

    public void bind(ContentPosition seriesInfo) {
        this.seriesInfo = seriesInfo;
        Resources res = BaseApplication.instance.getResources();
        ViewUtils.setText(introText, this.seriesInfo.label);

        bindCover();
        bindPriceSection(res);
    }

    private void bindCover() {
        String url = ImageHelper.getBooklistImageUrl(
                seriesInfo.location.bookFolder,
                seriesInfo.location.intro,
                seriesInfo.location.coverName
        );

        // An empty URL skips loading and leaves whatever the cover views already show.
        if (!TextUtils.isEmpty(url))
            loadCover(url, coverImage, blurImage, maskView);
    }

    private void bindPriceSection(Resources res) {
        // Prices show only when both the type and the format are supported; if either check fails,
        // they are hidden.
        if (BookTypes.isSupportedType(seriesInfo.location.bookType) && BookTypes.isSupportedFormat(seriesInfo.location.bookFormat)) {
            bindPrices(res);
        } else {
            hidePrice();
        }
    }

    private void loadCover(String url, ImageView coverImage, ImageView blurImage, View maskView) {
        // Blur is used only when the device supports it and both blur views exist; the null checks
        // let layouts without those views still load the cover.
        boolean doBlur = DeviceUtil.supportsBlur()
                && blurImage != null
                && maskView != null;

        if (doBlur) {
            maskView.setVisibility(View.VISIBLE);
            blurImage.setVisibility(View.VISIBLE);
        }

        // doBlur tells the loader whether to produce a blurred bitmap as well; each listener
        // callback updates only its own image on success or failure.
        ImageLoader2.load(url, CacheKeyUtil.buildKey(url), doBlur, null, 30, 4, null, new ImageLoader2.ImageLoadListener() {
            @Override
            public void onCoverLoaded(Bitmap bitmap) {
                if (coverImage != null) {
                    coverImage.setImageBitmap(bitmap);
                }
            }

            @Override
            public void onBlurLoaded(Bitmap bitmap) {
                if (blurImage != null) {
                    blurImage.setImageBitmap(bitmap);
                }
            }

            @Override
            public void onCoverFailed() {
                // A failed load shows the bg_series_def color in place of any earlier image.
                if (coverImage != null) {
                    coverImage.setImageResource(R.color.bg_series_def);
                }
            }

            @Override
            public void onBlurFailed() {
                if (blurImage != null) {
                    blurImage.setImageResource(R.color.bg_series_def);
                }
            }
        });
    }

    public interface Listener {

    }
}
