/*
 * Draws one font row: a preview image plus action, progress and selected-mark views chosen from
 * the entry's status, and turns taps into EventBus posts. bind stores the entry that both click
 * handlers read, so a click acts on the entry bound last. A tap on a status-3 entry that is not in
 * use posts a switch event. A tap on an entry at any other status goes to the action handler,
 * which posts a download request unless the status is 1. The fragment handles both kinds of event.
 */
package com.bravano.vvportal.epubx.toolbar;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.toolbox.NetworkImageView;
import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.epub.event.DownloadRequestEvent;
import com.bravano.vvportal.epub.event.FontSwitchEvent;
import com.bravano.vvportal.util.ClickGuard;
import com.bravano.vvportal.util.ViewUtils;

import org.greenrobot.eventbus.EventBus;

public class FontPageHolder extends RecyclerView.ViewHolder {

    /**
     * Set by selectFont and sent with the switch event; empty until a font is selected.
     */
    private String fontFileName = "";
    private FontBean fontBean;

    @BindView(R.id.iv_font_page)
    public NetworkImageView ivFontPage;
    @BindView(R.id.iv_font_page_selected)
    public View ivSelected;
    @BindView(R.id.tv_font_page_progress)
    public TextView tvProgress;
    @BindView(R.id.tv_font_page_action)
    public TextView tvAction;

    public FontPageHolder(View root) {
        super(root);
        ButterKnife.bind(this, root);
    }

    private void postSwitchFontEvent(int fontType) {
        EventBus.getDefault().post(new FontSwitchEvent(fontType, fontFileName));
    }

    /**
     * Status 1 shows the progress text and disables the action. Status 3 hides both and shows the
     * selected mark only when the entry is in use. Any other status offers the action and shows
     * the file size.
     */
    private void updateStatusViews(FontBean font) {
        fontBean = font;

        switch (font.status) {
            case 1:
                tvAction.setVisibility(View.VISIBLE);
                tvProgress.setVisibility(View.VISIBLE);

                ViewUtils.setTextRes(tvAction, R.string.downloading0_epub_font);
                ViewUtils.setText(tvProgress, BaseApplication.instance.getString(R.string.downloading_epub_font, font.progress));
                tvAction.setClickable(false);
                ivSelected.setVisibility(View.GONE);
                break;
            case 3:
                tvAction.setVisibility(View.GONE);
                tvProgress.setVisibility(View.GONE);

                if (font.inUse) {
                    ivSelected.setVisibility(View.VISIBLE);
                } else {
                    ivSelected.setVisibility(View.GONE);
                }
                break;
            default: {
                ivSelected.setVisibility(View.GONE);
                tvAction.setVisibility(View.VISIBLE);
                tvProgress.setVisibility(View.VISIBLE);

                ViewUtils.setTextRes(tvAction, R.string.download_epub_font);
                ViewUtils.setText(tvProgress, BaseApplication.instance.getString(R.string.downloading_epub_font_size, font.fileSize));
                tvAction.setClickable(true);
            }
        }
    }

    /**
     * Types 1 to 3 map to fixed file names and any other type maps to an empty name; the switch
     * event is posted for every type.
     */
    private void selectFont(int type) {
        // 按字体类型选择对应的字体文件
        switch (type) {
            case 1:
                fontFileName = "SIMYOU.woff2";
                break;
            case 2:
                fontFileName = "SSJT.woff2";
                break;
            case 3:
                fontFileName = "SIMKAI.woff2";
                break;
            default:
                fontFileName = "";
        }
        postSwitchFontEvent(type);
    }

    private void loadPreview(FontBean font) {
        // Entries with a preview URL load it, using the bg_main colour as both placeholder and
        // error image; entries without one show the viewer_epubx_font_sys image for both.
        if (!font.previewUrl.isEmpty()) {
            ivFontPage.setErrorImageResId(R.color.bg_main);
            ivFontPage.setDefaultImageResId(R.color.bg_main);
            ivFontPage.setImageUrl(font.previewUrl, BaseApplication.instance.imageLoader);
        } else {
            ivFontPage.setDefaultImageResId(R.mipmap.viewer_epubx_font_sys);
            ivFontPage.setErrorImageResId(R.mipmap.viewer_epubx_font_sys);
            ivFontPage.setImageUrl("https://test", BaseApplication.instance.imageLoader);
        }
    }

    /**
     * Rewrites only the progress text; visibility and the stored entry stay as they are.
     */
    public void updateProgressText(int progress) {
        ViewUtils.setText(tvProgress, BaseApplication.instance.getString(R.string.downloading_epub_font, progress));
    }

    public void bind(FontBean font) {
        loadPreview(font);
        updateStatusViews(font);
    }

    @OnClick(R.id.tv_font_page_action)
    public void onBtnActionClick() {
        if (ClickGuard.isDoubleClick())
            return;

        // Download requests go out only for entries whose status is neither 1 nor 3, for example
        // status 2.
        if (fontBean.status == 1 ||
                fontBean.status == 3)
            return;

        EventBus.getDefault().post(new DownloadRequestEvent(fontBean.type, fontBean.fileSize, fontBean.fileName));
    }

    @OnClick(R.id.root_holder_font_page)
    public void onFontClick() {
        if (ClickGuard.isDoubleClick())
            return;

        // A status-3 entry that is already in use ignores the tap; entries at any other status
        // fall through to the action handler.
        if (fontBean.status == 3) {
            if (!fontBean.inUse) {
                selectFont(fontBean.type);
            }
        } else {
            onBtnActionClick();
        }
    }
}
