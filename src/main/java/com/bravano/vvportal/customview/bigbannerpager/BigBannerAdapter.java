/*
 * Feeds a ViewPager with banner pages built from a Channel, either its chapters or its groups, and
 * passes page clicks to the listener or the event bus. setData fills the item list and the
 * parallel imageUrls list, sets startIndex and asks the pager to rebuild. instantiateItem then
 * maps each virtual page to a real item with toRealPosition and binds its image through
 * loadBannerImage. With two or more items the pager sees 1000 virtual pages so it can loop, and
 * pause() cancels image loads still running in the shared CompositeDisposable.
 */
package com.bravano.vvportal.customview.bigbannerpager;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.image.ImageLoader2;
import com.bravano.vvportal.image.ImageHelper;
import com.bravano.vvportal.listener.BookActionListener2;
import com.bravano.vvportal.device.DeviceUtil;
import com.bravano.vvportal.microlib.event.GroupDetailEvent;
import com.bravano.vvportal.model.ChapterInfo;
import com.bravano.vvportal.model.Channel;
import com.bravano.vvportal.microlib.model.MicroBook;
import com.bravano.vvportal.util.CacheKeyUtil;
import com.bravano.vvportal.util.ClickGuard;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class BigBannerAdapter extends PagerAdapter implements View.OnClickListener {

    /**
     * Virtual page the pager should start on, read by BigBannerViewPager for auto scroll;
     * computeStartIndex recomputes it after each change to dataSize.
     */
    public int startIndex;
    private ArrayList<ChapterInfo> items;
    private ArrayList<MicroBook> goodsItems;
    /**
     * Indexed by the same real index as the item lists, so it needs at least as many entries as
     * the list being shown, or instantiateItem fails on get.
     */
    private final ArrayList<String> imageUrls;
    private final LayoutInflater inflater;
    private BookActionListener2 clickHandler;
    private Channel bookSetInfo;
    private final boolean isWaist;
    /**
     * Real item count used by toRealPosition and computeStartIndex; after construction only
     * setData changes it.
     */
    private int dataSize;
    private final boolean isGoods;
    private String bookSetTitle;
    /**
     * Holds the pending image loads of all pages so pause() can drop them together.
     */
    private final io.reactivex.disposables.CompositeDisposable disposables;
    private int sourceType;

    public BigBannerAdapter(Context context, BookActionListener2 clickHandler, boolean isWaist, int sourceType, boolean isGoods) {
        this.sourceType = sourceType;
        this.items = new ArrayList<>();
        this.goodsItems = new ArrayList<>();
        this.imageUrls = new ArrayList<>();
        this.inflater = LayoutInflater.from(context);
        this.clickHandler = clickHandler;
        // Both lists are still empty here, so dataSize and startIndex stay 0 until setData.
        this.dataSize = (isGoods ? goodsItems : items).size();
        this.isWaist = isWaist;
        this.isGoods = isGoods;
        this.disposables = new io.reactivex.disposables.CompositeDisposable();
        computeStartIndex();
    }

    @Override
    public void onClick(View view) {
        // A second tap inside the guard's window is dropped, so one tap opens the item once.
        if (ClickGuard.isFastDoubleClick()) {
            return;
        }
        handleItemClick(view);
    }

    private void handleItemClick(View v) {
        // The tag set by bindItem holds a MicroBook in goods mode and a ChapterInfo otherwise;
        // goods clicks go out as a GroupDetailEvent on the default EventBus, chapter clicks go to
        // the listener with the channel set by setData.
        if (this.isGoods) {
            MicroBook microBook = (MicroBook) v.getTag(R.id.book_set_goods_obj);
            GroupDetailEvent event = new GroupDetailEvent(microBook);
            EventBus.getDefault().post(event);
        } else {
            ChapterInfo info = (ChapterInfo) v.getTag(R.id.book_set_goods_obj);
            if (info != null) {
                clickHandler.onChapterClick(bookSetInfo, info, false, sourceType);
            }
        }
    }

    private void bindItem(View layout, ChapterInfo chapterInfo, String url, MicroBook microBook) {

        ImageView imageView = (ImageView) layout.findViewById(R.id.iv_big_banner);
        View mask = layout.findViewById(R.id.mask_big_banner);
        ImageView blurImageView = (ImageView) layout.findViewById(R.id.iv_big_banner_blur);

        String bigBannerImgUrl = "";
        if (isGoods) {
            // bookSetInfo comes from setData, so pages must not be instantiated before it runs.
            bigBannerImgUrl = ImageHelper.getWeikuChannelImageUrl(bookSetInfo.companyId, bookSetInfo.id, url, bookSetInfo.title, microBook.identifier, false);
            imageView.setTag(R.id.book_set_goods_obj, microBook);
        } else {
            bigBannerImgUrl = ImageHelper.getChannelImageUrl(bookSetInfo.id, bookSetTitle, chapterInfo.identifier, url);
            imageView.setTag(R.id.book_set_goods_obj, chapterInfo);
        }
        // The item is stored on the ImageView, the view that gets this listener, so
        // handleItemClick can read it back from the clicked view.
        imageView.setOnClickListener(this);

        // An empty URL leaves the page without any image load.
        if (!bigBannerImgUrl.isEmpty()) {
            loadBannerImage(bigBannerImgUrl, imageView, blurImageView, mask);
        }
    }

    private void loadBannerImage(String url, ImageView iv, ImageView blurIv, View mask) {
        // The blur layer is used only when the device supports blur and the inflated layout has
        // both the blur view and the mask.
        boolean blurred = false;
        if (DeviceUtil.isBlurSupported()) {
            if (blurIv != null && mask != null) {
                blurred = true;
            }
        }

        if (blurred) {
            mask.setVisibility(View.VISIBLE);
            blurIv.setVisibility(View.VISIBLE);
        }
        // On failure each callback falls back to the bg_series_def colour, and a null view is
        // skipped.
        ImageLoader2.loadBlurredWithTarget(url, CacheKeyUtil.getKey(url), blurred, null, 30, 4, disposables, new ImageLoader2.ImageLoadListener() {
            @Override
            public void onLoadFailed() {
                if (iv != null) {
                    iv.setImageResource(R.color.bg_series_def);
                }
            }

            @Override
            public void onBlurFailed() {
                if (blurIv != null) {
                    blurIv.setImageResource(R.color.bg_series_def);
                }
            }

            @Override
            public void onBlurred(Bitmap bitmap) {
                if (blurIv != null) {
                    blurIv.setImageBitmap(bitmap);
                }
            }

            @Override
            public void onLoaded(Bitmap bitmap) {
                if (iv != null) {
                    iv.setImageBitmap(bitmap);
                }
            }
        });
    }

    // start in the middle of the virtual pages so the banner can loop both ways
    private void computeStartIndex() {
        // With 3 items the start is 500, and 500 % 3 = 2, so the first page shows item 2.
        if (dataSize == 0) startIndex = 0;
        else startIndex = 500;
    }

    /**
     * Example: page 501 with 3 items gives item 0. With zero or one item every page maps to 0.
     */
    public int toRealPosition(int position) {
        if (dataSize == 0 || dataSize == 1) return 0;
        return position % dataSize;
    }

    /**
     * The isGoods argument picks which list is filled, while the field of the same name picks
     * which list is read; groups are used only when non-empty, else chapters.
     */
    public void setData(Channel channelInfo, boolean isGoods) {
        this.bookSetInfo = channelInfo;

        this.items.clear();
        this.goodsItems.clear();
        this.imageUrls.clear();
        this.bookSetTitle = channelInfo.title;

        if (isGoods && channelInfo.groups != null && !channelInfo.groups.isEmpty()) {
            this.goodsItems.addAll(channelInfo.groups);
            dataSize = channelInfo.groups.size();
        } else if (channelInfo.chapters != null && !channelInfo.chapters.isEmpty()) {
            this.items.addAll(channelInfo.chapters);
            dataSize = channelInfo.chapters.size();
        }

        this.imageUrls.addAll(channelInfo.imageUrls);
        computeStartIndex();
        // Because getItemPosition returns POSITION_NONE, this makes the pager drop and rebuild
        // every page with the new data.
        notifyDataSetChanged();
    }

    public void pause() {
        // CompositeDisposable.clear disposes the loads but keeps the container usable, so later
        // pages can still load.
        disposables.clear();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View layout = (View) object;
        container.removeView(layout);
    }

    // more than one item: 1000 virtual pages for endless scrolling
    @Override
    public int getCount() {
        int size = (isGoods ? goodsItems : items).size();
        // Zero or one item returns the real count, so a single banner does not scroll.
        if (size == 0 || size == 1) return size;
        else return 1000;
    }

    public int getDataCount() {
        return (isGoods ? goodsItems : items).size();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        int id;
        int index = toRealPosition(position);
        String url = imageUrls.get(index);

        if (isWaist) {
            id = R.layout.layout_waist;
        } else {
            id = R.layout.layout_big_banner;
        }
        // Inflated unattached and added by hand below; the view itself is the page key matched in
        // isViewFromObject.
        View view = this.inflater.inflate(id, container, false);

        ChapterInfo chapterInfo = null;
        MicroBook microBook = null;
        if (isGoods) {
            microBook = goodsItems.get(index);
        } else {
            chapterInfo = items.get(index);
        }

        bindItem(view, chapterInfo, url, microBook);
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }
}
