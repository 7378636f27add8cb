/*
 * Computes every channel-row size once in the constructor and stores it in a public final field,
 * so one instance describes one screen and never changes. Every size comes from the screen's
 * shorter side and density: the cover width from the column count and gaps, heights from fixed
 * ratios, and most spacings from two base values, 15dp and 10dp.
 */
package com.bravano.vvportal.config;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.bravano.vvportal.device.DeviceUtil;

/**
 * Sizes (px) of the store's channel rows, worked out once per screen from its width and
 * density: covers keep the book aspect ratio, banners span the width less their padding, and
 * tablets show more items per row than phones.
 */
public class ViewConfig {

    /** Height over width of a book cover. */
    private static final float COVER_RATIO = 1.34f;
    /** Height over width of a banner. */
    private static final float BANNER_RATIO = 0.42f;

    /**
     * Covers per row, 6 on a tablet and 3 on a phone; the cover width is divided from it.
     */
    public final int columnCount;
    public final int channelSpacing;
    public final int rightMargin;
    public final int iconSize;
    public final int iconSizeType2;
    public final int iconSizeType3;

    public final int coverWidth;
    public final int coverHeight;
    public final int smallCoverWidth;
    public final int smallCoverHeight;
    public final int largeCoverWidth;
    public final int largeCoverHeight;
    public final int packageCoverWidth;
    public final int packageCoverHeight;

    public final int smallImageHeight;
    public final int largeImageHeight;
    public final int smallPadding;
    public final int largePadding;
    public final int smallRightMargin;
    public final int largeRightMargin;
    public final int smallIndicatorMargin;
    public final int largeIndicatorMargin;

    public final int bannerSize;
    public final int bannerPadding;
    public final int bannerPaddedSize;
    public final int bannerMarginRight;
    public final int bannerFullSize;
    public final int bannerFullPadding;
    public final int bannerPaddedFullSize;
    public final int bannerFullMarginRight;

    public final int fullHeight;
    public final int subHeight;
    public final int titledFullHeight;
    public final int titledSubHeight;
    public final int subPaddingTop;
    /** Chapters a small banner page shows per display slot of its channel, for large and other rows. */
    public final int fullScale;
    public final int defaultScale;

    public final int sliderCardW;
    public final int sliderCardNoTitleH;
    public final int sliderCoverW;
    public final int sliderCoverH;

    public final int recItemW;
    public final int recItemH;
    public final int recSquareItemW;
    public final int recSquareItemH;
    public final int recCoverGroupH;

    public final int pageWidth;
    public final int pageHeight;
    public final float pageScale;
    public final float pageOffset;
    public final int pagerMargin;
    public final int pagerMarginType2;
    public final int pagerMarginType3;

    public final int portCardWidth;
    public final int portCardHeight;
    public final int portImageWidth;
    public final int portImageHeight;
    public final int portInsideImageWidth;
    public final int portInsideImageHeight;
    public final int portNameMarginTop;
    public final int portIntroMarginTop;
    public final int portTextBottomPadding;
    public final int landCardWidth;
    public final int landCardHeight;
    public final int landImageWidth;
    public final int landImageHeight;
    public final int landInsideImageWidth;
    public final int landInsideImageHeight;
    public final int landNameMarginTop;
    public final int landIntroMarginTop;
    public final int landTextBottomPadding;
    public final int insideCardPaddingHorizontal;
    public final int insideCardPaddingVertical;

