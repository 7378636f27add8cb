/*
 * Lists the reader's fonts in a RecyclerView and keeps the rows in step with download and
 * font-switch events from EventBus. onCreate reads the reader state from the arguments.
 * onCreateView binds the views, builds the adapter and takes the state's font list, which the
 * adapter, the event handlers and the row holders all read and change in place. Events are
 * received only between onCreateView and onDestroyView, so anything posted while the view is gone
 * is not applied here.
 */
package com.bravano.vvportal.epubx.toolbar;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.epubx.activity.state.EPubXState;
import com.bravano.vvportal.reader.download.EpubFontDownloader;
import com.bravano.vvportal.epub.event.DownloadRequestEvent;
import com.bravano.vvportal.epub.event.DownloadUpdateEvent;
import com.bravano.vvportal.epub.event.FontDownloadProgressEvent;
import com.bravano.vvportal.epub.event.FontSwitchEvent;
import com.bravano.vvportal.util.ClickGuard;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 字体切换功能页
 */
public class FontPageFragment extends BaseFragment {

    /**
     * Released in onDestroyView together with the EventBus registration; unbind throws if called twice, so onDestroyView
     * must run at most once per onCreateView.
     */
    private Unbinder unbinder;
    @BindView(R.id.rv_font_page) public RecyclerView rv;

    private FontPageAdapter adapter;

    private EPubXState epubxState;

    /**
     * Same list object as epubxState.fontBeans, so status and in-use changes made here also show
     * through the shared state.
     */
    private List<FontBean> fontBeans;

    private void initRecyclerView() {
        rv.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        rv.setLayoutManager(layoutManager);

        final FontPageAdapter adapter = new FontPageAdapter(getActivity());
        this.adapter = adapter;
        rv.setAdapter(adapter);
    }

    /**
     * The state travels in the arguments bundle as a Serializable, so it can be read back in onCreate
     * when the fragment is created.
     */
    public static FontPageFragment newInstance(EPubXState vgs) {
        Bundle args = new Bundle();
        FontPageFragment fragment = new FontPageFragment();
        args.putSerializable("KEY_EPUBX_STATE", vgs);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_font_page, container, false);
        unbinder = ButterKnife.bind(this, view);

        initRecyclerView();

        fontBeans = epubxState.fontBeans;

        // Registration comes after the adapter and list are set, so every handler finds them
        // ready.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    protected void onAttachContext(Context context) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs an arguments bundle such as the one newInstance sets; without one, getArguments()
        // is null and this line throws.
        epubxState = (EPubXState) getArguments().getSerializable("KEY_EPUBX_STATE");
    }

    @OnClick(R.id.btn_return_font_page)
    public void onReturnClick() {
        if (ClickGuard.isQuickClick())
            return;

        getActivity().getSupportFragmentManager().popBackStackImmediate();
    }

    @Override
    public void onDestroyView() {
        // Bindings and the subscription are dropped before super.onDestroyView so that no event reaches a
        // cleared view.
        unbinder.unbind();
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Linear scan that returns the first entry with this type. It returns -1 when nothing matches,
     * including on an empty list; with duplicate types, only the earliest entry is ever found.
     */
    private int indexOfType(int type) {
        for (int i = 0; i < fontBeans.size(); i++) {
            FontBean fontBean = fontBeans.get(i);
            if (fontBean.type == type)
                return i;
        }

        return -1;
    }

    /**
     * Copies status and progress from the event onto the entry with the same type, then redraws
     * that row. Events for a type that is not in the list are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadUpdateEvent(DownloadUpdateEvent event) {
        int idx = indexOfType(event.type);
        if (idx == -1)
            return;

        FontBean fontBean = fontBeans.get(idx);
        fontBean.status = event.status;
        fontBean.progress = event.progress;

        // A progress of -1 is stored as 0 and also raises a short toast; for example, an event
        // with progress -1 leaves the entry at the new status with progress 0.
        if (fontBean.progress == -1) {
            fontBean.progress = 0;
            Toast.makeText(BaseApplication.instance.getBaseContext(), R.string.sts_14022, Toast.LENGTH_SHORT).show();
        }

        adapter.refreshItem(idx);
    }

    /**
     * Changes only the progress text of the row at the event's index, without rebinding or
     * touching the entry. The long progress is narrowed to int, and nothing happens if no holder
     * has been bound at that index.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateDownloadProgressEvent(FontDownloadProgressEvent event) {
        int idx = event.getIndex();
        long currentSize = event.getProgress();

        adapter.updateProgress(idx, (int) currentSize);
    }

    /**
     * Each request starts its own EpubFontDownloader with the event's type, size and file name.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadStartClick(DownloadRequestEvent event) {
        EpubFontDownloader downloader = new EpubFontDownloader();
        downloader.download(event.type, event.fileSize, event.fileName);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadStopClick(DownloadRequestEvent event) {

    }

    /**
     * Marks as in use only entries whose type matches and whose status is 3, clears every other
     * entry, then redraws all rows. For example, switching to type 2 while the type-2 entry is at
     * status 2 leaves no entry in use.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSwitchFontEvent(FontSwitchEvent event) {
        for (FontBean fontBean : fontBeans) {
            fontBean.inUse = fontBean.type == event.getFontType() && fontBean.status == 3;
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Draws one row per entry of the fragment's list and remembers the holder last bound at each
     * position, so the event handlers can reach a row directly.
     */
    class FontPageAdapter extends RecyclerView.Adapter<FontPageHolder> {

        private SparseArray<FontPageHolder> holders = new SparseArray<>();
        private final LayoutInflater inflater;

        public FontPageAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        /**
         * Calls notifyItemChanged only if a holder has been bound at this position; otherwise the
         * new values appear when that row is next bound.
         */
        public void refreshItem(int idx) {
            FontPageHolder holder = holders.get(idx);
            if (holder != null)
                notifyItemChanged(idx);
        }

        public void updateProgress(int idx, int progress) {
            FontPageHolder holder = holders.get(idx);
            if (holder != null)
                holder.updateProgressText(progress);
        }

        @Override
        public void onBindViewHolder(FontPageHolder holder, int position) {
            FontBean fontBean = FontPageFragment.this.fontBeans.get(position);
            holders.put(position, holder);

            holder.bind(fontBean);
        }

        @Override
        public int getItemCount() {
            return FontPageFragment.this.fontBeans.size();
        }

        @Override
        public FontPageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View root = inflater.inflate(R.layout.holder_font_page, parent, false);
            return new FontPageHolder(root);
        }
    }
}
