/*
 * Shows the first chapter of a channel as a titled list of books in a nested vertical
 * RecyclerView. The constructor creates one SeriesBookAdapter per holder with the showAll and
 * compact flags. bind stores the channel, sets the titles and background, and gives the adapter
 * either every book or only the first previewCount of them. A click on "more" in the title bar
 * posts a LessonStatusHolder carrying the stored channel and the compact flag.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.customview.ChannelTitleBar;
import com.bravano.vvportal.helper.ViewHelper;
import com.bravano.vvportal.holder.LessonStatusHolder;
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.model.ChapterInfo;
import com.bravano.vvportal.model.Channel;
import com.bravano.vvportal.module.series.adapter.SeriesBookAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ChannelSeriesMoreButtonHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.ctb_special_column)
    public ChannelTitleBar ctb;
    @BindView(R.id.rv_special_column)
    public RecyclerView rv;

    /**
     * Read by the more-click lambda when the click happens, so it always gives the channel from
     * the latest bind; it is null before the first bind.
     */
    private Channel channel;

    private SeriesBookAdapter adapter;

    private final View rootView;
    private final boolean showAll;
    private final boolean compact;

    public ChannelSeriesMoreButtonHolder(View itemView, Context ctx, boolean showAll, boolean compact) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        this.rootView = itemView;
        this.showAll = showAll;
        this.compact = compact;
        // The adapter is set up once here, and each bind after that only replaces its data.
        setupAdapter(ctx);
    }

    private void setupAdapter(Context context) {
        adapter = new SeriesBookAdapter(context, showAll, compact);
        // setHasFixedSize tells the nested RecyclerView that its own size does not change when the
        // adapter's contents change.
        rv.setHasFixedSize(true);
        rv.setLayoutManager(new LinearLayoutManager(context));
        rv.setAdapter(adapter);

        ctb.setChannelTitleMoreClickListener(() -> EventBus.getDefault().post(new LessonStatusHolder(channel, compact)));
    }

    public void bind(int index, Channel channel) {
        this.channel = channel;
        List<ChapterInfo> chapterList = channel.chapters;
        // Only the first chapter is shown. With no chapters, or a first chapter with no books,
        // bind returns without touching the title, background or adapter.
        if (chapterList != null && !chapterList.isEmpty()) {
            ChapterInfo chapter = chapterList.get(0);
            // bind chapter
            ArrayList<Book> bookList = chapter.books;
            if (bookList != null && !bookList.isEmpty()) {
                // With previewCount 3 and 5 books, showMore is true, the title bar shows "more"
                // and the list gets the first 3 books. With 3 books or fewer, all of them are
                // passed on.
                boolean showMore = channel.previewCount < chapter.books.size();

                // bind channel data
                ViewHelper.setChannelTitles(channel.title, channel.subtitle, channel.moreText, ctb, showMore);

                // bind channel background
                ViewHelper.bindChannelView(rootView, channel);

                // set the data
                if (showMore) {
                    // truncate preview count
                    List<Book> previewResList = new ArrayList<>();
                    // The index stays in range because showMore guarantees that previewCount is
                    // less than the number of books.
                    for (int i = 0; i < channel.previewCount; i++) previewResList.add(chapter.books.get(i));
                    adapter.setData(previewResList, channel);
                } else {
                    adapter.setData(chapter.books, channel);
                }
            }
        }
    }
}