    public ViewConfig(Resources res) {
        DisplayMetrics dm = res.getDisplayMetrics();
        float density = dm.density;
        // The shorter side is used, so a rotated screen gets the same sizes as an upright one.
        int width = Math.min(dm.widthPixels, dm.heightPixels);
        boolean pad = DeviceUtil.isPad();

        // Base spacings: margin is 15dp and gap is 10dp, each rounded to whole pixels, which gives
        // 45 and 30 at density 3.
        int margin = dp(density, 15);
        int gap = dp(density, 10);
        columnCount = pad ? 6 : 3;
        channelSpacing = dp(density, 8);
        rightMargin = margin;
        iconSize = dp(density, 24);
        // Channel types 2 and 3 show larger icons (two and three rows of them).
        iconSizeType2 = dp(density, 40);
        iconSizeType3 = dp(density, 56);

        // Covers: a row of columnCount covers with gaps between them.
        coverWidth = (width - 2 * margin - (columnCount - 1) * gap) / columnCount;
        // Worked on a phone 1080px wide at density 3: coverWidth = (1080 - 90 - 60) / 3 = 310, and
        // the cast truncates 310 * 1.34 = 415.4 to 415.
        coverHeight = (int) (coverWidth * COVER_RATIO);
        // Multiplying before dividing keeps integer precision: 310 * 3 / 4 = 232 and 310 * 4 / 3 =
        // 413, giving heights 310 and 553.
        smallCoverWidth = coverWidth * 3 / 4;
        smallCoverHeight = (int) (smallCoverWidth * COVER_RATIO);
        largeCoverWidth = coverWidth * 4 / 3;
        largeCoverHeight = (int) (largeCoverWidth * COVER_RATIO);
        packageCoverWidth = coverWidth;
        packageCoverHeight = coverHeight;

        smallImageHeight = smallCoverHeight;
        largeImageHeight = largeCoverHeight;
        smallPadding = gap;
        largePadding = margin;
        smallRightMargin = gap;
        largeRightMargin = margin;
        smallIndicatorMargin = dp(density, 4);
        largeIndicatorMargin = dp(density, 8);

        // Banners: the full width, or the width less the side padding.
        bannerFullSize = width;
        bannerFullPadding = 0;
        bannerFullMarginRight = 0;
        bannerPadding = margin;
        // On the same screen bannerSize is 1080 - 90 = 990, and its height 990 * 0.42 = 415.8
        // truncates to 415; the full-width height is 453.
        bannerSize = width - 2 * margin;
        bannerMarginRight = gap;
        bannerPaddedSize = (int) (bannerSize * BANNER_RATIO);
        bannerPaddedFullSize = (int) (bannerFullSize * BANNER_RATIO);

        // Banner row heights are the banner image heights, and the titled variants add 40dp to
        // them.
        fullHeight = bannerPaddedFullSize;
        subHeight = bannerPaddedSize;
        titledFullHeight = fullHeight + dp(density, 40);
        titledSubHeight = subHeight + dp(density, 40);
        subPaddingTop = gap;
        fullScale = 1;
        // A padded banner is nearly the full width, so it too gets one chapter a slot.
        defaultScale = Math.max(1, Math.round((float) bannerSize / bannerFullSize));

        // Slider cards take four fifths of the width: 864px on the example screen, and 362px high
        // without a title.
        sliderCardW = width * 4 / 5;
        sliderCardNoTitleH = (int) (sliderCardW * BANNER_RATIO);
        sliderCoverW = coverWidth;
        sliderCoverH = coverHeight;

        recItemW = coverWidth;
        recItemH = coverHeight;
        recSquareItemW = coverWidth;
        recSquareItemH = coverWidth;
        // A cover group is one cover height plus 50dp.
        recCoverGroupH = coverHeight + dp(density, 50);

        // Package pager: one page shows a whole row of covers, the next page peeking in.
        pageWidth = width - 2 * margin;
        // A page is one cover height plus 40dp high; the pager margin grows from one gap to one
        // and then two margins for types 2 and 3.
        pageHeight = coverHeight + dp(density, 40);
        pageScale = 0.9f;
        pageOffset = margin;
        pagerMargin = gap;
        pagerMarginType2 = margin;
        pagerMarginType3 = 2 * margin;

        // Portrait cards take a third of the width on tablets and the padded width on phones:
        // 990px on the example phone, with a 415px image and 80dp (240px) more for the card.
        portCardWidth = pad ? width / 3 : width - 2 * margin;
        portImageWidth = portCardWidth;
        portImageHeight = (int) (portImageWidth * BANNER_RATIO);
        portCardHeight = portImageHeight + dp(density, 80);
        insideCardPaddingHorizontal = gap;
        insideCardPaddingVertical = gap;
        // Inside images lose the horizontal padding on both sides: 990 - 60 = 930px wide and 390px
        // high.
        portInsideImageWidth = portCardWidth - 2 * insideCardPaddingHorizontal;
        portInsideImageHeight = (int) (portInsideImageWidth * BANNER_RATIO);
        portNameMarginTop = gap;
        portIntroMarginTop = dp(density, 5);
        portTextBottomPadding = gap;
        // Landscape cards take half the width on tablets and two thirds on phones, which is 720px
        // on the example.
        landCardWidth = pad ? width / 2 : width * 2 / 3;
        landImageWidth = landCardWidth;
        landImageHeight = (int) (landImageWidth * BANNER_RATIO);
        landCardHeight = landImageHeight + dp(density, 80);
        landInsideImageWidth = landCardWidth - 2 * insideCardPaddingHorizontal;
        landInsideImageHeight = (int) (landInsideImageWidth * BANNER_RATIO);
        landNameMarginTop = gap;
        landIntroMarginTop = dp(density, 5);
        landTextBottomPadding = gap;
    }

    /**
     * Converts dp to pixels by rounding to the nearest value rather than truncating: 15dp at
     * density 2.625 is 39.375, which gives 39.
     */
    private static int dp(float density, int dp) {
        return Math.round(dp * density);
    }
}
