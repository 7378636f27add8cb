/*
 * Shows one lyric line, tinted with the highlight color when it is the current line and clicks are
 * enabled, and reports taps by adapter position to a LrcClickListener.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.multimedia.lrc.LrcLine;
import com.bravano.vvportal.util.ViewUtils;

public class LrcViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public interface LrcClickListener {
        void onLrcClick(int position);
    }

    private final LrcClickListener listener;
    private TextView lrcText;
    private int position;
    private boolean disabled;

    public LrcViewHolder(View itemView, LrcClickListener listener) {
        super(itemView);

        this.listener = listener;

        bindViews(itemView);
    }

    private void bindViews(View view) {
        lrcText = view.findViewById(R.id.tv_lrc);
    }

    /**
     * The click listener is attached only when not disabled but never removed, so a reused holder
     * can keep it; onClick checks the disabled flag again for that reason.
     */
    public void bind(LrcLine lineInfo, int position, boolean disabled) {
        this.position = position;
        this.disabled = disabled;

        if (!disabled) {
            lrcText.setOnClickListener(this);
        }

        // Disabled lines never highlight, even the current one.
        if (!disabled && lineInfo.isCurrent) {
            setHighlightColor();
        } else {
            setDefaultColor();
        }

        ViewUtils.setText(lrcText, lineInfo.text);
    }

    public void setDefaultColor() {
        lrcText.setTextColor(BaseApplication.instance.getResources().getColor(R.color.lrc_def));
    }

    public void setHighlightColor() {
        lrcText.setTextColor(BaseApplication.instance.getResources().getColor(com.luck.picture.lib.R.color.blue));
    }

    @Override
    public void onClick(View v) {
        if (disabled) return;

        listener.onLrcClick(position);
    }
}
