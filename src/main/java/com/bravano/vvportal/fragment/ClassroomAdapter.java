/*
 * Shows a list of ClassroomInfo items in a RecyclerView. Each row inflates holder_classroom, and
 * the holder's bind receives the item at that row's position.
 */
package com.bravano.vvportal.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.model.ClassroomInfo;

import java.util.List;

public class ClassroomAdapter extends RecyclerView.Adapter<ClassroomHolder> {
    /**
     * The list is held by reference, and getData returns that same list. A caller that changes it
     * must then call one of this adapter's notify methods, or the rows will not update.
     */
    private final List<ClassroomInfo> classrooms;
    private final LayoutInflater inflater;

    public ClassroomAdapter(List<ClassroomInfo> classrooms) {
        this.classrooms = classrooms;
        // The inflater comes from the application context, not the parent's context, so rows are
        // inflated with the application's theme.
        inflater = LayoutInflater.from(BaseApplication.instance);
    }

    @Override
    public ClassroomHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        final View view = inflater.inflate(R.layout.holder_classroom, viewGroup, false);
        return new ClassroomHolder(view);
    }

    @Override
    public void onBindViewHolder(ClassroomHolder classroomHolder, int position) {
        classroomHolder.bind(classrooms.get(position));
    }

    public List<ClassroomInfo> getData() {
        return classrooms;
    }

    @Override
    public int getItemCount() {
        return classrooms.size();
    }
}
