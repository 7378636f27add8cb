/*
 * Shows one banner image. In special mode the image comes from a MicroBook and a tap posts a
 * GroupDetailEvent; otherwise it comes from a ChapterInfo and the tap is reported to the
 * BookActionListener2 host. The image size is fixed once at construction from the ViewConfig's
 * large or small cover dimensions; bind only swaps the URL and the objects the click handler uses.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.NetworkImageView;
import com.bravano.aFUEa02.R;
import com.bravano.vvportal.device.DeviceUtil;
import com.bravano.vvportal.config.ViewConfig;
import com.bravano.vvportal.image.ImageHelper;
import com.bravano.vvportal.listener.BookActionListener2;
import com.bravano.vvportal.microlib.model.MicroBook;
import com.bravano.vvportal.microlib.event.GroupDetailEvent;
import com.bravano.vvportal.model.ChapterInfo;
import com.bravano.vvportal.model.Channel;

import org.greenrobot.eventbus.EventBus;

public class NormalBannerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private NetworkImageView imageView;

    private ChapterInfo item;
    private MicroBook microItem;
    private Channel data;
    private final boolean isLarge;
    private final ViewConfig listener;
    private final BookActionListener2 host;
    private final int position;
    private final boolean isSpecial;

    public NormalBannerViewHolder(View itemView, boolean isLarge, BookActionListener2 host, ViewConfig listener, int position, boolean isSpecial) {
        super(itemView);

        this.isSpecial = isSpecial;
        this.position = position;
        this.listener = listener;
        DeviceUtil.isLargeScreen();
        this.isLarge = isLarge;
        this.host = host;

        bindViews(itemView);
        setupView();
    }

    private void bindViews(View itemView) {
        imageView = (NetworkImageView) itemView.findViewById(R.id.iv_normal_banner);
    }

    /**
     * Writes the chosen width and height straight into the image's existing layout params, so the
     * inflated layout must already have given it params.
     */
    private void setupView() {
        imageView.setOnClickListener(this);

        int w, h;
        if (isLarge) {
            w = listener.largeCoverWidth;
            h = listener.largeCoverHeight;
        } else {
            w = listener.smallCoverWidth;
            h = listener.smallCoverHeight;
        }

        ViewGroup.LayoutParams imageLp = imageView.getLayoutParams();
        imageLp.width = w;
        imageLp.height = h;
    }

    public void bind(int position, Channel data, ChapterInfo item, String basePath, MicroBook microBook) {
        this.item = item;
        this.microItem = microBook;
        this.data = data;

        // In special mode microBook must be non-null and item plays no part in the URL; otherwise
        // item must be non-null and microBook is ignored.
        String url = isSpecial ? ImageHelper.getWeikuChannelImageUrl(data.specialCode, data.basePath, basePath, data.channelCode, microBook.imageId, false) : ImageHelper.getChannelImageUrl(data.basePath, data.channelCode, item.imageName, basePath);

        ImageHelper.loadNetworkImage(imageView, url);
    }

    @Override
    public void onClick(View v) {
        if (isSpecial) {
            EventBus.getDefault().post(new GroupDetailEvent(microItem));
        } else {
            // Passes the position given to the constructor; bind's position argument is not
            // stored.
            host.onChapterClick(data, item, false, position);
        }
    }
}
