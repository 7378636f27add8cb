/*
 * Fills the empty-state row of a purchase list with an icon, a message and the sorry view, and
 * sizes the row from the list's height. While a refresh runs, setEmptyState hides that content at
 * once. Otherwise it posts the update to a Handler, so the update happens later on that handler's
 * thread.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.content.res.Resources;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.util.ViewUtils;

public class NoPurchaseHolder extends RecyclerView.ViewHolder {

    private View groupView;

    private TextView message;
    private View sorryView;

    private ImageView icon;

    private Handler handler;

    private HeightProvider heightProvider;

    public NoPurchaseHolder(View itemView, HeightProvider heightProvider) {
        super(itemView);
        bindViews(itemView);

        // A no-argument Handler uses the looper of the thread that builds the holder, and the
        // posted updates run on that thread.
        handler = new Handler();
        this.heightProvider = heightProvider;
    }

    private void bindViews(View itemView) {
        groupView = itemView.findViewById(R.id.group_my_purchase_no_purchase);

        message = itemView.findViewById(R.id.tv_my_purchase_no_purchase);
        icon = itemView.findViewById(R.id.iv_my_purchase_no_purchase);
        sorryView = itemView.findViewById(R.id.tv_purchase_sorry);
    }

    public void setEmptyState(int emptyFlag, boolean isRefreshing) {
        Resources r = BaseApplication.instance.getResources();

        if (isRefreshing) {
            icon.setVisibility(View.GONE);
            sorryView.setVisibility(View.GONE);
            message.setText("");
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    icon.setVisibility(View.VISIBLE);

                    // Flag 0 and flag 1 each pick their own icon and message; any other value uses
                    // the ic_cry icon with a third message.
                    if (emptyFlag == 0) {
                        icon.setImageResource(R.mipmap.ic_cry);
                        ViewUtils.setText(message, r.getString(R.string.sts_13025));
                    } else if (emptyFlag == 1) {
                        icon.setImageResource(R.mipmap.ic_no_msg);
                        ViewUtils.setText(message, r.getString(R.string.sts_15036));
                    } else {
                        icon.setImageResource(R.mipmap.ic_cry);
                        ViewUtils.setText(message, r.getString(R.string.sts_15035));
                    }

                    sorryView.setVisibility(View.VISIBLE);

                    RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) groupView.getLayoutParams();
                    // The list height is read from the provider when the task runs, and the row is
                    // set 200 pixels shorter: a list height of 1200 gives 1000.
                    lp.height = heightProvider.getListHeight() - 200;
                }
            });
        }
    }

    public interface HeightProvider {
        int getListHeight();
    }
}
