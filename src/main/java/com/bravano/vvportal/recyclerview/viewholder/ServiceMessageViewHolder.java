/*
 * Shows one service message row from a DownloadInfo, whose path, size and url fields fill the
 * title, date and content texts, and reports taps on the accessory area to a ClickListener.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.model.DownloadInfo;
import com.bravano.vvportal.util.ViewUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ServiceMessageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private TextView titleText;
    private TextView dateText;
    private TextView contentText;
    private View accessoryView;

    private DownloadInfo message;
    private final ClickListener listener;

    public ServiceMessageViewHolder(View itemView, ClickListener listener) {
        super(itemView);
        this.listener = listener;
        bindViews(itemView);
        setupClick();
    }

    private void bindViews(View view) {
        titleText = (TextView) view.findViewById(R.id.tv_service_title);
        dateText = (TextView) view.findViewById(R.id.tv_service_date);
        contentText = (TextView) view.findViewById(R.id.tv_service_content);
        accessoryView = view.findViewById(R.id.rl_service_accessory);
    }

    private void setupClick() {
        // Only the accessory view is clickable; taps elsewhere on the row are not handled here.
        accessoryView.setOnClickListener(this);
    }

    public void bind(DownloadInfo message) {
        this.message = message;

        ViewUtils.setText(titleText, this.message.path);

        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd", Locale.CHINA);
        // size is treated as seconds since the epoch; multiplying by 1000L gives milliseconds in
        // long arithmetic, so 1,000,000 becomes 1,000,000,000.
        String time = format.format(new Date(this.message.size * 1000L));
        ViewUtils.setText(dateText, time);

        ViewUtils.setText(contentText, this.message.url);
    }

    @Override
    public void onClick(View v) {
        // Sends the last bound message, which is null if the row is tapped before bind.
        listener.onMessageClick(message);
    }

    public interface ClickListener {
        void onMessageClick(DownloadInfo message);
    }
}
