/*
 * Shows one special column as a block: a titled header, an optional more button and a nested
 * RecyclerView that previews the first items of the column's mediaList. The constructor binds the
 * views and installs one SpecialColumnListAdapter that every later bind reuses. bind stores the
 * Channel and Book and builds the header at once. It then fills the nested list through an RxJava
 * Single that copies the preview items on the computation scheduler and hands them to the adapter
 * on the main thread. ontClickMore posts an InfoWrapper built from the values the last bind
 * stored.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindColor;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.device.DeviceUtil;
import com.bravano.vvportal.holder.InfoWrapper;
import com.bravano.vvportal.helper.ColumnHelper;
import com.bravano.vvportal.logs.LogFiles;
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.model.Channel;
import com.bravano.vvportal.multimedia.model.MediaItem2;
import com.bravano.vvportal.util.ClickGuard;
import com.bravano.vvportal.util.ListUtils;
import com.bravano.vvportal.util.ViewUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class SpecialColumnListHolder extends RecyclerView.ViewHolder {

    @BindColor(R.color.c_8a8a8a)
    int updColor;

    @BindView(R.id.inside_split_special_column)
    View splitView;
    @BindView(R.id.tv_special_list_more)
    View btnMoreLesson;
    @BindView(R.id.tv_special_list_title)
    TextView tvTitle;
    @BindView(R.id.rv_special_list)
    RecyclerView rv;

    /**
     * Kept from the last bind so ontClickMore can post them; both stay null until bind runs.
     */
    private Channel specialBlock;
    private Book specialColumn;
    /**
     * Created once per holder and given fresh items on each bind, so a recycled holder keeps its
     * adapter and layout manager.
     */
    private final SpecialColumnListAdapter adapter;

    public SpecialColumnListHolder(View v) {
        super(v);
        // ButterKnife.bind must run first, because rv is null until it fills the @BindView fields.
        ButterKnife.bind(this, v);

        rv.setHasFixedSize(true);
        rv.setLayoutManager(new LinearLayoutManager(BaseApplication.instance));
        adapter = new SpecialColumnListAdapter(BaseApplication.instance);
        rv.setAdapter(adapter);
    }

    @SuppressLint("CheckResult")
    public void bind(int blockType, Channel specialBlock, Book specialColumn) {
        this.specialBlock = specialBlock;
        this.specialColumn = specialColumn;
        // The separator above the header takes its height straight from specialBlock.splitHeight,
        // so specialBlock must not be null here.
        splitView.getLayoutParams().height = specialBlock.splitHeight;

        // 标题后以小号灰色字体附加更新信息
        if(ListUtils.isNotEmpty(specialColumn.mediaList)) {
            MediaItem2 mediaItem2 = specialColumn.mediaList.get(0);

            String updateText = ColumnHelper.getUpdateText(BaseApplication.instance, specialColumn.updateTime);

            if(!TextUtils.isEmpty(updateText)) {
                // 10sp is turned into pixels, because AbsoluteSizeSpan's int size is in pixels,
                // and the int cast truncates; at a scaled density of 3 this is 30px.
                AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, DeviceUtil.getDisplayMetrics()));
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(updColor);
                StyleSpan styleSpan = new StyleSpan(Typeface.NORMAL);
                // 标题与更新信息之间留空
                updateText = "    " + updateText;
                String s = specialColumn.name + updateText;
                SpannableString spannableString = new SpannableString(s);
                // Each span runs from the end of the name to the end of s. With a 5-character name
                // and update text "abc", s has 12 characters, and indices 5 to 11 (the four spaces
                // plus "abc") get the small, gray, normal style while the name keeps tvTitle's own
                // look.
                spannableString.setSpan(sizeSpan, specialColumn.name.length(), s.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(colorSpan, specialColumn.name.length(), s.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(styleSpan, specialColumn.name.length(), s.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                tvTitle.setText(spannableString);
            }
            else {
                ViewUtils.setText(tvTitle, specialColumn.name);
            }
        }
        else {
            // With no media the update text is never requested and only the name is shown.
            ViewUtils.setText(tvTitle, specialColumn.name);
        }

        // Only the value 1 shows the button; any other value removes it from layout.
        btnMoreLesson.setVisibility(specialColumn.showMore == 1 ? View.VISIBLE : View.GONE);

        // INVISIBLE rather than GONE keeps the list's space, and it hides the previous items of a
        // recycled holder until the new list arrives.
        rv.setVisibility(View.INVISIBLE);
        // 在后台取出前previewCount条，主线程交给适配器
        io.reactivex.Single.create((io.reactivex.SingleOnSubscribe<List<MediaItem2>>) emitter -> {
            List<MediaItem2> list = new ArrayList<>();
            // Up to previewCount items are emitted. If the list is shorter, all of its items are
            // emitted.
            int count = Math.min(specialColumn.previewCount, specialColumn.mediaList.size());
            for (int i = 0; i < count; i++) {
                list.add(specialColumn.mediaList.get(i));
            }
            emitter.onSuccess(list);

        }).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe(list -> {
            adapter.setItems(specialColumn, list);
            rv.setVisibility(View.VISIBLE);
        }, LogFiles::logError);
    }

    @OnClick(R.id.tv_special_list_more)
    public void ontClickMore() {
        if (ClickGuard.isFastClick()) {
            return;
        }

        EventBus.getDefault().post(new InfoWrapper(specialBlock, specialColumn));
    }

}
