/*
 * setData picks one inner list from the two-list data by mode, copies it into shown and remembers
 * the mode. The rest of the adapter reads only shown and mode. Position 0 is always the tab row,
 * and the rows after it are either one notice row or one row per service. The tab holder gets the
 * mode when created and again on every bind, so a later setData updates a reused tab row.
 */
package com.bravano.vvportal.recycler.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.model.DownloadInfo;
import com.bravano.vvportal.recyclerview.viewholder.NoPurchaseHolder;
import com.bravano.vvportal.recyclerview.viewholder.ServiceMessageViewHolder;
import com.bravano.vvportal.recyclerview.viewholder.ServiceSwitchViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * The "my services" list: a first row with the two tabs (services read, mode -1; services joined, mode 1), then
 * the services of the chosen tab, or one notice row when that tab has none. The data holds the read services
 * first and the joined ones second.
 */
public class ServiceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_SWITCH = 0;
    private static final int TYPE_SERVICE = 1;
    private static final int TYPE_EMPTY = 2;
    private static final int MODE_JOIN = 1;
    /** NoPurchaseHolder's plain "nothing here" notice. */
    private static final int EMPTY_FLAG_SERVICE = 2;

    private final LayoutInflater inflater;
    private final NoPurchaseHolder.HeightProvider heightProvider;
    private final ServiceSwitchViewHolder.SwitchListener switchListener;
    private final ServiceMessageViewHolder.ClickListener clickListener;
    private final List<DownloadInfo> shown = new ArrayList<>();
    /**
     * Starts at -1, the read tab, so the tab row has a mode before the first setData.
     */
    private int mode = -1;

    public ServiceAdapter(Context context, NoPurchaseHolder.HeightProvider heightProvider,
                          ServiceSwitchViewHolder.SwitchListener switchListener,
                          ServiceMessageViewHolder.ClickListener clickListener) {
        this.inflater = LayoutInflater.from(context);
        this.heightProvider = heightProvider;
        this.switchListener = switchListener;
        this.clickListener = clickListener;
    }

    public void setData(List<? extends List<DownloadInfo>> data, int mode) {
        this.mode = mode;
        shown.clear();
        // Example: mode 1 reads data.get(1); mode -1, or any other value, reads data.get(0).
        int index = mode == MODE_JOIN ? 1 : 0;
        // A null outer list, too few inner lists or a null inner list all leave shown empty, which
        // brings up the notice row.
        if (data != null && index < data.size() && data.get(index) != null) {
            shown.addAll(data.get(index));
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_SWITCH;
        }
        // Every non-zero position gets the same type, so with an empty list the single row at
        // position 1 is the notice.
        return shown.isEmpty() ? TYPE_EMPTY : TYPE_SERVICE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_SWITCH:
                return new ServiceSwitchViewHolder(inflater.inflate(R.layout.holder_service_switch, parent, false),
                        mode, switchListener);
            case TYPE_EMPTY:
                return new NoPurchaseHolder(inflater.inflate(R.layout.holder_no_purchase, parent, false), heightProvider);
            default:
                return new ServiceMessageViewHolder(inflater.inflate(R.layout.holder_service_message, parent, false),
                        clickListener);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Service rows bind shown.get(position - 1) to skip the tab row. The notice always gets
        // the service flag with false.
        if (holder instanceof ServiceSwitchViewHolder) {
            ((ServiceSwitchViewHolder) holder).setMode(mode);
        } else if (holder instanceof NoPurchaseHolder) {
            ((NoPurchaseHolder) holder).setEmptyState(EMPTY_FLAG_SERVICE, false);
        } else {
            ((ServiceMessageViewHolder) holder).bind(shown.get(position - 1));
        }
    }

    @Override
    public int getItemCount() {
        // One tab row plus either a single notice or every service: 0 services give 2 rows, 5
        // services give 6.
        return 1 + (shown.isEmpty() ? 1 : shown.size());
    }
}
