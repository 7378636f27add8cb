/*
 * bind fills the texts from a ClassroomInfo and rebuilds one TextView per item group inside
 * groupsView on every call. A tap on one of those lines posts a GroupEntryHolder carrying the
 * group and its classroom on EventBus, and whichever subscriber handles it does the opening. The
 * holder keeps no reference to the classroom beyond the click lambdas it creates.
 */
package com.bravano.vvportal.fragment;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.holder.GroupEntryHolder;
import com.bravano.vvportal.model.ClassroomInfo;
import com.bravano.vvportal.model.ItemGroup;
import com.bravano.vvportal.util.ClickGuard;
import com.bravano.vvportal.util.DateFormats;
import com.bravano.vvportal.util.ViewUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.Date;

/**
 * One classroom of the user: its name, teacher, period and size, and one line per book the classroom studies;
 * a tap on a book line asks the store to open that book for the classroom.
 */
class ClassroomHolder extends RecyclerView.ViewHolder {
    private final TextView nameView;
    private final TextView teacherView;
    private final TextView periodView;
    private final LinearLayout groupsView;

    ClassroomHolder(View itemView) {
        super(itemView);
        nameView = itemView.findViewById(R.id.tv_classroom_name);
        teacherView = itemView.findViewById(R.id.tv_classroom_teacher);
        periodView = itemView.findViewById(R.id.tv_classroom_period);
        groupsView = itemView.findViewById(R.id.ll_classroom_groups);
    }

    void bind(ClassroomInfo classroom) {
        // Strings come from the application's resources, not from the item view's context.
        Resources res = BaseApplication.instance.getResources();
        ViewUtils.setText(nameView, classroom.name);
        // A missing teacher fills the template with an empty name, so the text never reads "null".
        ViewUtils.setText(teacherView, res.getString(R.string.ui2_classroom_teacher,
                classroom.teacherName == null ? "" : classroom.teacherName));
        // periodStart and periodEnd are turned into Dates as epoch milliseconds. The third format
        // argument is the member count.
        ViewUtils.setText(periodView, res.getString(R.string.ui2_classroom_period,
                DateFormats.getDateFormat().format(new Date(classroom.periodStart)),
                DateFormats.getDateFormat().format(new Date(classroom.periodEnd)), classroom.memberCount));

        // Cleared first, because a recycled holder still carries the book lines of its previous
        // classroom.
        groupsView.removeAllViews();
        // An empty itemGroups list leaves the book section empty.
        for (ItemGroup group : classroom.itemGroups) {
            TextView line = new TextView(itemView.getContext());
            // Each line shows the group's bookId through the book template.
            line.setText(res.getString(R.string.ui2_classroom_book, group.bookId));
            int pad = res.getDimensionPixelSize(R.dimen.space_small);
            line.setPadding(pad, pad, pad, pad);
            line.setOnClickListener(v -> {
                // ClickGuard drops a tap that comes too soon after the previous one, so the same
                // book is not requested twice.
                if (!ClickGuard.isFastClick()) {
                    // The lambda captures this group and this classroom, so each line posts its
                    // own pair.
                    EventBus.getDefault().post(new GroupEntryHolder(group, classroom));
                }
            });
            // Full width, so the whole row takes the tap.
            groupsView.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }
}
