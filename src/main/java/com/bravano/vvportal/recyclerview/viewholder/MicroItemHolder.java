/*
 * Shows one micro item as an icon and a name and routes its clicks. The useEvents flag, fixed at
 * construction, picks both the data source and the click path. With it, bind reads the selected
 * MicroBook and a click posts a GroupDetailEvent on the default EventBus. Without it, bind reads
 * the chapter and a click goes to the BookActionListener2 with the bound position.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.NetworkImageView;
import com.bravano.aFUEa02.R;
import com.bravano.vvportal.config.ViewConfig;
import com.bravano.vvportal.image.ImageHelper;
import com.bravano.vvportal.listener.BookActionListener2;
import com.bravano.vvportal.microlib.event.GroupDetailEvent;
import com.bravano.vvportal.microlib.model.MicroBook;
import com.bravano.vvportal.model.ChapterInfo;
import com.bravano.vvportal.model.Channel;
import com.bravano.vvportal.util.ViewUtils;

import org.greenrobot.eventbus.EventBus;

public class MicroItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private NetworkImageView icon;
    private TextView nameText;
    // data
    private final boolean useEvents;
    private final BookActionListener2 listener;
    private Channel journal;
    /**
     * Set in the constructor and updated by bind, so clicks report the currently bound position.
     */
    private int position;
    private ChapterInfo book;
    /**
     * Channel type whose icon size was last applied; it starts at -1, so the first bind always
     * sizes the icon.
     */
    private int lastType = -1;
    private MicroBook selectedItem;

    public MicroItemHolder(View view, BookActionListener2 listener, int position, boolean useEvents) {
        super(view);
        this.useEvents = useEvents;
        this.position = position;
        this.listener = listener;
        bindViews(view);
    }

    private void bindViews(View view) {
        icon = view.findViewById(R.id.iv_micro_item);
        nameText = view.findViewById(R.id.tv_micro_item);
        view.setOnClickListener(this);
    }

    /**
     * The ViewConfig parameter named listener only supplies icon sizes; clicks use the field of
     * the same name.
     */
    public void bind(int position, Channel journal, ChapterInfo book, String extension, ViewConfig listener, MicroBook selectedItem) {
        this.position = position;
        this.journal = journal;
        this.book = book;
        this.selectedItem = selectedItem;
        // Icon layout params are rewritten only when the channel type differs from the previous
        // bind, so holders that stay within one type skip the resize.
        if (lastType == -1 || lastType != journal.channelType) {
            lastType = journal.channelType;
            int size;
            switch (journal.channelType) {
                case 2:
                    size = listener.iconSizeType2;
                    break;
                case 3:
                    size = listener.iconSizeType3;
                    break;
                default:
                    size = listener.iconSize;
                    break;
            }
            ViewGroup.LayoutParams layoutParams = icon.getLayoutParams();
            layoutParams.width = size;
            layoutParams.height = size;
        }

        String itemUrl;
        String text;
        if (useEvents) {
            // Both branches build the URL from the channel's company fields, the item's image name
            // and the given extension; this branch also uses the library id.
            itemUrl = ImageHelper.getWeikuChannelImageUrl(journal.libraryId, journal.companyId, extension, journal.companyIdentifier, selectedItem.imageName, false);
            text = selectedItem.name;
        } else {
            itemUrl = ImageHelper.getChannelImageUrl(journal.companyId, journal.companyIdentifier, book.imageName, extension);
            text = book.name;
        }

        ViewUtils.setText(nameText, text);
        ImageHelper.loadNetworkImage(icon, itemUrl);
    }

    @Override
    public void onClick(View v) {
        if (useEvents) {
            EventBus.getDefault().post(new GroupDetailEvent(selectedItem));
        } else {
            listener.onChapterClick(journal, book, false, position);
        }
    }


}
